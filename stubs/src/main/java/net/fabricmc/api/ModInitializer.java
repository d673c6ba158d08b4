/* Plain stand-in for the Fabric loader (a host that can't be had here): a mod's main entry point. */
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
