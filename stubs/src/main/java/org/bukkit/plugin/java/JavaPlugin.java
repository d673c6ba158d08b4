/* Plain stand-in for Bukkit's JavaPlugin (a host that can't be had here). */
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

import java.io.File;
import java.util.logging.Logger;

public abstract class JavaPlugin implements Plugin {
    private String name;

    /** Called by the host before onEnable, as Bukkit's plugin loader does. */
    public void initialize(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** plugins/<name> in the server folder. */
    @Override
    public File getDataFolder() {
        return new File("plugins", name);
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
