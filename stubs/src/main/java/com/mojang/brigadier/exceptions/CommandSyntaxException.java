/* Small working replacement for Mojang's Brigadier (not served here): a command that can't run. */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
