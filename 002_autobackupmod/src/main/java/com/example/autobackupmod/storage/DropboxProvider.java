/*
 * Stores backups in Dropbox through the SDK client that initialize builds from the configured
 * token. Upload, listing, delete, folder creation and download all use that client, so initialize
 * must run first. Uploads overwrite any file at the same path. Listing follows the folder's pages
 * until none remain, keeps only .zip files and sorts them newest first. When a folder is created,
 * one that already exists counts as success.
 */
package com.example.autobackupmod.storage;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.example.autobackupmod.BackupConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps backups in a Dropbox folder (dropboxToken, dropboxBackupFolder).
 */
public class DropboxProvider implements StorageProvider {
    private final BackupConfig config;
    private DbxClientV2 client;

    public DropboxProvider(BackupConfig config) {
        this.config = config;
    }

    /**
     * Checks the token by fetching the account it belongs to.
     */
    @Override
    public void initialize() throws DbxException {
        if (!config.isTokenValid()) {
            throw new IllegalStateException("No Dropbox access token configured");
        }
        // "AutoBackupMod" is the client identifier the SDK sends with each request.
        client = new DbxClientV2(DbxRequestConfig.newBuilder("AutoBackupMod").build(), config.getDropboxToken());
        // The result is unused; the call only throws when the token is rejected, so a bad token
        // fails here instead of on the first backup.
        client.users().getCurrentAccount();
    }

    @Override
    public String getDisplayName() {
        return "Dropbox";
    }

    @Override
    public void upload(File file, String remotePath) throws DbxException, IOException {
        try (InputStream in = new FileInputStream(file)) {
            client.files().uploadBuilder(remotePath).withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
        }
    }

    @Override
    public List<BackupInfo> listBackups(String folder) throws DbxException {
        List<BackupInfo> backups = new ArrayList<>();
        // A listing arrives in pages: getHasMore and the cursor drive listFolderContinue until the
        // last page, so a large folder is read in full.
        ListFolderResult result = client.files().listFolder(folder);
        while (true) {
            for (Metadata entry : result.getEntries()) {
                if (entry instanceof FileMetadata && entry.getName().endsWith(".zip")) {
                    FileMetadata file = (FileMetadata) entry;
                    // The lower-cased path is kept as the path that delete and download receive
                    // later.
                    backups.add(new BackupInfo(file.getName(), file.getPathLower(), file.getSize(),
                            file.getServerModified().getTime()));
                }
            }
            if (!result.getHasMore()) {
                break;
            }
            result = client.files().listFolderContinue(result.getCursor());
        }
        backups.sort(BackupInfo.NEWEST_FIRST);
        return backups;
    }

    @Override
    public void delete(String path) throws DbxException {
        client.files().deleteV2(path);
    }

    @Override
    public void createDirectoryIfNotExists(String path) throws DbxException {
        try {
            client.files().createFolderV2(path);
        } catch (CreateFolderErrorException e) {
            // Only a path conflict, meaning something already sits at that path, is swallowed; any
            // other folder error is thrown again.
            if (!e.errorValue.isPath() || !e.errorValue.getPathValue().isConflict()) {
                throw e;
            }
        }
    }

    @Override
    public void download(String path, File target) throws DbxException, IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            client.files().downloadBuilder(path).download(out);
        }
    }
}
