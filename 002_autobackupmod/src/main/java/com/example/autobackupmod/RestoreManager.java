/*
 * Holds one pending restore choice and carries it out. A command sets the backup's storage path
 * and name, and executeRestore later takes and clears that choice under the object's lock. It then
 * downloads the zip into the server folder, empties the world folder the name points to and
 * unpacks the zip into it. The pending pair is shared between command calls, so every access to it
 * is synchronized. Listing goes straight to the storage provider for the configured backup folder.
 */
package com.example.autobackupmod;

import com.example.autobackupmod.storage.BackupInfo;
import com.example.autobackupmod.storage.StorageProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Restores a backup chosen with /backup restore once /backup confirm runs. A backup named
 * "<world>_<millis>.zip" holds the contents of that world folder.
 */
public class RestoreManager {
    private final StorageProvider storageProvider;
    private final BackupConfig config;
    /**
     * Set together with pendingName; a null path means nothing is pending, whatever the name
     * holds.
     */
    private String pendingPath;
    private String pendingName;

    public RestoreManager(StorageProvider storageProvider, BackupConfig config) {
        this.storageProvider = storageProvider;
        this.config = config;
    }

    public List<BackupInfo> listBackups() throws Exception {
        return storageProvider.listBackups(config.getBackupFolder());
    }

    public synchronized void setPendingRestore(String path, String name) {
        pendingPath = path;
        pendingName = name;
    }

    public synchronized boolean hasPendingRestore() {
        return pendingPath != null;
    }

    public synchronized String getPendingRestoreName() {
        return pendingName;
    }

    public synchronized void cancelPendingRestore() {
        pendingPath = null;
        pendingName = null;
    }

    /**
     * Downloads the pending backup and puts its contents in place of the world folder it was made
     * from.
     */
    public void executeRestore(File serverDir) throws Exception {
        String path;
        String name;
        synchronized (this) {
            if (pendingPath == null) {
                throw new IllegalStateException("No restore pending");
            }
            path = pendingPath;
            name = pendingName;
            // The choice is cleared before the download starts, so a restore that fails must be
            // chosen again with /backup restore.
            cancelPendingRestore();
        }
        File zip = new File(serverDir, "restore_" + name);
        try {
            storageProvider.download(path, zip);
            // The world folder is the name up to its last underscore:
            // "world_nether_1700000000000.zip" gives "world_nether", so world names may themselves
            // hold underscores.
            Path world = new File(serverDir, name.substring(0, name.lastIndexOf('_'))).toPath();
            if (Files.exists(world)) {
                try (var files = Files.walk(world)) {
                    // Reverse path order visits children before their parents, so each folder is
                    // already empty when Files.delete reaches it.
                    for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                        Files.delete(file);
                    }
                }
            }
            Files.createDirectories(world);
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    Path target = world.resolve(entry.getName());
                    Files.createDirectories(target.getParent());
                    try (OutputStream out = new FileOutputStream(target.toFile())) {
                        in.transferTo(out);
                    }
                }
            }
            System.out.println("[AutoBackupMod] Restored " + name + " into " + world);
        } finally {
            // The downloaded zip is removed on success and on failure alike.
            Files.deleteIfExists(zip.toPath());
        }
    }
}
