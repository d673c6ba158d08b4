/* Plain stand-in for the Bukkit API (a host that can't be had here): an event that can be cancelled. */
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
