/** Stand-in for Minecraft's SoundSource: the sound categories the mod plays in. */
package net.minecraft.sounds;

public enum SoundSource {
	MASTER("master"),
	WEATHER("weather"),
	BLOCKS("blocks"),
	HOSTILE("hostile"),
	NEUTRAL("neutral"),
	PLAYERS("player");

	private final String name;

	SoundSource(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
