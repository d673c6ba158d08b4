/* Plain stand-in for the Bukkit API (a host that can't be had here): a holder of event handlers. */
package org.bukkit.event;

public interface Listener {
}
