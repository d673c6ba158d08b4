/*
 * Stores backups in a folder on this machine, where every path is a file-system path used as
 * given. initialize creates the configured folder. upload creates the target's parent folder and
 * copies the zip over any file of the same name, and download copies the other way, also
 * replacing.
 */
package com.example.autobackupmod.storage;

import com.example.autobackupmod.BackupConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps backups in a folder of this machine (localBackupPath).
 */
public class LocalProvider implements StorageProvider {
    private final BackupConfig config;

    public LocalProvider(BackupConfig config) {
        this.config = config;
    }

    @Override
    public void initialize() throws IOException {
        createDirectoryIfNotExists(config.getLocalBackupPath());
    }

    @Override
    public String getDisplayName() {
        return "Local (" + new File(config.getLocalBackupPath()).getAbsolutePath() + ")";
    }

    @Override
    public void upload(File file, String remotePath) throws IOException {
        File target = new File(remotePath);
        createDirectoryIfNotExists(target.getParent());
        // Copying leaves the source zip in place for the caller to remove.
        Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Override
    public List<BackupInfo> listBackups(String folder) {
        List<BackupInfo> backups = new ArrayList<>();
        // listFiles returns null for a missing or unreadable folder, and that gives an empty list
        // instead of an error.
        File[] files = new File(folder).listFiles((dir, name) -> name.endsWith(".zip"));
        if (files != null) {
            for (File file : files) {
                // The file's last-modified time is the fallback date when the name carries none.
                backups.add(new BackupInfo(file.getName(), file.getPath(), file.length(), file.lastModified()));
            }
        }
        backups.sort(BackupInfo.NEWEST_FIRST);
        return backups;
    }

    @Override
    public void delete(String path) throws IOException {
        // Unlike deleteIfExists, this throws when the file is already gone.
        Files.delete(new File(path).toPath());
    }

    @Override
    public void createDirectoryIfNotExists(String path) throws IOException {
        Files.createDirectories(new File(path).toPath());
    }

    @Override
    public void download(String path, File target) throws IOException {
        Files.copy(new File(path).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
