/*
 * Small working replacement for the CraftRPGCore plugin's core (not served here): runs work once the
 * core is up, and operations queued for a player.
 */
package com.jalratra.AbstractRPGCore;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

public class AbstractCore {
    private static AbstractCore instance;
    private final List<Runnable> afterInitializers = new ArrayList<>();
    private boolean initialized;

    public AbstractCore() {
        instance = this;
    }

    public static AbstractCore inst() {
        return instance;
    }

    /** The stand-in core never runs in debug mode. */
    public boolean isDebugging() {
        return false;
    }

    /** Runs the initializer once the core is up: at once when it already is. */
    public void addAfterInitializer(Runnable initializer) {
        if (initialized) {
            initializer.run();
        } else {
            afterInitializers.add(initializer);
        }
    }

    /** Marks the core as up and runs the initializers that were waiting. */
    public void initialize() {
        initialized = true;
        afterInitializers.forEach(Runnable::run);
        afterInitializers.clear();
    }

    /** Runs the operation for the player on the main thread, while the player is online. */
    public void queueFutureOperation(UUID player, Consumer<Object> operation) {
        Bukkit.getScheduler().runTask(null, () -> {
            Player online = Bukkit.getServer().getOnlinePlayers().get(player);
            if (online != null) {
                operation.accept(online);
            }
        });
    }
}
