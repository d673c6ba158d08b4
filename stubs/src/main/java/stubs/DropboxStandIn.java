/*
 * Stand-in for Dropbox's API v2 (api.dropboxapi.com and content.dropboxapi.com): the routes the
 * project calls, over a local folder that stands for the Dropbox root. It accepts only the access
 * token it was started with.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import static stubs.Services.JSON;
import static stubs.Services.tag;

/**
 * Checks the bearer token, then reads the call's argument from the Dropbox-API-Arg header or else
 * from the JSON body, resolves its path against the root folder and dispatches on the route.
 * Errors come back as 409 with a tagged summary built by notFound and conflict. Shared links exist
 * only in the in-memory sharedPaths set, keyed by lower-cased path, so they are lost when the
 * process ends.
 */
class DropboxStandIn {
    private static final String JSON_TYPE = "application/json";
    private final File root;
    private final String token;
    private final Set<String> sharedPaths = ConcurrentHashMap.newKeySet();

    DropboxStandIn(File root, String token) {
        this.root = root;
        this.token = token;
    }

    void handle(HttpExchange ex, String route) throws IOException {
        if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            Services.send(ex, 401, JSON_TYPE, Services.error("invalid_access_token", tag("invalid_access_token")));
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String header = ex.getRequestHeaders().getFirst("Dropbox-API-Arg");
        JsonNode arg = header != null ? JSON.readTree(header) : body.length > 0 ? JSON.readTree(body) : JSON.nullNode();
        String path = arg.path("path").asText("");
        File file = resolve(path);
        switch (route) {
            case "/2/users/get_current_account":
                ok(ex, account());
                return;
            case "/2/files/list_folder": {
                if (!file.isDirectory()) {
                    notFound(ex, "path", "path");
                    return;
                }
                ArrayNode entries = JSON.createArrayNode();
                File[] children = file.listFiles();
                Arrays.sort(children, Comparator.comparing(File::getName));
                for (File child : children) {
                    entries.add(metadata(child));
                }
                ObjectNode result = JSON.createObjectNode();
                result.set("entries", entries);
                // Every entry comes in one page with a fixed cursor, and any recursive argument is
                // ignored, unlike Dropbox, which can list recursively and pages long results
                // through has_more.
                result.put("cursor", "0").put("has_more", false);
                ok(ex, result);
                return;
            }
            case "/2/files/get_metadata":
                if (!file.exists()) {
                    notFound(ex, "path", "path");
                } else {
                    ok(ex, metadata(file));
                }
                return;
            case "/2/files/delete_v2": {
                if (!file.exists()) {
                    notFound(ex, "path_lookup", "path_lookup");
                    return;
                }
                ObjectNode result = JSON.createObjectNode();
                result.set("metadata", metadata(file));
                Files.walk(file.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
                sharedPaths.remove(lower(file));
                ok(ex, result);
                return;
            }
            case "/2/files/create_folder_v2": {
                if (file.exists()) {
                    ObjectNode conflict = tag("conflict");
                    conflict.set("conflict", tag(file.isDirectory() ? "folder" : "file"));
                    conflict(ex, "path/conflict", conflict);
                    return;
                }
                file.mkdirs();
                ObjectNode result = JSON.createObjectNode();
                result.set("metadata", metadata(file));
                ok(ex, result);
                return;
            }
            case "/2/files/upload": {
                // Any mode other than add overwrites, and autorename is ignored, so an update
                // mode's rev is never compared, unlike Dropbox, which overwrites in update mode
                // only when that rev matches.
                String mode = arg.path("mode").isObject() ? arg.path("mode").path(".tag").asText() : arg.path("mode").asText("add");
                if (file.isFile() && "add".equals(mode) && !Arrays.equals(Files.readAllBytes(file.toPath()), body)) {
                    ObjectNode failed = tag("path");
                    ObjectNode reason = tag("conflict");
                    reason.set("conflict", tag("file"));
                    failed.set("reason", reason);
                    failed.put("upload_session_id", "");
                    Services.send(ex, 409, JSON_TYPE, Services.error("path/conflict/file", failed));
                    return;
                }
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), body);
                ok(ex, metadata(file));
                return;
            }
            case "/2/files/download": {
                if (!file.isFile()) {
                    notFound(ex, "path", "path");
                    return;
                }
                ex.getResponseHeaders().set("Dropbox-API-Result", JSON.writeValueAsString(metadata(file)));
                Services.send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                return;
            }
            case "/2/sharing/list_shared_links": {
                ArrayNode links = JSON.createArrayNode();
                if (file.exists() && sharedPaths.contains(lower(file))) {
                    links.add(link(file));
                }
                ObjectNode result = JSON.createObjectNode();
                result.set("links", links);
                result.put("has_more", false);
                ok(ex, result);
                return;
            }
            case "/2/sharing/create_shared_link_with_settings":
                if (!file.exists()) {
                    notFound(ex, "path", "path");
                } else if (!sharedPaths.add(lower(file))) {
                    conflict(ex, "shared_link_already_exists", tag("shared_link_already_exists"));
                } else {
                    ok(ex, link(file));
                }
                return;
            default:
                Services.send(ex, 404, "text/plain", ("Unknown API function: " + route).getBytes());
        }
    }

    /**
     * Dropbox paths ignore case: each part of the path is matched against the folder's entries.
     */
    private File resolve(String path) {
        File file = root;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            File next = new File(file, part);
            File[] siblings = file.listFiles((dir, name) -> name.equalsIgnoreCase(part));
            file = siblings != null && siblings.length > 0 ? siblings[0] : next;
        }
        return file;
    }

    private String display(File file) {
        return "/" + root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }

    private String lower(File file) {
        return display(file).toLowerCase();
    }

    private ObjectNode metadata(File file) throws IOException {
        ObjectNode meta = tag(file.isDirectory() ? "folder" : "file");
        meta.put("name", file.getName());
        meta.put("id", "id:" + HexFormat.of().formatHex(sha256(lower(file).getBytes())).substring(0, 22));
        meta.put("path_lower", lower(file));
        meta.put("path_display", display(file));
        if (file.isFile()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String modified = format.format(file.lastModified());
            // Both times are always the file's modification time, because any client_modified
            // argument to upload is ignored, unlike Dropbox, which keeps the value the client
            // sends.
            meta.put("client_modified", modified);
            meta.put("server_modified", modified);
            meta.put("rev", String.format("%015x", file.lastModified()));
            meta.put("size", file.length());
            meta.put("content_hash", contentHash(file));
        }
        return meta;
    }

    private ObjectNode link(File file) throws IOException {
        ObjectNode link = metadata(file);
        link.remove("path_display");
        link.remove("content_hash");
        String key = HexFormat.of().formatHex(sha256(lower(file).getBytes())).substring(0, 15);
        link.put("url", "https://www.dropbox.com/s/" + key + "/" + file.getName() + "?dl=0");
        ObjectNode permissions = JSON.createObjectNode();
        for (String name : new String[]{"can_revoke", "allow_download", "allow_comments", "can_allow_download"}) {
            permissions.put(name, true);
        }
        for (String name : new String[]{"can_disallow_download", "can_remove_expiry", "can_set_expiry", "team_restricts_comments"}) {
            permissions.put(name, false);
        }
        permissions.set("visibility_policies", JSON.createArrayNode());
        link.set("link_permissions", permissions);
        return link;
    }

    private ObjectNode account() {
        ObjectNode name = JSON.createObjectNode();
        // The same fixed account answers every token.
        name.put("given_name", "Stand").put("surname", "In").put("familiar_name", "Stand")
                .put("display_name", "Stand-in Account").put("abbreviated_name", "SI");
        ObjectNode account = JSON.createObjectNode();
        account.put("account_id", "dbid:" + "0".repeat(35));
        account.set("name", name);
        account.put("email", "standin@localhost").put("email_verified", true).put("disabled", false)
                .put("locale", "en").put("referral_link", "https://www.dropbox.com/referrals/standin")
                .put("is_paired", false);
        account.set("account_type", tag("basic"));
        account.set("root_info", tag("user").put("root_namespace_id", "1").put("home_namespace_id", "1"));
        return account;
    }

    /**
     * Dropbox's content hash: SHA-256 of each 4 MiB block, then SHA-256 of those digests joined.
     */
    static String contentHash(File file) throws IOException {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            MessageDigest overall = MessageDigest.getInstance("SHA-256");
            byte[] block;
            while ((block = in.readNBytes(4 * 1024 * 1024)).length > 0) {
                overall.update(MessageDigest.getInstance("SHA-256").digest(block));
            }
            return HexFormat.of().formatHex(overall.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void ok(HttpExchange ex, JsonNode result) throws IOException {
        Services.send(ex, 200, JSON_TYPE, JSON.writeValueAsBytes(result));
    }

    private void notFound(HttpExchange ex, String tagName, String summary) throws IOException {
        ObjectNode error = tag(tagName);
        error.set(tagName, tag("not_found"));
        conflict(ex, summary + "/not_found", error);
    }

    private void conflict(HttpExchange ex, String summary, ObjectNode error) throws IOException {
        Services.send(ex, 409, JSON_TYPE, Services.error(summary, error));
    }
}
