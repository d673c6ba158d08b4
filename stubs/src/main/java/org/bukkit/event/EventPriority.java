/* Plain stand-in for the Bukkit API (a host that can't be had here): handlers run in this order. */
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
