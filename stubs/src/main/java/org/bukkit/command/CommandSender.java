/* Plain stand-in for the Bukkit API (a host that can't be had here): who runs a command. */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
