/* Plain stand-in for the Bukkit API (a host that can't be had here): a plugin. */
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {
    String getName();

    File getDataFolder();

    void onEnable();

    void onDisable();
}
