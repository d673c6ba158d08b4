package com.example.autobackupmod.storage;

import java.io.File;
import java.util.List;

/**
 * A place backups are uploaded to, listed from, downloaded from and deleted from. Paths are the
 * provider's own: a folder path, or a Google Drive id.
 */
public interface StorageProvider {

    /**
     * Connects and checks the settings; throws when the storage can't be used.
     */
    void initialize() throws Exception;

    /**
     * The name shown by /backup status, such as "Local (<absolute path>)".
     */
    String getDisplayName();

    void upload(File file, String remotePath) throws Exception;

    /**
     * The backups in the folder, newest first.
     */
    List<BackupInfo> listBackups(String folder) throws Exception;

    void delete(String path) throws Exception;

    /**
     * Google Drive can't make a folder here and only checks that it exists.
     */
    void createDirectoryIfNotExists(String path) throws Exception;

    void download(String path, File target) throws Exception;
}
