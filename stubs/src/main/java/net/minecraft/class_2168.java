/*
 * Plain stand-in for Minecraft's command source (Minecraft can't be had here): its permission level,
 * entity and server, and where its messages go.
 */
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class class_2168 {
    private final int permissionLevel;
    private final class_1297 entity;
    private final MinecraftServer server;
    private final Consumer<class_2561> output;

    public class_2168(int permissionLevel, class_1297 entity, MinecraftServer server, Consumer<class_2561> output) {
        this.permissionLevel = permissionLevel;
        this.entity = entity;
        this.server = server;
        this.output = output;
    }

    /** sendFeedback */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        // broadcastToOps is ignored here; in Minecraft, true also sends the feedback to online
        // operators.
        output.accept(message.get());
    }

    /** sendMessage */
    public void method_45068(class_2561 message) {
        output.accept(message);
    }

    /** sendError */
    public void method_9213(class_2561 message) {
        output.accept(message);
    }

    /** hasPermissionLevel */
    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }

    /** getEntity */
    public class_1297 method_9228() {
        return entity;
    }

    /** getServer */
    public MinecraftServer method_9211() {
        return server;
    }
}
