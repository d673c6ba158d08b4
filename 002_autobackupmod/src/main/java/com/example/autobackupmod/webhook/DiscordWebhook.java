/*
 * Builds Discord webhook embed messages for backup and restore events and posts them as JSON over
 * HTTP. Each public send method checks isEnabled, plus the matching notify flag for backup
 * results. It then builds an embed with createEmbed, optionally attaches a fields array filled by
 * addField, and passes it to sendEmbed. sendEmbed wraps the embed in a payload and posts it on a
 * new thread, so callers return at once and network errors only reach the console. Config fields
 * are read at each call rather than copied.
 */
package com.example.autobackupmod.webhook;

import com.example.autobackupmod.BackupConfig;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Sends Discord webhook notifications for backup events.
 * Uses embed messages for rich formatting.
 */
public class DiscordWebhook {

    private final BackupConfig config;
    /**
     * One mapper builds every node and also serialises payloads on the background send threads.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    // Discord embed colors
    private static final int COLOR_SUCCESS = 0x2ECC71; // Green
    /**
     * Colours go into the JSON as plain decimal integers, so COLOR_SUCCESS is sent as 3066993.
     */
    private static final int COLOR_FAILURE = 0xE74C3C; // Red
    private static final int COLOR_INFO = 0x3498DB; // Blue
    private static final int COLOR_WARNING = 0xF39C12; // Orange

    public DiscordWebhook(BackupConfig config) {
        this.config = config;
    }

    /**
     * Check if Discord notifications are enabled and configured.
     */
    public boolean isEnabled() {
        return config.discordWebhookUrl != null
                && !config.discordWebhookUrl.trim().isEmpty()
                && config.discordWebhookUrl.startsWith("https://discord.com/api/webhooks/");
    }

    /**
     * Send a successful backup notification.
     */
    public void sendBackupSuccess(String worldName, String fileSize, long durationMs, String storageName) {
        // Both backup-success and summary messages are gated by discordNotifyOnSuccess. Restore
        // and schedule notices depend only on isEnabled.
        if (!isEnabled() || !config.discordNotifyOnSuccess)
            return;

        ObjectNode embed = createEmbed("✅ Backup Successful", null, COLOR_SUCCESS);

        ArrayNode fields = mapper.createArrayNode();
        addField(fields, "🌍 World", worldName, true);
        addField(fields, "📦 Size", fileSize, true);
        // For example, 125000 ms is shown as "2m 5s".
        addField(fields, "⏱️ Duration", formatDuration(durationMs), true);
        addField(fields, "☁️ Storage", storageName, true);
        embed.set("fields", fields);

        sendEmbed(embed);
    }

    /**
     * Send a multi-world backup summary.
     */
    public void sendBackupSummary(int worldCount, String totalSize, long durationMs, String storageName) {
        if (!isEnabled() || !config.discordNotifyOnSuccess)
            return;

        ObjectNode embed = createEmbed("✅ Backup Complete",
                "Successfully backed up **" + worldCount + "** world(s).", COLOR_SUCCESS);

        ArrayNode fields = mapper.createArrayNode();
        addField(fields, "📦 Total Size", totalSize, true);
        addField(fields, "⏱️ Duration", formatDuration(durationMs), true);
        addField(fields, "☁️ Storage", storageName, true);
        embed.set("fields", fields);

        sendEmbed(embed);
    }

    /**
     * Send a backup failure notification.
     */
    public void sendBackupFailure(String worldName, String errorMessage) {
        if (!isEnabled() || !config.discordNotifyOnFailure)
            return;

        ObjectNode embed = createEmbed("❌ Backup Failed", null, COLOR_FAILURE);

        ArrayNode fields = mapper.createArrayNode();
        addField(fields, "🌍 World", worldName, true);
        // The error is wrapped in a code block, so the value is at most 500 characters plus "..."
        // plus six backticks.
        addField(fields, "⚠️ Error", "```" + truncate(errorMessage, 500) + "```", false);
        embed.set("fields", fields);

        sendEmbed(embed);
    }

    /**
     * Send a restore started notification.
     */
    public void sendRestoreStarted(String backupName) {
        if (!isEnabled())
            return;

        // The backup name is inserted as-is between the bold markers, so any Markdown it contains
        // is not escaped.
        ObjectNode embed = createEmbed("🔄 Restore Started",
                "Restoring backup: **" + backupName + "**", COLOR_INFO);

        sendEmbed(embed);
    }

    /**
     * Send a restore completed notification.
     */
    public void sendRestoreCompleted(String backupName) {
        if (!isEnabled())
            return;

        ObjectNode embed = createEmbed("✅ Restore Completed",
                "Successfully restored backup: **" + backupName + "**\nServer restart required to apply changes.",
                COLOR_SUCCESS);

        sendEmbed(embed);
    }

    /**
     * Send a restore failed notification.
     */
    public void sendRestoreFailed(String backupName, String errorMessage) {
        if (!isEnabled())
            return;

        ObjectNode embed = createEmbed("❌ Restore Failed", null, COLOR_FAILURE);

        ArrayNode fields = mapper.createArrayNode();
        addField(fields, "📋 Backup", backupName, true);
        addField(fields, "⚠️ Error", "```" + truncate(errorMessage, 500) + "```", false);
        embed.set("fields", fields);

        sendEmbed(embed);
    }

    /**
     * Send a scheduled backup notification.
     */
    public void sendScheduledBackupNotice(String nextTime) {
        if (!isEnabled())
            return;

        ObjectNode embed = createEmbed("⏰ Scheduled Backup",
                "Next automatic backup at **" + nextTime + "**", COLOR_WARNING);

        sendEmbed(embed);
    }

    // ============================
    // Private helpers
    // ============================

    private ObjectNode createEmbed(String title, String description, int color) {
        ObjectNode embed = mapper.createObjectNode();
        embed.put("title", title);
        // A null description leaves the key out entirely rather than sending an empty string.
        if (description != null) {
            embed.put("description", description);
        }
        embed.put("color", color);

        // Add timestamp
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // A fresh formatter is built per call because SimpleDateFormat is not thread-safe. UTC is
        // forced so the literal 'Z' suffix is accurate.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        embed.put("timestamp", sdf.format(new Date()));

        // Footer
        ObjectNode footer = mapper.createObjectNode();
        footer.put("text", "AutoBackupMod");
        embed.set("footer", footer);

        return embed;
    }

    private void addField(ArrayNode fields, String name, String value, boolean inline) {
        ObjectNode field = mapper.createObjectNode();
        field.put("name", name);
        field.put("value", value);
        field.put("inline", inline);
        fields.add(field);
    }

    /**
     * Durations are truncated, not rounded. For example, 850 gives "850ms", 45300 gives "45s", and
     * 3725000 gives "62m 5s" because hours are never split out. Any negative value takes the first
     * branch, so -5 gives "-5ms".
     */
    private String formatDuration(long ms) {
        if (ms < 1000)
            return ms + "ms";
        long seconds = ms / 1000;
        if (seconds < 60)
            return seconds + "s";
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return minutes + "m " + seconds + "s";
    }

    /**
     * A null message becomes "Unknown error". A 500-character text is returned unchanged, while a
     * 501-character text keeps its first 500 characters and gains "...".
     */
    private String truncate(String text, int maxLength) {
        if (text == null)
            return "Unknown error";
        if (text.length() <= maxLength)
            return text;
        return text.substring(0, maxLength) + "...";
    }

    /**
     * Sends the webhook embed to Discord via HTTP POST.
     * Runs on a background thread.
     */
    private void sendEmbed(ObjectNode embed) {
        // Each notification gets its own thread, so two messages sent close together may reach
        // Discord in either order.
        new Thread(() -> {
            try {
                ObjectNode payload = mapper.createObjectNode();
                // The username field changes the display name shown for this message only.
                payload.put("username", config.discordBotName);

                ArrayNode embeds = mapper.createArrayNode();
                embeds.add(embed);
                payload.set("embeds", embeds);

                String jsonPayload = mapper.writeValueAsString(payload);

                // The URL is read again here, on the send thread, rather than reusing the value
                // checked by isEnabled.
                URL url = new URL(config.discordWebhookUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("User-Agent", "AutoBackupMod/1.0");
                // Output must be enabled before getOutputStream can send a request body. Both
                // timeouts are 5 seconds.
                conn.setDoOutput(true);
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);

                try (OutputStream os = conn.getOutputStream()) {
                    os.write(jsonPayload.getBytes(StandardCharsets.UTF_8));
                }

                // getResponseCode blocks until Discord answers. Both 200 and 204 count as success,
                // and any other code is only logged.
                int responseCode = conn.getResponseCode();
                if (responseCode != 204 && responseCode != 200) {
                    System.err.println("[AutoBackupMod] Discord webhook returned code: " + responseCode);
                } else {
                    System.out.println("[AutoBackupMod] Discord notification sent successfully.");
                }

                conn.disconnect();
            } catch (Exception e) {
                // Bad URLs, timeouts, I/O and serialisation errors all land here. Only the message
                // is printed and nothing reaches the caller.
                System.err.println("[AutoBackupMod] Failed to send Discord notification: " + e.getMessage());
            }
        }, "AutoBackup-Discord").start();
    }
}
