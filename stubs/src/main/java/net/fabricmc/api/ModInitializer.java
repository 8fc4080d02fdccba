/** Stand-in for Fabric Loader's ModInitializer: the common entrypoint the launcher calls once. */
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
	void onInitialize();
}
