/*
 * Drives the mod's remote storage back ends and its Discord webhook end to end. A one-time setup
 * clears the working folders, writes a world, starts the HTTPS services and an FTP server on a
 * free port, saves a config and boots the Fabric host. Tests then either send console commands
 * through BackupModTest's run and await, or call StorageProviderFactory and DiscordWebhook
 * directly. The ordered tests share state: the first stores the Google refresh token that the
 * third reuses, and the second overwrites the saved config. Tests without an Order annotation run
 * after the ordered ones, and each test starts with the chat log and the Discord inbox emptied.
 */
package com.example.autobackupmod;

import com.example.autobackupmod.storage.BackupInfo;
import com.example.autobackupmod.storage.StorageProvider;
import com.example.autobackupmod.storage.StorageProviderFactory;
import com.example.autobackupmod.webhook.DiscordWebhook;
import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpsServer;
import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.DiscordStandIn;
import stubs.FabricServer;
import stubs.FtpStandIn;
import stubs.Services;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import static com.example.autobackupmod.BackupModTest.CONFIG;
import static com.example.autobackupmod.BackupModTest.await;
import static com.example.autobackupmod.BackupModTest.messages;
import static com.example.autobackupmod.BackupModTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * FTP, Dropbox and Google Drive storage and Discord notifications, against a real FTP server and
 * the HTTPS stand-in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RemoteStorageTest {
    /**
     * Token that Services.start accepts for Dropbox; configs built by config() send it unless a
     * test overrides it.
     */
    static final String DROPBOX_TOKEN = "dropbox-token";
    static HttpsServer services;
    static FtpServer ftp;
    static int ftpPort;
    /**
     * Set by the first ordered test and read by the Google Drive round trip, so that round trip
     * depends on the first test having run.
     */
    static String refreshToken;

    @BeforeAll
    static void startServices() throws Exception {
        // Removes what earlier runs left behind, so folder counts and the saved config start
        // fresh.
        for (String name : new String[]{"config", "world", "remote"}) {
            BackupModTest.deleteTree(Path.of(name));
        }
        Files.createDirectories(Path.of("world"));
        Files.writeString(Path.of("world/level.dat"), "overworld");
        // The first test counts the files in this folder after a Google Drive backup.
        Files.createDirectories(Path.of("remote/drive/backups"));
        services = Services.start(new File("remote/dropbox"), DROPBOX_TOKEN, new File("remote/drive"));
        // Binds port 0 to learn a free port, then closes the socket so the FTP server can take
        // that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            ftpPort = socket.getLocalPort();
        }
        ftp = FtpStandIn.start(new File("remote/ftp"), "steve", "secret", ftpPort);
        // The config has no refresh token and a wrong Dropbox token, so the first backup attempt
        // reports that there is no connection.
        BackupConfig config = config("googledrive");
        config.dropboxToken = "wrong-token";
        config.saveConfig(CONFIG);
        BackupModTest.host = new FabricServer();
        BackupModTest.host.start();
    }

    @AfterAll
    static void stopServices() {
        services.stop(0);
        ftp.stop();
    }

    static BackupConfig config(String storageType) {
        BackupConfig config = new BackupConfig();
        config.storageType = storageType;
        config.language = "en_us";
        config.worldFolders = new String[]{"world"};
        config.backupOnServerStop = false;
        config.dropboxToken = DROPBOX_TOKEN;
        config.googleDriveFolderId = "backups";
        config.ftpHost = "localhost";
        config.ftpPort = ftpPort;
        config.ftpUsername = "steve";
        config.ftpPassword = "secret";
        config.discordWebhookUrl = "https://discord.com/api/webhooks/1/abc";
        return config;
    }

    @BeforeEach
    void clear() {
        messages.clear();
        DiscordStandIn.RECEIVED.clear();
    }

    /**
     * Polls the received webhook bodies up to 100 times, 50 ms apart, for about five seconds. It
     * returns the first embed of the first message whose first embed title matches. Jackson's path
     * returns a missing node instead of null, so bodies without embeds compare as empty text. fail
     * always throws; its generic return only lets the method compile.
     */
    static JsonNode awaitEmbed(String title) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (JsonNode message : DiscordStandIn.RECEIVED) {
                if (message.path("embeds").path(0).path("title").asText().equals(title)) {
                    return message.path("embeds").path(0);
                }
            }
            Thread.sleep(50);
        }
        return fail("No embed '" + title + "' in " + DiscordStandIn.RECEIVED);
    }

    @Test
    @Order(1)
    void authGoogleStoresTheRefreshTokenSoBackupsReachDrive() throws Exception {
        // Without a refresh token the backup is refused before any authorization has happened.
        run("backup now");
        await("Not connected to storage.");
        run("backup auth google");
        assertTrue(await("enter the code").contains("https://www.google.com/device"));
        await("Google Drive is authorized.");
        // The token is read back from the saved config file, and the reload below has the mod pick
        // it up before backing up.
        refreshToken = BackupConfig.loadConfig(CONFIG).googleDriveRefreshToken;
        assertTrue(refreshToken.startsWith("1//"), refreshToken);
        run("backup reload");
        run("backup now");
        await("Backup complete! 1 worlds");
        // Exactly one archive is expected, since one world folder is configured and one backup was
        // taken.
        assertEquals(1, new File("remote/drive/backups").list().length);
        JsonNode embed = awaitEmbed("✅ Backup Successful");
        assertEquals("world", embed.path("fields").path(0).path("value").asText());
        // Field 0 holds the world name and field 3 holds the storage name.
        assertEquals("Google Drive", embed.path("fields").path(3).path("value").asText());
    }

    @Test
    @Order(2)
    void wrongDropboxTokenAndUnknownRefreshTokenLeaveTheModNotConnected() throws Exception {
        BackupConfig config = config("dropbox");
        config.dropboxToken = "wrong-token";
        config.saveConfig(CONFIG);
        run("backup reload");
        run("backup now");
        await("Not connected to storage.");
        // Clearing the log lets the second await match only the Google Drive attempt, not the
        // earlier Dropbox one.
        messages.clear();
        config = config("googledrive");
        // A refresh token of the expected shape that the services do not know.
        config.googleDriveRefreshToken = "1//unknown";
        config.saveConfig(CONFIG);
        run("backup reload");
        run("backup now");
        await("Not connected to storage.");
    }

    /** Uploads two backups, lists them newest first, downloads one and deletes one. */
    private void roundTrip(BackupConfig config, String folder) throws Exception {
        StorageProvider provider = StorageProviderFactory.create(config);
        provider.initialize();
        provider.createDirectoryIfNotExists(folder);
        File older = new File("world_1000.zip");
        File newer = new File("world_2000.zip");
        Files.writeString(older.toPath(), "older backup");
        Files.writeString(newer.toPath(), "newer backup");
        // The newer file is uploaded first, so a listing that only reversed the upload order would
        // put world_1000 first and fail the check below.
        provider.upload(newer, folder + "/" + newer.getName());
        provider.upload(older, folder + "/" + older.getName());
        List<BackupInfo> backups = provider.listBackups(folder);
        assertEquals(List.of("world_2000.zip", "world_1000.zip"),
                backups.stream().map(BackupInfo::getName).collect(Collectors.toList()));
        // "newer backup" is 12 bytes, which is shown as 12 B.
        assertEquals("12 B", backups.get(0).getFormattedSize());
        File downloaded = new File("downloaded.zip");
        // Index 1 is the older backup, and its path is taken from the listing rather than built
        // here.
        provider.download(backups.get(1).getPath(), downloaded);
        assertEquals("older backup", Files.readString(downloaded.toPath()));
        provider.delete(backups.get(1).getPath());
        assertEquals(1, provider.listBackups(folder).size());
        assertFalse(provider.listBackups(folder).get(0).getName().equals("world_1000.zip"));
        // Local temporaries are removed so that later round trips start without them.
        for (File file : new File[]{older, newer, downloaded}) {
            file.delete();
        }
    }

    @Test
    void ftpUploadsListsDownloadsAndDeletes() throws Exception {
        roundTrip(config("ftp"), "/backup");
    }

    @Test
    void dropboxUploadsListsDownloadsAndDeletes() throws Exception {
        roundTrip(config("dropbox"), "/backup");
    }

    @Test
    @Order(3)
    void googleDriveUploadsListsDownloadsAndDeletes() throws Exception {
        // The first test left one backup in this folder, which would make the listing return three
        // entries; clearing it lets roundTrip expect exactly two.
        BackupModTest.deleteTree(Path.of("remote/drive/backups"));
        Files.createDirectories(Path.of("remote/drive/backups"));
        BackupConfig config = config("googledrive");
        // Uses the token stored by the first test; Order 3 keeps this test after it.
        config.googleDriveRefreshToken = refreshToken;
        roundTrip(config, "backups");
    }

    @Test
    void discordGetsSuccessAndFailureEmbeds() throws Exception {
        // A local-storage config still carries the webhook URL set by config().
        DiscordWebhook webhook = new DiscordWebhook(config("local"));
        webhook.sendBackupSuccess("world", "1.5 KB", 125000, "FTP (localhost)");
        webhook.sendBackupFailure("world_nether", "disk full");
        JsonNode success = awaitEmbed("✅ Backup Successful");
        // 125000 ms is 125 s, which is shown as 2 minutes 5 seconds.
        assertEquals("2m 5s", success.path("fields").path(2).path("value").asText());
        JsonNode failure = awaitEmbed("❌ Backup Failed");
        assertEquals("world_nether", failure.path("fields").path(0).path("value").asText());
        // The error text arrives wrapped in a triple-backtick block.
        assertEquals("```disk full```", failure.path("fields").path(1).path("value").asText());
        // The first message received must carry this sender name.
        assertEquals("AutoBackupMod", DiscordStandIn.RECEIVED.get(0).path("username").asText());
    }
}
