/*
 * Stores backups on an FTP server by wrapping each operation in connected. It opens a new
 * connection, logs in, switches to passive binary transfers and runs the operation, then logs out
 * and disconnects even when the operation throws. Calls that report failure as false are turned
 * into IOExceptions carrying the server's reply by check. Uploads first create the missing folders
 * of the target path. Listing keeps only .zip files, newest first.
 */
package com.example.autobackupmod.storage;

import com.example.autobackupmod.BackupConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Keeps backups on an FTP server (ftpHost, ftpPort, ftpUsername, ftpPassword, ftpRemotePath).
 * Each operation opens its own connection, so an idle server timeout never breaks a later one.
 */
public class FtpProvider implements StorageProvider {
    private final BackupConfig config;

    public FtpProvider(BackupConfig config) {
        this.config = config;
    }

    /**
     * Lets a lambda use the client and throw IOException, which the java.util.function types can't
     * declare.
     */
    private interface FtpOperation<T> {
        T run(FTPClient ftp) throws IOException;
    }

    private <T> T connected(FtpOperation<T> operation) throws IOException {
        FTPClient ftp = new FTPClient();
        // Ten seconds, in milliseconds, for opening the connection.
        ftp.setConnectTimeout(10000);
        try {
            ftp.connect(config.getFtpHost(), config.getFtpPort());
            if (!ftp.login(config.getFtpUsername(), config.getFtpPassword())) {
                throw new IOException("FTP login failed: " + ftp.getReplyString().trim());
            }
            // Passive mode makes the client open the data connections. Binary type keeps the zip
            // bytes from being altered the way ASCII transfers may alter line endings.
            ftp.enterLocalPassiveMode();
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            return operation.run(ftp);
        } finally {
            if (ftp.isConnected()) {
                try {
                    ftp.logout();
                } catch (IOException ignored) {
                    // the connection is closed below anyway
                }
                ftp.disconnect();
            }
        }
    }

    private static void check(boolean ok, FTPClient ftp, String what) throws IOException {
        if (!ok) {
            throw new IOException(what + " failed: " + ftp.getReplyString().trim());
        }
    }

    @Override
    public void initialize() throws IOException {
        if (config.getFtpHost() == null || config.getFtpHost().trim().isEmpty()) {
            throw new IOException("No FTP host configured");
        }
        // An empty operation: it proves the host answers and the login succeeds.
        connected(ftp -> null);
    }

    @Override
    public String getDisplayName() {
        return "FTP (" + config.getFtpHost() + ")";
    }

    @Override
    public void upload(File file, String remotePath) throws IOException {
        connected(ftp -> {
            // The parent is everything before the last slash: "backups/world_1.zip" gives
            // "backups". A path with no slash gives "" through Math.max, and no folder is made.
            makeDirectories(ftp, remotePath.substring(0, Math.max(0, remotePath.lastIndexOf('/'))));
            try (InputStream in = new FileInputStream(file)) {
                check(ftp.storeFile(remotePath, in), ftp, "Upload of " + remotePath);
            }
            return null;
        });
    }

    @Override
    public List<BackupInfo> listBackups(String folder) throws IOException {
        return connected(ftp -> {
            List<BackupInfo> backups = new ArrayList<>();
            for (FTPFile file : ftp.listFiles(folder)) {
                if (file.isFile() && file.getName().endsWith(".zip")) {
                    // A missing timestamp becomes 0, which BackupInfo replaces anyway when the
                    // name carries its time.
                    long time = file.getTimestamp() != null ? file.getTimestamp().getTimeInMillis() : 0;
                    // Paths are built as folder + "/" + name, the form that delete and download
                    // later receive.
                    backups.add(new BackupInfo(file.getName(), folder + "/" + file.getName(), file.getSize(), time));
                }
            }
            backups.sort(BackupInfo.NEWEST_FIRST);
            return backups;
        });
    }

    @Override
    public void delete(String path) throws IOException {
        connected(ftp -> {
            check(ftp.deleteFile(path), ftp, "Delete of " + path);
            return null;
        });
    }

    @Override
    public void createDirectoryIfNotExists(String path) throws IOException {
        connected(ftp -> {
            makeDirectories(ftp, path);
            return null;
        });
    }

    /**
     * Creates each missing folder of the path, one level at a time.
     */
    private static void makeDirectories(FTPClient ftp, String path) throws IOException {
        // A relative path is built from ".", so "backups/world" is tried as "./backups" then
        // "./backups/world"; an absolute "/a/b" is tried as "/a" then "/a/b". Empty parts from
        // doubled or leading slashes are skipped.
        String current = path.startsWith("/") ? "" : ".";
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            current += "/" + part;
            // A successful changeWorkingDirectory is taken as proof that the folder exists, so
            // only missing folders are created.
            if (!ftp.changeWorkingDirectory(current)) {
                check(ftp.makeDirectory(current), ftp, "Creating folder " + current);
            }
        }
    }

    @Override
    public void download(String path, File target) throws IOException {
        connected(ftp -> {
            try (OutputStream out = new FileOutputStream(target)) {
                check(ftp.retrieveFile(path, out), ftp, "Download of " + path);
            }
            return null;
        });
    }
}
