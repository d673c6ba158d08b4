/*
 * Small working replacement for CraftRPGCore's chat alignment (not served here): centres a line in
 * chat by the pixel widths of Minecraft's default font, padding it with spaces.
 */
package com.jalratra.craftrpgcore.Util;

import org.bukkit.entity.Player;

public class AlignedMessage {
    private static final char COLOR_CHAR = '\u00A7';

    /** Width in pixels of a character of the default font, without the 1 pixel gap after it. */
    private static int width(char c) {
        if ("!,.:;i|".indexOf(c) >= 0) return 1;
        if ("'l`".indexOf(c) >= 0) return 2;
        if ("I[]t ".indexOf(c) >= 0) return 3;
        if ("\"()*<>fk{}".indexOf(c) >= 0) return 4;
        if ("@~".indexOf(c) >= 0) return 6;
        return 5;
    }

    /** The text with as many spaces before it as put its middle at the centre pixel. */
    public static String makeCenteredLine(String text, int center) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        int length = 0;
        boolean code = false;
        boolean bold = false;
        for (char c : text.toCharArray()) {
            if (c == COLOR_CHAR) {
                code = true;
            } else if (code) {
                code = false;
                bold = c == 'l' || c == 'L' || (bold && "0123456789abcdefrABCDEFR".indexOf(c) < 0);
            } else {
                length += width(c) + 1 + (bold ? 1 : 0);
            }
        }
        int compensate = center - length / 2;
        int spaceWidth = width(' ') + 1;
        StringBuilder line = new StringBuilder();
        for (int padded = 0; padded < compensate; padded += spaceWidth) {
            line.append(' ');
        }
        return line + text;
    }

    public static void sendCenteredMessage(Player player, String text, int center) {
        player.sendMessage(makeCenteredLine(text, center));
    }
}
