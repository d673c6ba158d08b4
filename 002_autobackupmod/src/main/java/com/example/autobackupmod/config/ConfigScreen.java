/*
 * Builds the mod's settings screen. It reads BackupConfig from a fixed relative file and lays out
 * several categories of entries, each starting from the loaded value. When the user saves, it
 * writes everything back to the same file. Each entry's save consumer stores its edited value into
 * the captured config object, and the saving runnable then writes that object out, so both must
 * use the same instance. Category titles pass dotted identifiers to class_2561.method_43471, while
 * labels and tooltips pass fixed English text to class_2561.method_43470. Several limits here line
 * up with what BackupScheduler expects, such as HH:mm times and a positive interval.
 */
package com.example.autobackupmod.config;

import com.example.autobackupmod.BackupConfig;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * ClothConfig integration for Mod Menu.
 * Comprehensive configuration with all backup options.
 */
public class ConfigScreen {
    /**
     * A relative path, so it resolves against the process's working directory. The screen reads
     * and writes this file directly.
     */
    private static final File CONFIG_FILE = new File("config/autobackupmod/backup_config.json");

    public static class_437 create(class_437 parent) {
        // A fresh BackupConfig is loaded each time a screen is built, so it shows what is on disk.
        // Edits go only into this copy and, on save, into the file; another BackupConfig already
        // in memory is not changed by this object.
        BackupConfig config = BackupConfig.loadConfig(CONFIG_FILE);

        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(class_2561.method_43471("text.autobackupmod.config.title"))
                .setSavingRunnable(() -> {
                    // Runs only when the user saves, after the entries have written their values
                    // into config. Leaving without saving writes nothing.
                    config.saveConfig(CONFIG_FILE);
                });

        ConfigEntryBuilder entryBuilder = builder.entryBuilder();

        // GENERAL CATEGORY
        ConfigCategory general = builder.getOrCreateCategory(
                class_2561.method_43471("text.autobackupmod.config.category.general")
        );

        // The chosen option is stored verbatim in config.storageType. The starting value is the
        // loaded field, and setDefaultValue only sets what a reset restores.
        general.addEntry(entryBuilder.startSelector(
                class_2561.method_43470("Storage Type"),
                new String[]{"dropbox", "googledrive", "ftp", "local"},
                config.storageType
        )
                .setDefaultValue("dropbox")
                .setTooltip(class_2561.method_43470("Select the storage service for backups.\ndropbox = Dropbox cloud storage\ngoogledrive = Google Drive (Auth via /backup auth google)\nftp = FTP/SFTP server\nlocal = Local folder/drive"))
                .setSaveConsumer(val -> config.storageType = val)
                .build());

        // The codes offered are the same five that ModTranslations loads. The chosen code is
        // stored as-is in config.language.
        general.addEntry(entryBuilder.startSelector(
                class_2561.method_43470("Language"),
                new String[]{"en_us", "ar_sa", "fr_fr", "zh_cn", "de_de"},
                config.language
        )
                .setDefaultValue("en_us")
                .setTooltip(class_2561.method_43470("Mod language for in-game messages.\nen_us = English\nar_sa = Arabic / العربية\nfr_fr = French / Français\nzh_cn = Chinese / 中文\nde_de = German / Deutsch"))
                .setSaveConsumer(val -> config.language = val)
                .build());

        // In BackupScheduler this gates only the interval timer. Scheduled times, server-stop
        // backups and last-leave backups run regardless of it.
        general.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Auto Backup Enabled"),
                config.autoBackupEnabled
        )
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Enable or disable automatic interval-based backups"))
                .setSaveConsumer(val -> config.autoBackupEnabled = val)
                .build());

        // Bounded to 1 through 1440. BackupScheduler starts the interval timer only for a value
        // above zero, so any accepted value enables it whenever Auto Backup Enabled is on.
        general.addEntry(entryBuilder.startLongField(
                class_2561.method_43470("Backup Interval (minutes)"),
                config.backupIntervalMinutes
        )
                .setDefaultValue(30L)
                .setMin(1L)
                .setMax(1440L)
                .setTooltip(class_2561.method_43470("Time between automatic backups in minutes.\nMinimum: 1, Maximum: 1440 (24 hours)"))
                .setSaveConsumer(val -> config.backupIntervalMinutes = val)
                .build());

        // Arrays.asList wraps the current array for display. On save, toArray builds a new
        // String[] that replaces the field, rather than editing the old array.
        general.addEntry(entryBuilder.startStrList(
                class_2561.method_43470("World Folders"),
                Arrays.asList(config.worldFolders)
        )
                .setDefaultValue(Arrays.asList("world", "world_nether", "world_the_end"))
                .setTooltip(class_2561.method_43470("Names of world folders to include in backups"))
                .setSaveConsumer(val -> config.worldFolders = val.toArray(new String[0]))
                .build());

        // The loaded value seeds the toggle. Only the save consumer changes
        // config.deleteLocalZipAfterUpload, and only when the user saves.
        general.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Delete Local ZIP After Upload"),
                config.deleteLocalZipAfterUpload
        )
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Delete the temporary ZIP file after it has been uploaded to storage"))
                .setSaveConsumer(val -> config.deleteLocalZipAfterUpload = val)
                .build());

        // Bounded to 1 through 100, so the saved count is never zero or negative.
        general.addEntry(entryBuilder.startIntField(
                class_2561.method_43470("Max Backups to Keep"),
                config.maxBackupsToKeep
        )
                .setDefaultValue(10)
                .setMin(1)
                .setMax(100)
                .setTooltip(class_2561.method_43470("Maximum number of backup files to keep in storage.\nOlder backups will be automatically deleted."))
                .setSaveConsumer(val -> config.maxBackupsToKeep = val)
                .build());

        // DROPBOX CATEGORY
        ConfigCategory dropbox = builder.getOrCreateCategory(
                class_2561.method_43471("text.autobackupmod.config.category.dropbox")
        );

        // Stored exactly as typed, with no format check. Resetting the entry restores the literal
        // default text shown here.
        dropbox.addEntry(entryBuilder.startStrField(
                class_2561.method_43470("Access Token"),
                config.dropboxToken
        )
                .setDefaultValue("YOUR_DROPBOX_ACCESS_TOKEN")
                .setTooltip(class_2561.method_43470("Your Dropbox API access token.\nGet one from: https://www.dropbox.com/developers/apps"))
                .setSaveConsumer(val -> config.dropboxToken = val)
                .build());

        // Taken as typed, with no check for a leading slash.
        dropbox.addEntry(entryBuilder.startStrField(
                class_2561.method_43470("Backup Folder"),
                config.dropboxBackupFolder
        )
                .setDefaultValue("/backup")
                .setTooltip(class_2561.method_43470("Folder path in Dropbox where backups will be stored.\nWill be created automatically if it doesn't exist."))
                .setSaveConsumer(val -> config.dropboxBackupFolder = val)
                .build());

        // GOOGLE DRIVE CATEGORY
        ConfigCategory googleDrive = builder.getOrCreateCategory(
                class_2561.method_43471("text.autobackupmod.config.category.googledrive")
        );

        // A description-only entry with no value and no save consumer, so it adds text to the
        // category but changes nothing in config.
        googleDrive.addEntry(entryBuilder.startTextDescription(
                class_2561.method_43470("Authentication is done in-game. Type /backup auth google to login.")
        ).build());

        // Stored verbatim in config.googleDriveFolderId, with no check of its form.
        googleDrive.addEntry(entryBuilder.startStrField(
                class_2561.method_43470("Drive Folder ID"),
                config.googleDriveFolderId
        )
                .setDefaultValue("YOUR_GOOGLE_DRIVE_FOLDER_ID")
                .setTooltip(class_2561.method_43470("The unique ID of the Google Drive folder where backups will be stored.\nFind this in the folder's URL."))
                .setSaveConsumer(val -> config.googleDriveFolderId = val)
                .build());

        // FTP CATEGORY
        ConfigCategory ftp = builder.getOrCreateCategory(
                class_2561.method_43471("text.autobackupmod.config.category.ftp")
        );

        // The empty default means a reset clears the host. Nothing here checks that a host was
        // entered.
        ftp.addEntry(entryBuilder.startStrField(
                class_2561.method_43470("Host"),
                config.ftpHost
        )
                .setDefaultValue("")
                .setTooltip(class_2561.method_43470("FTP server hostname or IP address"))
                .setSaveConsumer(val -> config.ftpHost = val)
                .build());

        // The 1 to 65535 bounds match the valid TCP port range. 21 is only what a reset restores.
        ftp.addEntry(entryBuilder.startIntField(
                class_2561.method_43470("Port"),
                config.ftpPort
        )
                .setDefaultValue(21)
                .setMin(1)
                .setMax(65535)
                .setTooltip(class_2561.method_43470("FTP server port.\nDefault: 21 for FTP"))
                .setSaveConsumer(val -> config.ftpPort = val)
                .build());

        ftp.addEntry(entryBuilder.startStrField(
                class_2561.method_43470("Username"),
                config.ftpUsername
        )
                .setDefaultValue("")
                .setTooltip(class_2561.method_43470("FTP login username"))
                .setSaveConsumer(val -> config.ftpUsername = val)
                .build());

        // A plain string field like the others, so the text is shown as typed and saved unchanged
        // into config.ftpPassword.
        ftp.addEntry(entryBuilder.startStrField(
                class_2561.method_43470("Password"),
                config.ftpPassword
        )
                .setDefaultValue("")
                .setTooltip(class_2561.method_43470("FTP login password.\nNote: Stored in plain text in the config file."))
                .setSaveConsumer(val -> config.ftpPassword = val)
                .build());

        // Stored as typed. Reset restores "/backup".
        ftp.addEntry(entryBuilder.startStrField(
                class_2561.method_43470("Remote Path"),
                config.ftpRemotePath
        )
                .setDefaultValue("/backup")
                .setTooltip(class_2561.method_43470("Remote directory path on the FTP server for storing backups"))
                .setSaveConsumer(val -> config.ftpRemotePath = val)
                .build());

        // LOCAL CATEGORY
        ConfigCategory local = builder.getOrCreateCategory(
                class_2561.method_43471("text.autobackupmod.config.category.local")
        );

        // Relative values such as ./backups resolve against the working directory, the same base
        // that CONFIG_FILE uses.
        local.addEntry(entryBuilder.startStrField(
                class_2561.method_43470("Backup Path"),
                config.localBackupPath
        )
                .setDefaultValue("./backups")
                .setTooltip(class_2561.method_43470("Local directory path for storing backups.\nCan be absolute or relative to server directory.\nExample: ./backups, D:/MinecraftBackups, /mnt/backup"))
                .setSaveConsumer(val -> config.localBackupPath = val)
                .build());

        // SCHEDULING CATEGORY
        ConfigCategory scheduling = builder.getOrCreateCategory(
                class_2561.method_43471("text.autobackupmod.config.category.scheduling")
        );

        // Each entry must be zero-padded "HH:mm", such as "03:00". BackupScheduler fires on an
        // exact string match and parses with that pattern, and this list does not check the
        // format. The empty default means no timed backups, since the scheduler starts its polling
        // timer only for a non-empty array. Saving converts the list to a new array, as for
        // worldFolders.
        scheduling.addEntry(entryBuilder.startStrList(
                class_2561.method_43470("Scheduled Times"),
                Arrays.asList(config.scheduledTimes)
        )
                .setDefaultValue(List.of())
                .setTooltip(class_2561.method_43470("Specific times of day to run backups.\nFormat: HH:mm (24-hour)\nExample: 03:00, 15:00, 22:30"))
                .setSaveConsumer(val -> config.scheduledTimes = val.toArray(new String[0]))
                .build());

        // Read by BackupScheduler.onServerStopping when it is called, not by start().
        scheduling.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Backup on Server Stop"),
                config.backupOnServerStop
        )
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Automatically create a backup when the server is shutting down"))
                .setSaveConsumer(val -> config.backupOnServerStop = val)
                .build());

        // Off by default. When on, BackupScheduler starts a backup on a new thread each time its
        // online count drops to zero.
        scheduling.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Backup on Last Player Leave"),
                config.backupOnLastPlayerLeave
        )
                .setDefaultValue(false)
                .setTooltip(class_2561.method_43470("Automatically create a backup when the last player disconnects.\nUseful for single-player or small servers."))
                .setSaveConsumer(val -> config.backupOnLastPlayerLeave = val)
                .build());

        // DISCORD CATEGORY
        ConfigCategory discord = builder.getOrCreateCategory(
                class_2561.method_43471("text.autobackupmod.config.category.discord")
        );

        // Stored as typed, with no check that it is a URL.
        discord.addEntry(entryBuilder.startStrField(
                class_2561.method_43470("Webhook URL"),
                config.discordWebhookUrl
        )
                .setDefaultValue("")
                .setTooltip(class_2561.method_43470("Discord webhook URL for notifications.\nGet one from: Discord Server Settings > Integrations > Webhooks"))
                .setSaveConsumer(val -> config.discordWebhookUrl = val)
                .build());

        // This toggle and the failure toggle below are independent, and both are on by default.
        discord.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Notify on Success"),
                config.discordNotifyOnSuccess
        )
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Send a Discord notification when a backup completes successfully"))
                .setSaveConsumer(val -> config.discordNotifyOnSuccess = val)
                .build());

        discord.addEntry(entryBuilder.startBooleanToggle(
                class_2561.method_43470("Notify on Failure"),
                config.discordNotifyOnFailure
        )
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Send a Discord notification when a backup fails"))
                .setSaveConsumer(val -> config.discordNotifyOnFailure = val)
                .build());

        // Stored verbatim in config.discordBotName. Reset restores "AutoBackupMod".
        discord.addEntry(entryBuilder.startStrField(
                class_2561.method_43470("Bot Display Name"),
                config.discordBotName
        )
                .setDefaultValue("AutoBackupMod")
                .setTooltip(class_2561.method_43470("The name displayed on Discord webhook messages"))
                .setSaveConsumer(val -> config.discordBotName = val)
                .build());

        // Returns the screen assembled from every category above, to be shown over the parent
        // passed in.
        return builder.build();
    }
}
