/** Stand-in for Fabric Loader's ClientModInitializer: the client entrypoint the launcher calls once. */
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
	void onInitializeClient();
}
