/** Stand-in for GeckoLib's BoneSnapshots: editable transforms of a model's bones by name; empty when no model is loaded. */
package com.geckolib.renderer.base;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class BoneSnapshots {
	private final Map<String, BoneSnapshot> bones = new LinkedHashMap<>();

	public BoneSnapshots(Iterable<String> boneNames) {
		for (String name : boneNames) {
			bones.put(name, new BoneSnapshot(name));
		}
	}

	public Optional<BoneSnapshot> get(String boneName) {
		return Optional.ofNullable(bones.get(boneName));
	}

	/** One bone's rotation, translation and scale for this render pass. */
	public static final class BoneSnapshot {
		private final String name;
		private float rotX;
		private float rotY;
		private float rotZ;
		private float translateX;
		private float translateY;
		private float translateZ;
		private float scaleX = 1.0F;
		private float scaleY = 1.0F;
		private float scaleZ = 1.0F;

		private BoneSnapshot(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public float getRotX() {
			return rotX;
		}

		public float getRotY() {
			return rotY;
		}

		public float getRotZ() {
			return rotZ;
		}

		public BoneSnapshot setRotX(float rotX) {
			this.rotX = rotX;
			return this;
		}

		public BoneSnapshot setRotY(float rotY) {
			this.rotY = rotY;
			return this;
		}

		public BoneSnapshot setRotZ(float rotZ) {
			this.rotZ = rotZ;
			return this;
		}

		public float getTranslateX() {
			return translateX;
		}

		public float getTranslateY() {
			return translateY;
		}

		public float getTranslateZ() {
			return translateZ;
		}

		public BoneSnapshot setTranslateX(float translateX) {
			this.translateX = translateX;
			return this;
		}

		public BoneSnapshot setTranslateY(float translateY) {
			this.translateY = translateY;
			return this;
		}

		public BoneSnapshot setTranslateZ(float translateZ) {
			this.translateZ = translateZ;
			return this;
		}

		public BoneSnapshot setTranslation(float x, float y, float z) {
			this.translateX = x;
			this.translateY = y;
			this.translateZ = z;
			return this;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getScaleZ() {
			return scaleZ;
		}

		public BoneSnapshot setScale(float x, float y, float z) {
			this.scaleX = x;
			this.scaleY = y;
			this.scaleZ = z;
			return this;
		}
	}
}
