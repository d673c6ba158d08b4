/* Plain stand-in for the Bukkit API (a host that can't be had here): a command by its name. */
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
