package standin;

/** Stand-in launcher for the host: starts the mod's entrypoints (filled in as the stand-in grows). */
public final class Launcher {
	public static void main(String[] args) {
	}
}
