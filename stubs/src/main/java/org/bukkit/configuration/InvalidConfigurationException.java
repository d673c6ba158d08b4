/* Plain stand-in for the Bukkit API (a host that can't be had here): a file that isn't valid YAML. */
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
