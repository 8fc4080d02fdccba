/** Stand-in for Minecraft's CameraType: the three camera modes, in the order the perspective key steps through them. */
package net.minecraft.client;

public enum CameraType {
	FIRST_PERSON(true),
	THIRD_PERSON_BACK(false),
	THIRD_PERSON_FRONT(false);

	private final boolean firstPerson;

	CameraType(boolean firstPerson) {
		this.firstPerson = firstPerson;
	}

	public boolean isFirstPerson() {
		return firstPerson;
	}

	public CameraType cycle() {
		return values()[(ordinal() + 1) % values().length];
	}
}
