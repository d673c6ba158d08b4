/*
 * Small working replacement for JSONMessage (not served here): builds a chat message of parts with
 * colours, tooltips and click commands, and hands it on to bungeecord-chat components.
 */
package me.rayzr522.jsonmessage;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import java.util.ArrayList;
import java.util.List;

public class JSONMessage {
    private final List<BaseComponent> parts = new ArrayList<>();

    private JSONMessage(String text) {
        then(text);
    }

    public static JSONMessage create(String text) {
        return new JSONMessage(text);
    }

    /** Starts a new part with the text; legacy colour codes in it are kept. */
    public JSONMessage then(String text) {
        parts.add(new TextComponent(TextComponent.fromLegacyText(text)));
        return this;
    }

    public JSONMessage newline() {
        return then("\n");
    }

    private BaseComponent last() {
        return parts.get(parts.size() - 1);
    }

    public JSONMessage color(ChatColor color) {
        last().setColor(net.md_5.bungee.api.ChatColor.getByChar(color.getChar()));
        return this;
    }

    public JSONMessage tooltip(JSONMessage tooltip) {
        last().setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(tooltip.toComponents())));
        return this;
    }

    public JSONMessage runCommand(String command) {
        last().setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
        return this;
    }

    public BaseComponent[] toComponents() {
        return parts.toArray(new BaseComponent[0]);
    }

    public void send(Player... players) {
        for (Player player : players) {
            player.spigot().sendMessage(toComponents());
        }
    }
}
