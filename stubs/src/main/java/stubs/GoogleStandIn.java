/*
 * Stand-in for Google's sign-in (oauth2.googleapis.com: the device flow and refresh tokens; a
 * sign-in service, so a plain stand-in that approves every device code on its second poll) and for
 * Drive v3 (www.googleapis.com) over a local folder. A Drive id is the item's path under that
 * folder with '~' between its parts ("backups" for the folder backups/); "root" is the folder
 * itself. Drive answers only access tokens that this stand-in issued.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.Services.JSON;

/**
 * Keeps issued device codes, refresh tokens and access tokens in in-memory sets, so all of them
 * are forgotten when the process ends. handleOAuth answers /device/code and the two token grants.
 * handleDrive checks the bearer against accessTokens, then routes uploads, listing, and the get,
 * media download and delete calls by id through file.
 */
class GoogleStandIn {
    private static final String JSON_TYPE = "application/json; charset=UTF-8";
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private final File root;
    private final Set<String> polledDeviceCodes = ConcurrentHashMap.newKeySet();
    private final Set<String> deviceCodes = ConcurrentHashMap.newKeySet();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

    GoogleStandIn(File root) {
        this.root = root;
    }

    void handleOAuth(HttpExchange ex, String path) throws IOException {
        Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        ObjectNode answer = JSON.createObjectNode();
        if (path.equals("/device/code")) {
            String deviceCode = "AH-" + UUID.randomUUID();
            deviceCodes.add(deviceCode);
            String user = UUID.randomUUID().toString().replaceAll("[^a-z]", "").toUpperCase() + "WXYZWXYZ";
            answer.put("device_code", deviceCode).put("user_code", user.substring(0, 4) + "-" + user.substring(4, 8))
                    .put("verification_url", "https://www.google.com/device").put("expires_in", 1800).put("interval", 1);
            System.out.println("Google sign-in: device code issued for user code " + answer.path("user_code").asText());
            ok(ex, answer);
            return;
        }
        String grant = form.getOrDefault("grant_type", "");
        if (path.equals("/token") && grant.equals("urn:ietf:params:oauth:grant-type:device_code")
                && deviceCodes.contains(form.get("device_code"))) {
            if (polledDeviceCodes.add(form.get("device_code"))) {
                oauthError(ex, 428, "authorization_pending");
                return;
            }
            deviceCodes.remove(form.get("device_code"));
            String refresh = "1//" + UUID.randomUUID();
            refreshTokens.add(refresh);
            answer.put("refresh_token", refresh);
        } else if (path.equals("/token") && grant.equals("refresh_token")) {
            if (!refreshTokens.contains(form.get("refresh_token"))) {
                oauthError(ex, 400, "invalid_grant");
                return;
            }
        } else {
            oauthError(ex, 400, path.equals("/token") ? "invalid_grant" : "invalid_request");
            return;
        }
        String access = "ya29." + UUID.randomUUID();
        accessTokens.add(access);
        // The token never expires despite expires_in, and the scope asked for is ignored in favour
        // of this fixed one, unlike Google, which rejects an access token after its lifetime.
        answer.put("access_token", access).put("expires_in", 3599).put("token_type", "Bearer")
                .put("scope", "https://www.googleapis.com/auth/drive.file");
        ok(ex, answer);
    }

    void handleDrive(HttpExchange ex, String path) throws IOException {
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (!auth.startsWith("Bearer ") || !accessTokens.contains(auth.substring(7))) {
            driveError(ex, 401, "Request had invalid authentication credentials.");
            return;
        }
        Map<String, String> query = form(String.valueOf(ex.getRequestURI().getRawQuery()));
        String method = ex.getRequestMethod();
        if (path.equals("/upload/drive/v3/files") && method.equals("POST")) {
            upload(ex);
        } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
            // Only the first "'id' in parents" clause of q is honoured; other clauses, fields and
            // paging are ignored, unlike Drive.
            Matcher parent = Pattern.compile("'([^']+)' in parents").matcher(query.getOrDefault("q", ""));
            File folder = parent.find() ? file(parent.group(1)) : root;
            ArrayNode files = JSON.createArrayNode();
            File[] children = folder.listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File child : children) {
                    files.add(metadata(child));
                }
            }
            ObjectNode answer = JSON.createObjectNode();
            answer.set("files", files);
            ok(ex, answer);
        } else if (path.startsWith("/drive/v3/files/")) {
            File file = file(path.substring("/drive/v3/files/".length()));
            if (!file.exists()) {
                driveError(ex, 404, "File not found: " + path.substring(path.lastIndexOf('/') + 1) + ".");
            } else if (method.equals("DELETE")) {
                // Files.delete removes only files and empty folders, unlike Drive, which also
                // deletes a folder's contents.
                Files.delete(file.toPath());
                Services.send(ex, 204, JSON_TYPE, new byte[0]);
            } else if ("media".equals(query.get("alt"))) {
                Services.send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                ok(ex, metadata(file));
            }
        } else {
            driveError(ex, 404, "Not Found");
        }
    }

    /**
     * A multipart/related upload: the JSON metadata part names the file and its parent folder, the
     * next part is the content.
     */
    private void upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        String[] parts = text.split(Pattern.quote(delimiter));
        if (parts.length < 4) {
            driveError(ex, 400, "Expected a metadata part and a media part");
            return;
        }
        JsonNode metadata = JSON.readTree(parts[1].substring(parts[1].indexOf("\r\n\r\n") + 4).trim());
        String media = parts[2].substring(parts[2].indexOf("\r\n\r\n") + 4, parts[2].length() - 2);
        File folder = file(metadata.path("parents").path(0).asText("root"));
        if (!folder.isDirectory()) {
            driveError(ex, 404, "File not found: " + metadata.path("parents").path(0).asText() + ".");
            return;
        }
        // An upload whose name is already in the folder replaces that file, unlike Drive, which
        // creates a second file with its own id.
        File file = new File(folder, metadata.path("name").asText());
        Files.write(file.toPath(), media.getBytes(StandardCharsets.ISO_8859_1));
        ok(ex, metadata(file));
    }

    private File file(String id) {
        return id.equals("root") ? root : new File(root, id.replace('~', File.separatorChar));
    }

    private ObjectNode metadata(File file) {
        ObjectNode meta = JSON.createObjectNode();
        meta.put("kind", "drive#file");
        meta.put("id", root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '~'));
        meta.put("name", file.getName());
        // Every file reports application/zip, whatever mimeType its upload named.
        meta.put("mimeType", file.isDirectory() ? FOLDER : "application/zip");
        if (file.isFile()) {
            meta.put("size", String.valueOf(file.length()));
        }
        meta.put("createdTime", Instant.ofEpochMilli(file.lastModified()).toString());
        return meta;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void ok(HttpExchange ex, JsonNode answer) throws IOException {
        Services.send(ex, 200, JSON_TYPE, JSON.writeValueAsBytes(answer));
    }

    private static void oauthError(HttpExchange ex, int status, String error) throws IOException {
        Services.send(ex, status, JSON_TYPE, JSON.writeValueAsBytes(JSON.createObjectNode().put("error", error)));
    }

    private static void driveError(HttpExchange ex, int status, String message) throws IOException {
        ObjectNode error = JSON.createObjectNode();
        error.putObject("error").put("code", status).put("message", message);
        Services.send(ex, status, JSON_TYPE, JSON.writeValueAsBytes(error));
    }
}
