/*
 * Holds the settings for an automatic world-backup mod and stores them as indented JSON through
 * Jackson. loadConfig reads an existing file, strips quotes from storageType and language, then
 * writes the object straight back so the file follows the @JsonPropertyOrder key sequence. If no
 * file exists it writes and returns defaults, and if reading fails it returns defaults without
 * touching the file. The _comment_ strings are ordinary properties that give the JSON file section
 * headings. getBackupFolder chooses the destination field from storageType.
 */
package com.example.autobackupmod;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;

/**
 * إعدادات إضافة النسخ الاحتياطي التلقائي
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "_comment_storageType", "storageType",
    "_comment_language", "language",
    "_comment_general", "backupIntervalMinutes", "autoBackupEnabled", "worldFolders", "deleteLocalZipAfterUpload", "maxBackupsToKeep",
    "_comment_dropbox", "dropboxToken", "dropboxBackupFolder",
    "_comment_googledrive", "googleDriveRefreshToken", "googleDriveFolderId",
    "_comment_ftp", "ftpHost", "ftpPort", "ftpUsername", "ftpPassword", "ftpRemotePath",
    "_comment_local", "localBackupPath",
    "_comment_scheduling", "scheduledTimes", "backupOnServerStop", "backupOnLastPlayerLeave",
    "_comment_discord", "discordWebhookUrl", "discordNotifyOnSuccess", "discordNotifyOnFailure", "discordBotName"
})
public class BackupConfig {
    
    // Each _comment_ string is serialized as a normal property placed just before its group, so it
    // shows as a readable entry in the file; values found in the file replace these defaults on
    // load.
    public String _comment_storageType = "Storage provider to use. Valid options: 'dropbox', 'googledrive', 'ftp', 'local'";
    // Compared case-insensitively in getBackupFolder; any value other than googledrive, ftp or
    // local, including a misspelling, falls through to the Dropbox folder.
    public String storageType = "dropbox";

    public String _comment_language = "--- Language Settings --- Options: 'auto' (uses player's Minecraft language), 'en_us', 'ar_sa', 'fr_fr', 'zh_cn', 'de_de'";
    // loadConfig strips quotes, trims and lower-cases this value, so "'EN_US'" becomes "en_us".
    public String language = "auto";

    public String _comment_general = "--- General Settings ---";
    // Minutes between backups; getBackupIntervalMillis turns this into milliseconds, and
    // setBackupIntervalMinutes raises anything below 1 to 1.
    public long backupIntervalMinutes = 30;
    public boolean autoBackupEnabled = true;
    // The getter returns this same array instance, so changes made to the returned array change
    // this config.
    public String[] worldFolders = {"world", "world_nether", "world_the_end"};
    public boolean deleteLocalZipAfterUpload = true;
    // setMaxBackupsToKeep raises 0 or negative values to 1.
    public int maxBackupsToKeep = 10;

    public String _comment_dropbox = "--- Dropbox Settings --- (Token from Dropbox Developer Console)";
    // isTokenValid treats this exact placeholder, null, or a blank string as no token.
    public String dropboxToken = "YOUR_DROPBOX_ACCESS_TOKEN";
    public String dropboxBackupFolder = "/backup";

    public String _comment_googledrive = "--- Google Drive Settings --- (Auth done via in-game command)";
    public String googleDriveRefreshToken = "";
    public String googleDriveFolderId = "YOUR_GOOGLE_DRIVE_FOLDER_ID";
    
    public String _comment_ftp = "--- FTP Settings ---";
    public String ftpHost = "";
    // Port 21 is the standard FTP control port.
    public int ftpPort = 21;
    public String ftpUsername = "";
    public String ftpPassword = "";
    public String ftpRemotePath = "/backup";

    public String _comment_local = "--- Local Settings --- (Can be relative like ./backups or absolute like D:/backups)";
    // Returned by getBackupFolder when storageType is local.
    public String localBackupPath = "./backups";

    public String _comment_scheduling = "--- Scheduling Settings --- (Time format: 24h e.g., [\"03:00\", \"15:00\"])";
    // Empty by default; the entries are plain strings and nothing in this class checks their
    // "HH:mm" format.
    public String[] scheduledTimes = new String[0]; // e.g., ["03:00", "15:00"]
    public boolean backupOnServerStop = true;
    public boolean backupOnLastPlayerLeave = false;

    public String _comment_discord = "--- Discord Settings ---";
    public String discordWebhookUrl = "";
    public boolean discordNotifyOnSuccess = true;
    public boolean discordNotifyOnFailure = true;
    public String discordBotName = "AutoBackupMod";

    /**
     * تحميل الإعدادات من ملف JSON
     */
    public static BackupConfig loadConfig(File configFile) {
        // Each call builds its own mapper, so no mapper state is shared with saveConfig.
        ObjectMapper mapper = new ObjectMapper();
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        
        try {
            if (configFile.exists()) {
                // Jackson fills a fresh instance that starts from the field defaults, so keys
                // missing from the file keep their defaults and unknown keys are skipped because
                // of ignoreUnknown.
                BackupConfig loaded = mapper.readValue(configFile, BackupConfig.class);
                
                // تنظيف قيم النصوص من أي اقتباسات زائدة قد يضيفها المستخدم بكل طيبة خاطر
                if (loaded.storageType != null) {
                    // Removes single and double quotes, then trims, so " 'ftp' " becomes "ftp";
                    // case is kept here because getBackupFolder lower-cases it when comparing.
                    loaded.storageType = loaded.storageType.replace("'", "").replace("\"", "").trim();
                }
                
                // Strip quotes from the language code and lower-case it
                if (loaded.language != null) {
                    loaded.language = loaded.language.replace("'", "").replace("\"", "").trim().toLowerCase();
                }
                
                // Save back to enforce correct JSON key order and format (if user edited manually)
                loaded.saveConfig(configFile);
                
                // The rewrite above also adds any keys the file lacked, with default values, and
                // drops unknown keys; saveConfig only logs a failed write, so the loaded object is
                // returned either way.
                return loaded;
            } else {
                // With no file on disk, the defaults are written out so the user has a full
                // template to edit.
                BackupConfig defaultConfig = new BackupConfig();
                defaultConfig.saveConfig(configFile);
                System.out.println("[AutoBackupMod] Created default config file: " + configFile.getAbsolutePath());
                System.out.println("[AutoBackupMod] Please edit the config file to set your preferences.");
                return defaultConfig;
            }
        } catch (IOException e) {
            // Malformed JSON or a type mismatch ends up here; defaults are returned without
            // saving, so the user's broken file is left as it was for correction.
            System.err.println("[AutoBackupMod] Error loading config file: " + e.getMessage());
            System.err.println("[AutoBackupMod] Using default configuration.");
            return new BackupConfig();
        }
    }

    /**
     * حفظ الإعدادات إلى ملف JSON
     */
    public void saveConfig(File configFile) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        
        try {
            // Creates any missing parent directories first; the result of mkdirs is not checked,
            // so a failure shows up as an IOException from writeValue.
            configFile.getParentFile().mkdirs();
            // Writes public fields and getter properties in the @JsonPropertyOrder sequence;
            // getters marked @JsonIgnore stay out of the file.
            mapper.writeValue(configFile, this);
        } catch (IOException e) {
            System.err.println("[AutoBackupMod] Error saving config file: " + e.getMessage());
        }
    }

    /**
     * التحقق من صحة التوكن
     */
    @JsonIgnore
    public boolean isTokenValid() {
        // True only for a non-blank token that differs from the default placeholder, e.g. "" or
        // "YOUR_DROPBOX_ACCESS_TOKEN" both give false.
        return dropboxToken != null && !dropboxToken.trim().isEmpty() && !dropboxToken.equals("YOUR_DROPBOX_ACCESS_TOKEN");
    }

    // Returns true for every configuration without inspecting any storage field; @JsonIgnore keeps
    // a storageConfigured key out of the file.
    @JsonIgnore
    public boolean isStorageConfigured() {
        return true;
    }

    // Getters and Setters
    public String getStorageType() { return storageType; }
    public void setStorageType(String s) { this.storageType = s; }
    
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    
    // Derived value, excluded from JSON so it is never written as a separate backupFolder key.
    @JsonIgnore
    public String getBackupFolder() {
        // For example "FTP" lowers to "ftp" and returns ftpRemotePath, while "onedrive" matches no
        // case and returns dropboxBackupFolder.
        switch (storageType.toLowerCase()) {
            case "googledrive": return googleDriveFolderId;
            case "ftp": return ftpRemotePath;
            case "local": return localBackupPath;
            default: return dropboxBackupFolder;
        }
    }

    public String getDropboxToken() { return dropboxToken; }
    public void setDropboxToken(String dropboxToken) { this.dropboxToken = dropboxToken; }

    public String getGoogleDriveRefreshToken() { return googleDriveRefreshToken; }
    public void setGoogleDriveRefreshToken(String token) { this.googleDriveRefreshToken = token; }

    public String getGoogleDriveFolderId() { return googleDriveFolderId; }
    public void setGoogleDriveFolderId(String id) { this.googleDriveFolderId = id; }
    
    // Ignored for JSON because it is derived from backupIntervalMinutes rather than stored.
    @JsonIgnore
    public long getBackupIntervalMillis() { return backupIntervalMinutes * 60L * 1000L; }
    
    public long getBackupIntervalMinutes() { return backupIntervalMinutes; }
    // Clamps to at least one minute: 0 or -5 becomes 1, while 45 stays 45.
    public void setBackupIntervalMinutes(long minutes) { this.backupIntervalMinutes = Math.max(1, minutes); }
    
    public boolean isAutoBackupEnabled() { return autoBackupEnabled; }
    public void setAutoBackupEnabled(boolean enabled) { this.autoBackupEnabled = enabled; }
    
    public String[] getWorldFolders() { return worldFolders; }
    public void setWorldFolders(String[] folders) { this.worldFolders = folders; }
    
    public String getDropboxBackupFolder() { return dropboxBackupFolder; }
    public void setDropboxBackupFolder(String folder) { this.dropboxBackupFolder = folder; }
    
    public boolean isDeleteLocalZipAfterUpload() { return deleteLocalZipAfterUpload; }
    public void setDeleteLocalZipAfterUpload(boolean delete) { this.deleteLocalZipAfterUpload = delete; }
    
    public int getMaxBackupsToKeep() { return maxBackupsToKeep; }
    // Same lower bound as the interval: a request to keep 0 backups becomes 1.
    public void setMaxBackupsToKeep(int max) { this.maxBackupsToKeep = Math.max(1, max); }

    // FTP Getters/Setters
    public String getFtpHost() { return ftpHost; }
    public void setFtpHost(String host) { this.ftpHost = host; }
    public int getFtpPort() { return ftpPort; }
    public void setFtpPort(int port) { this.ftpPort = port; }
    public String getFtpUsername() { return ftpUsername; }
    public void setFtpUsername(String user) { this.ftpUsername = user; }
    public String getFtpPassword() { return ftpPassword; }
    public void setFtpPassword(String pass) { this.ftpPassword = pass; }
    public String getFtpRemotePath() { return ftpRemotePath; }
    public void setFtpRemotePath(String path) { this.ftpRemotePath = path; }

    // Local Getters/Setters
    public String getLocalBackupPath() { return localBackupPath; }
    public void setLocalBackupPath(String path) { this.localBackupPath = path; }

    // Scheduling Getters/Setters
    public String[] getScheduledTimes() { return scheduledTimes; }
    // Stores the array as given, with no check of the time strings.
    public void setScheduledTimes(String[] times) { this.scheduledTimes = times; }
    public boolean isBackupOnServerStop() { return backupOnServerStop; }
    public void setBackupOnServerStop(boolean onStop) { this.backupOnServerStop = onStop; }
    public boolean isBackupOnLastPlayerLeave() { return backupOnLastPlayerLeave; }
    public void setBackupOnLastPlayerLeave(boolean onLeave) { this.backupOnLastPlayerLeave = onLeave; }

    // Discord Getters/Setters
    public String getDiscordWebhookUrl() { return discordWebhookUrl; }
    public void setDiscordWebhookUrl(String url) { this.discordWebhookUrl = url; }
    public boolean isDiscordNotifyOnSuccess() { return discordNotifyOnSuccess; }
    public void setDiscordNotifyOnSuccess(boolean on) { this.discordNotifyOnSuccess = on; }
    public boolean isDiscordNotifyOnFailure() { return discordNotifyOnFailure; }
    public void setDiscordNotifyOnFailure(boolean on) { this.discordNotifyOnFailure = on; }
    public String getDiscordBotName() { return discordBotName; }
    public void setDiscordBotName(String name) { this.discordBotName = name; }

    // Comment Setters
    public void set_comment_storageType(String c) { this._comment_storageType = c; }
    public void set_comment_general(String c) { this._comment_general = c; }
    public void set_comment_dropbox(String c) { this._comment_dropbox = c; }
    public void set_comment_googledrive(String c) { this._comment_googledrive = c; }
    public void set_comment_ftp(String c) { this._comment_ftp = c; }
    public void set_comment_local(String c) { this._comment_local = c; }
    public void set_comment_scheduling(String c) { this._comment_scheduling = c; }
    public void set_comment_discord(String c) { this._comment_discord = c; }

    // Comment Getters
    public String get_comment_storageType() { return _comment_storageType; }
    public String get_comment_general() { return _comment_general; }
    public String get_comment_dropbox() { return _comment_dropbox; }
    public String get_comment_googledrive() { return _comment_googledrive; }
    public String get_comment_ftp() { return _comment_ftp; }
    public String get_comment_local() { return _comment_local; }
    public String get_comment_scheduling() { return _comment_scheduling; }
    public String get_comment_discord() { return _comment_discord; }
}
