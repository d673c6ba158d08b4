/*
 * Wraps the Dropbox v2 files API for both actions. files lists the root folder, while delete and
 * download act on one path and print a line on success. Failures propagate as DbxException or
 * IOException for the callers to handle.
 */
package pl.zalnolor.dropbox;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.DeleteResult;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.stream.Collectors;

public class Dropbox {

    private final DbxClientV2 client;

    public Dropbox(DbxClientV2 client) {
        this.client = client;
    }

    public List<String> files() throws DbxException {
        DbxUserFilesRequests files = filesRequest();
        // The empty path names the root folder; only its direct entries are returned, as
        // lower-cased paths.
        ListFolderResult folderResult = files.listFolder("");
        return folderResult.getEntries().stream()
                .map(Metadata::getPathLower)
                .collect(Collectors.toList());
    }

    public void delete(String path) throws DbxException {
        DbxUserFilesRequests files = filesRequest();
        DeleteResult deleteResult = files.deleteV2(path);
        System.out.printf("Removed %s - %s%n", path, deleteResult);
    }

    public void download(String path) throws DbxException, IOException {
        DbxUserFilesRequests files = filesRequest();
        // the dropbox path is written relative to the current directory
        try (OutputStream os = new FileOutputStream("." + path)) {
            FileMetadata result = files.downloadBuilder(path).download(os);
            System.out.printf("Downloaded %s - %s%n", path, result);
        }
    }

    private DbxUserFilesRequests filesRequest() {
        return client.files();
    }
}
