/*
 * Plain stand-in for the Bukkit server (a host that can't be had here): its console, plugin
 * manager, scheduler and online players.
 */
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<UUID, Player> players = new ConcurrentHashMap<>();
    private final CommandSender console = message -> System.out.println("[console] " + message);

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Map<UUID, Player> getOnlinePlayers() {
        // Bukkit returns a collection, not a live map by UUID.
        return players;
    }
}
