/* Plain stand-in for the Bukkit API (a host that can't be had here): the one server. */
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server = new Server();

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server server) {
        // This replaces the server at any time, while Bukkit throws once a server is set.
        Bukkit.server = server;
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }
}
