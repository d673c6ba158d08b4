/* Plain stand-in for the Minecraft server (Minecraft can't be had here): its player manager. */
package net.minecraft.server;

import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3324 playerManager = new class_3324();

    /** getPlayerManager */
    public class_3324 method_3760() {
        return playerManager;
    }
}
