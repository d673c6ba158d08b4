/*
 * Wraps a Dropbox client to upload, download, delete, share and compare files by path. Every
 * operation goes through dispatch, which connects lazily on first use and runs the action only if
 * a client exists. Results leave the lambdas through one-element arrays and come back as
 * Optionals, where empty means there was no client or the call failed. Dropbox and IO errors are
 * swallowed and printed only while the core reports debugging.
 */
package com.jalratra.rpassistant.Util;

import com.jalratra.AbstractRPGCore.AbstractCore;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.sharing.ListSharedLinksResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Optional;
import java.util.function.Consumer;

import org.bukkit.Bukkit;

public class DropBoxSlave {

    private String accessToken;
    private DbxClientV2 client = null;
    /**
     * Set on the first connection attempt whether or not it succeeds, so a failed connection is
     * never retried.
     */
    private boolean hasConnected = false;

    public DropBoxSlave(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Connects on the first call only and prints the token warning if that failed; while client is
     * null the action is skipped silently, so callers get no result rather than an exception.
     */
    private void dispatch(Consumer<DbxClientV2> ifClientExists){
        if(!hasConnected){
            client = connectDropBox();
            warnAboutDropbox();
        }
        if(client != null){
            ifClientExists.accept(client);
        }
    }

    /**
     * Uploads the local file's bytes to the Dropbox path filename; try-with-resources closes the
     * stream even if the upload throws.
     */
    public void upload(File file, String filename){
        dispatch(client -> {
            try(FileInputStream in = new FileInputStream(file)) {
                // Upload it!
                client.files().uploadBuilder(filename)
                        .uploadAndFinish(in);
            } catch (IOException | DbxException e) {
                if(AbstractCore.inst().isDebugging()){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Empty when there is no client or the comparison could not finish, false when Dropbox reports
     * the path as not found, otherwise the result of comparing the two hashes.
     */
    public Optional<Boolean> isFileMatching(File file, String filename){
        // null - Unknown | false - Missing or mismatch | true - Match
        Boolean [] matching = new Boolean[]{null};
        dispatch(client -> {
            // First check if the item exists
            try{
                client.files().getMetadata(filename);
            } catch (GetMetadataErrorException e) {
                // Only a not-found path ends the check early; other metadata errors fall through,
                // and if the second metadata call below also fails the result stays empty.
                if(e.errorValue.isPath() && e.errorValue.getPathValue().isNotFound()){
                    matching[0] = false;
                    return;
                }
            } catch (DbxException e) {
                if(AbstractCore.inst().isDebugging()){
                    e.printStackTrace();
                }
            }

            // Check if files are the same
            DropBoxDigest digest = new DropBoxDigest();
            try{
                // construct DBX algorithm
                try(InputStream in = new BufferedInputStream(new FileInputStream(file))){
                    // The local file is fed to the digest in chunks of up to 1024 bytes, passing
                    // only the read count so stale bytes from an earlier read are left out.
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    while( ( read = in.read( buffer ) ) != -1 ) {
                        digest.update(buffer, 0, read);
                    }
                }
            } catch (IOException e) {
                if(AbstractCore.inst().isDebugging()){
                    e.printStackTrace();
                }
            }

            try{
                // Dropbox returns the content hash as a hex string, parsed here into bytes for a
                // byte-by-byte comparison; the cast requires the path to name a file, not a
                // folder.
                String contentHash = ((FileMetadata)client.files().getMetadata(filename)).getContentHash();
                byte[] localHash = digest.digest();
                byte[] dropboxHash = HexFormat.of().parseHex(contentHash);
                // check what our evaluation is
                Bukkit.getServer().getConsoleSender().sendMessage("§7DBX-Hash-Old: " + Arrays.toString(localHash));
                Bukkit.getServer().getConsoleSender().sendMessage("§7DBX-Hash-Now: " + Arrays.toString(dropboxHash));
                matching[0] = Arrays.equals(localHash, dropboxHash);
            } catch (DbxException e) {
                if(AbstractCore.inst().isDebugging()){
                    e.printStackTrace();
                }
            }
        });
        return Optional.ofNullable(matching[0]);
    }

    /**
     * Creates or truncates the local file before the download starts, so a failed download can
     * leave it empty or partial.
     */
    public void download(File file, String filename){
        dispatch(client -> {
            try(FileOutputStream out = new FileOutputStream(file)) {
                // Download it!
                client.files().downloadBuilder(filename).download(out);
            } catch (IOException | DbxException e) {
                if(AbstractCore.inst().isDebugging()){
                    e.printStackTrace();
                }
            }
        });
    }

    public void delete(String filename){
        // Remove a potential old file
        dispatch(client -> {
            try {
                client.files().deleteV2(filename);
            } catch (DbxException e) {
                if(AbstractCore.inst().isDebugging()){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reuses the first existing shared link for the path and creates one only when none exists.
     */
    public Optional<String> share(String filename){
        // Share / Re-Share the file with the world
        String [] out = new String[]{null};
        dispatch(client -> {
            try {
                // Share the file with everyone
                ListSharedLinksResult previouslyShared = client.sharing().listSharedLinksBuilder()
                        .withPath(filename)
                        .start();
                if(previouslyShared.getLinks().isEmpty()){
                    out[0] = client.sharing()
                            .createSharedLinkWithSettings(filename)
                            .getUrl();
                } else {
                    out[0] = previouslyShared.getLinks()
                            .iterator()
                            .next()
                            .getUrl();
                }
                // Make it a direct download link
                out[0] = out[0].replace("?dl=0", "?dl=1");
            } catch (DbxException e) {
                if(AbstractCore.inst().isDebugging()){
                    e.printStackTrace();
                }
            }
        });
        return Optional.ofNullable(out[0]);
    }

    private void warnAboutDropbox(){
        if(client == null){
            Bukkit.getServer().getConsoleSender().sendMessage("§cYou require a DropBox Access Token for this plugin! Please register your access token!");
            Bukkit.getServer().getConsoleSender().sendMessage("§chttps://blogs.dropbox.com/developers/2014/05/generate-an-access-token-for-your-own-account/");
            Bukkit.getServer().getConsoleSender().sendMessage("§cFailure to connect to DropBox means that the resource-pack is not automatically generated");
        }
    }

    /**
     * Marks the attempt before connecting so even a thrown exception uses up the one try. A null
     * or "undefined" token falls back to the rpassist system property, and no client is made if
     * that is missing too. Fetching the account name checks the token, since any exception returns
     * null.
     */
    private DbxClientV2 connectDropBox() {
        hasConnected=true;
        try{
            // We may try to fetch the property
            if (accessToken == null || accessToken.equalsIgnoreCase("undefined")) {
                accessToken = System.getProperty("rpassist", "undefined");
                if (accessToken == null || accessToken.equalsIgnoreCase("undefined")) return null;
            }
            // Create Dropbox client
            DbxRequestConfig config = DbxRequestConfig.newBuilder("rpassist").build();
            DbxClientV2 client = new DbxClientV2(config, accessToken);
            Bukkit.getServer().getConsoleSender().sendMessage("§aConnected to DropBox Account " + client.users().getCurrentAccount().getName().getDisplayName());
            return client;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a new inner object that shares this instance's client and connection state.
     */
    public Unsafe unsafe(){
        return new Unsafe();
    }

    public class Unsafe{

        /**
         * Runs the same connect-then-run steps as dispatch for callers outside this class that
         * need the raw client.
         */
        public void __dispatch(Consumer<DbxClientV2> ifClientExists){
            if(!hasConnected){
                client = connectDropBox();
                warnAboutDropbox();
            }
            if(client != null){
                ifClientExists.accept(client);
            }
        }

    }

}
