/** Stand-in for Blaze3D's RenderPipeline: a named pipeline handle; it draws nothing. */
package com.mojang.blaze3d.pipeline;

public final class RenderPipeline {
	private final String name;

	public RenderPipeline(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
