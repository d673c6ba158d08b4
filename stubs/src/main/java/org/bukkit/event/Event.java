/* Plain stand-in for the Bukkit API (a host that can't be had here): an event. */
package org.bukkit.event;

public abstract class Event {
}
