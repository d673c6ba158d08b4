/*
 * Stores backups in Google Drive over plain HTTP calls, with Jackson parsing the JSON answers.
 * Every Drive call sends a bearer token from accessToken, which trades the stored refresh token
 * for a new access token when none is cached or the cached one is near expiry. request, open and
 * read wrap HttpURLConnection, and read turns a status of 400 or more into an IOException carrying
 * Google's answer. Paths here are Drive ids: a folder id for listing and for the upload's parent,
 * and a file id for delete and download. The refresh token comes from startDeviceAuthFlow, which
 * runs on its own thread and writes it to the config file.
 */
package com.example.autobackupmod.storage;

import com.example.autobackupmod.BackupConfig;
import com.example.autobackupmod.BackupMod;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Keeps backups in a Google Drive folder (googleDriveFolderId), signed in with the refresh token
 * that /backup auth google stores (googleDriveRefreshToken). Talks to Google's OAuth and Drive v3
 * endpoints over HttpURLConnection, as DiscordWebhook does.
 */
public class GoogleDriveProvider implements StorageProvider {
    /** The operator's own OAuth client (type "TV and Limited Input devices") replaces these. */
    private static final String CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
    private static final String CLIENT_SECRET = "YOUR_GOOGLE_CLIENT_SECRET";
    /**
     * The drive.file scope limits access to files that this client created or opened.
     */
    private static final String SCOPE = "https://www.googleapis.com/auth/drive.file";
    private static final String OAUTH = "https://oauth2.googleapis.com";
    private static final String DRIVE = "https://www.googleapis.com/drive/v3/files";
    private static final String UPLOAD = "https://www.googleapis.com/upload/drive/v3/files?uploadType=multipart";
    /**
     * One mapper, shared by every instance and by the static sign-in thread.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final BackupConfig config;
    /**
     * Cached together with accessTokenExpiry; both are changed only inside the synchronized
     * accessToken.
     */
    private String accessToken;
    private long accessTokenExpiry;

    public GoogleDriveProvider(BackupConfig config) {
        this.config = config;
    }

    @Override
    public void initialize() throws IOException {
        if (config.getGoogleDriveRefreshToken() == null || config.getGoogleDriveRefreshToken().trim().isEmpty()) {
            throw new IOException("Google Drive is not authorized yet: use /backup auth google");
        }
        // Fetching a token up front makes a revoked or wrong refresh token fail at start-up.
        accessToken();
    }

    @Override
    public String getDisplayName() {
        return "Google Drive";
    }

    /**
     * The access token, refreshed from the refresh token a minute before it runs out.
     */
    private synchronized String accessToken() throws IOException {
        // Synchronized so that concurrent callers refresh once and read a token and expiry that
        // belong together.
        if (accessToken == null || System.currentTimeMillis() > accessTokenExpiry) {
            JsonNode token = MAPPER.readTree(request("POST", OAUTH + "/token", "application/x-www-form-urlencoded",
                    form("client_id", CLIENT_ID, "client_secret", CLIENT_SECRET,
                            "refresh_token", config.getGoogleDriveRefreshToken(), "grant_type", "refresh_token"), null));
            accessToken = token.path("access_token").asText();
            // The expiry is moved a minute earlier: expires_in 3600 gives now + 3540000 ms, and a
            // missing expires_in counts as 3600.
            accessTokenExpiry = System.currentTimeMillis() + (token.path("expires_in").asLong(3600) - 60) * 1000;
        }
        return accessToken;
    }

    /**
     * The remote path is "<folder id>/<file name>": the file is created in that folder.
     */
    @Override
    public void upload(File file, String remotePath) throws IOException {
        int slash = remotePath.lastIndexOf('/');
        ObjectNode metadata = MAPPER.createObjectNode();
        metadata.put("name", remotePath.substring(slash + 1));
        metadata.putArray("parents").add(remotePath.substring(0, slash));
        // The boundary must not occur inside the body, and a time-based suffix makes that
        // unlikely.
        String boundary = "autobackupmod" + System.nanoTime();
        // The multipart/related body is a JSON part with the name and parent folder, followed by a
        // part holding the zip bytes. For example, "abc/world_1.zip" gives name "world_1.zip" and
        // parents ["abc"].
        byte[] head = ("--" + boundary + "\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n"
                + MAPPER.writeValueAsString(metadata) + "\r\n--" + boundary
                + "\r\nContent-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = open("POST", UPLOAD, "multipart/related; boundary=" + boundary);
        // The exact length is head + file + tail, which lets the connection stream the file
        // instead of holding it in memory.
        conn.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
        try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
            out.write(head);
            in.transferTo(out);
            out.write(tail);
        }
        // Checks the status and drains the response; the created file's metadata is not used.
        read(conn, null);
    }

    @Override
    public List<BackupInfo> listBackups(String folder) throws IOException {
        // The query matches files directly inside the folder id that aren't in the trash; the id
        // goes between the single quotes as given.
        String query = "'" + folder + "' in parents and trashed = false";
        // A single request asks for up to 1000 files, with only the id, name, size and createdTime
        // fields.
        JsonNode result = MAPPER.readTree(request("GET", DRIVE + "?pageSize=1000&fields="
                + URLEncoder.encode("files(id,name,size,createdTime)", StandardCharsets.UTF_8)
                + "&q=" + URLEncoder.encode(query, StandardCharsets.UTF_8), null, null, accessToken()));
        List<BackupInfo> backups = new ArrayList<>();
        for (JsonNode file : result.path("files")) {
            String name = file.path("name").asText();
            if (name.endsWith(".zip")) {
                // The Drive file id becomes the path, and createdTime, an RFC 3339 instant, is the
                // fallback date.
                backups.add(new BackupInfo(name, file.path("id").asText(), file.path("size").asLong(),
                        Instant.parse(file.path("createdTime").asText()).toEpochMilli()));
            }
        }
        backups.sort(BackupInfo.NEWEST_FIRST);
        return backups;
    }

    @Override
    public void delete(String path) throws IOException {
        request("DELETE", DRIVE + "/" + path, null, null, accessToken());
    }

    /**
     * A Drive folder is named by its id, which only Drive gives out, so the folder can't be made
     * here: this checks that it exists.
     */
    @Override
    public void createDirectoryIfNotExists(String path) throws IOException {
        // read throws for a status of 400 or more, such as for a folder id Drive doesn't know, so
        // a normal return means the folder is reachable.
        request("GET", DRIVE + "/" + path + "?fields=id,name,mimeType", null, null, accessToken());
    }

    @Override
    public void download(String path, File target) throws IOException {
        // A null content type sends the GET without a request body; alt=media asks for the file's
        // bytes rather than its metadata.
        HttpURLConnection conn = open("GET", DRIVE + "/" + path + "?alt=media", null);
        try (OutputStream out = new FileOutputStream(target)) {
            read(conn, out);
        }
    }

    /**
     * Signs in with Google's device flow off the command thread: shows the verification URL and
     * code, polls until the user has allowed access, then stores the refresh token in the config
     * file. Every outcome is reported through feedback.
     */
    public static void startDeviceAuthFlow(BackupConfig config, Consumer<net.minecraft.class_2561> feedback, File configFile) {
        // A daemon thread keeps the polling off the command thread and lets the JVM exit while a
        // sign-in is still waiting.
        Thread thread = new Thread(() -> {
            try {
                JsonNode code = MAPPER.readTree(request("POST", OAUTH + "/device/code", "application/x-www-form-urlencoded",
                        form("client_id", CLIENT_ID, "scope", SCOPE), null));
                feedback.accept(BackupMod.tr("autobackupmod.auth.google.code",
                        code.path("verification_url").asText(), code.path("user_code").asText()));
                // Google's answer sets how often to poll and how long the code lives; 5 seconds
                // and 1800 seconds are used when it omits them.
                long interval = code.path("interval").asLong(5);
                long deadline = System.currentTimeMillis() + code.path("expires_in").asLong(1800) * 1000;
                while (System.currentTimeMillis() < deadline) {
                    Thread.sleep(interval * 1000);
                    // The four-argument open with a null bearer is used because no access token
                    // exists yet.
                    HttpURLConnection conn = open("POST", OAUTH + "/token", "application/x-www-form-urlencoded", null);
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(form("client_id", CLIENT_ID, "client_secret", CLIENT_SECRET,
                                "device_code", code.path("device_code").asText(),
                                "grant_type", "urn:ietf:params:oauth:grant-type:device_code"));
                    }
                    // A sign-in that is pending or told to slow down comes back with an error
                    // status, so in that case the JSON body is read from the error stream.
                    InputStream body = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
                    JsonNode token = MAPPER.readTree(body.readAllBytes());
                    // asText("") turns a missing error field into "", which marks success.
                    String error = token.path("error").asText("");
                    if (error.equals("authorization_pending")) {
                        continue;
                    } else if (error.equals("slow_down")) {
                        // Each slow_down asks for longer waits, so it adds five seconds to the
                        // interval.
                        interval += 5;
                        continue;
                    } else if (!error.isEmpty()) {
                        throw new IOException(error);
                    }
                    // Only the refresh token is kept; accessToken later trades it for an access
                    // token.
                    config.setGoogleDriveRefreshToken(token.path("refresh_token").asText());
                    config.saveConfig(configFile);
                    feedback.accept(BackupMod.tr("autobackupmod.auth.google.success"));
                    return;
                }
                // The loop ends without a token once the code's lifetime has passed.
                throw new IOException("expired_token");
            } catch (Exception e) {
                // Any failure, including a Google error code thrown above, reaches the user
                // through feedback.
                feedback.accept(BackupMod.tr("autobackupmod.auth.google.failed", e.getMessage()));
            }
        }, "AutoBackup-GoogleAuth");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Takes alternating names and values and URL-encodes only the values: form("scope", "a b",
     * "x", "1") gives "scope=a+b&x=1".
     */
    private static byte[] form(String... pairs) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        return form.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The instance form adds the current access token, refreshing it first when needed.
     */
    private HttpURLConnection open(String method, String url, String contentType) throws IOException {
        return open(method, url, contentType, accessToken());
    }

    /**
     * Allows ten seconds to connect and sixty to read; a content type also enables a request body.
     */
    private static HttpURLConnection open(String method, String url, String contentType, String bearer) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(60000);
        if (contentType != null) {
            conn.setRequestProperty("Content-Type", contentType);
            conn.setDoOutput(true);
        }
        if (bearer != null) {
            conn.setRequestProperty("Authorization", "Bearer " + bearer);
        }
        return conn;
    }

    private static byte[] request(String method, String url, String contentType, byte[] body, String bearer) throws IOException {
        HttpURLConnection conn = open(method, url, contentType, bearer);
        if (body != null) {
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        // The whole response is buffered in memory, which suits the small JSON answers request is
        // used for.
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        read(conn, response);
        return response.toByteArray();
    }

    /**
     * Copies the response body to out, or throws with Google's error when the status is 400 or more.
     */
    private static void read(HttpURLConnection conn, OutputStream out) throws IOException {
        int status = conn.getResponseCode();
        if (status >= 400) {
            // getErrorStream can be null when the answer has no body, and the message then ends
            // after the status.
            InputStream error = conn.getErrorStream();
            throw new IOException("Google returned " + status + ": "
                    + (error == null ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8)));
        }
        // The stream is opened and closed even when out is null; the body is then left unread.
        try (InputStream in = conn.getInputStream()) {
            if (out != null) {
                in.transferTo(out);
            }
        }
    }
}
