/*
 * Maps storageType, ignoring case, to a new provider. "googledrive", "ftp" and "local" each pick
 * their own, and any other value, "dropbox" included, gives Dropbox.
 */
package com.example.autobackupmod.storage;

import com.example.autobackupmod.BackupConfig;

/**
 * Chooses the provider by storageType, as BackupConfig.getBackupFolder() chooses the folder.
 */
public class StorageProviderFactory {

    public static StorageProvider create(BackupConfig config) {
        switch (config.getStorageType().toLowerCase()) {
            case "googledrive": return new GoogleDriveProvider(config);
            case "ftp": return new FtpProvider(config);
            case "local": return new LocalProvider(config);
            default: return new DropboxProvider(config);
        }
    }
}
