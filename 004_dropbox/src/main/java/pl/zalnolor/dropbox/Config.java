/*
 * Holds the parsed settings and, on request, wires an authenticated Dropbox client into the action
 * chosen by the operation.
 */
package pl.zalnolor.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

public class Config {

    public static final String APP_NAME = "example-backuper";
    private final String accessToken;
    private final Operation operation;
    private final FileDesc fileDesc;

    public Config(String accessToken, Operation operation, FileDesc fileDesc) {
        this.accessToken = accessToken;
        this.operation = operation;
        this.fileDesc = fileDesc;
    }

    public Action getAction() {
        // Each call builds a fresh client from the token; App calls this once per run.
        DbxRequestConfig config = new DbxRequestConfig(APP_NAME);
        DbxClientV2 client = new DbxClientV2(config, accessToken);
        Dropbox dropbox = new Dropbox(client);
        return operation.instantiate(dropbox);
    }

    public FileDesc getFileDesc() {
        return fileDesc;
    }
}
