package com.example.autobackupmod.storage;

import com.example.autobackupmod.BackupMod;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * One stored backup. Its date is the time in its name ("<world>_<millis>.zip"), or the storage's
 * time for a file named otherwise.
 */
public class BackupInfo {
    /** Newest first, as listBackups returns them. */
    public static final Comparator<BackupInfo> NEWEST_FIRST =
            Comparator.comparingLong((BackupInfo b) -> b.date).thenComparing(b -> b.name).reversed();

    private final String name;
    private final String path;
    private final long size;
    /**
     * Milliseconds since the epoch. NEWEST_FIRST sorts by it, then by name, both reversed.
     */
    private final long date;

    public BackupInfo(String name, String path, long size, long storageTime) {
        this.name = name;
        this.path = path;
        this.size = size;
        long date = storageTime;
        try {
            // The digits between the last '_' and ".zip": "world_1700000000000.zip" gives
            // 1700000000000. A name that isn't a number there, or is too short, throws and leaves
            // storageTime.
            date = Long.parseLong(name.substring(name.lastIndexOf('_') + 1, name.length() - ".zip".length()));
        } catch (RuntimeException e) {
            // not named by the mod: the storage's time stands
        }
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getFormattedSize() {
        return BackupMod.formatSize(size);
    }

    public String getFormattedDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(date));
    }
}
