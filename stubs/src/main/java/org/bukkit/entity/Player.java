/*
 * Plain stand-in for a Bukkit player (a host that can't be had here): what the player receives,
 * messages, chat components (as JSON) and resource packs (URL and SHA-1 in hex), goes to the
 * output it was made with.
 */
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import org.bukkit.command.CommandSender;

import java.util.HexFormat;
import java.util.UUID;
import java.util.function.Consumer;

public class Player implements CommandSender {
    private final String name;
    private final UUID uniqueId;
    private final Consumer<String> output;

    public Player(String name, Consumer<String> output) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        this.output = output;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public void sendMessage(String message) {
        output.accept("message: " + message);
    }

    public void setResourcePack(String url, byte[] hash) {
        if (url == null) {
            throw new IllegalArgumentException("Resource pack URL cannot be null");
        }
        // The hash length goes unchecked here, while Bukkit throws IllegalArgumentException unless
        // it is 20 bytes.
        output.accept("resource pack: " + url + " sha1 " + HexFormat.of().formatHex(hash));
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void sendMessage(BaseComponent... components) {
            output.accept("chat: " + ComponentSerializer.toString(components));
        }
    }
}
