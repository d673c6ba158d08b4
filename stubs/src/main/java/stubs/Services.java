/*
 * Stand-in for the web services this program calls and that can't be reached here: Dropbox,
 * Google (sign-in and Drive) and Discord. One HTTPS server on 127.0.0.1:443 with a self-signed
 * certificate for the services' host names; it routes each request by its Host header and does
 * the real work over local folders. Clients reach it through -Djdk.net.hosts.file=stubs/hosts and
 * -Djavax.net.ssl.trustStore=stubs/truststore.p12.
 */
package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Services {
    static final ObjectMapper JSON = new ObjectMapper();
    private static final char[] PASSWORD = "changeit".toCharArray();

    /**
     * Usage: stubs.Services <dropbox folder> <dropbox access token> [<drive folder>]
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: stubs.Services <dropbox folder> <dropbox access token> [<drive folder>]");
            System.exit(1);
        }
        File dropbox = new File(args[0]);
        File drive = args.length > 2 ? new File(args[2]) : new File(dropbox.getAbsoluteFile().getParentFile(), "drive");
        start(dropbox, args[1], drive);
        System.out.println("Stand-in services on https://127.0.0.1:443, Dropbox over " + dropbox.getAbsolutePath()
                + ", Google Drive over " + drive.getAbsolutePath() + " (a folder's id is its name there)");
    }

    public static HttpsServer start(File dropboxRoot, String dropboxToken, File driveRoot) throws Exception {
        dropboxRoot.mkdirs();
        driveRoot.mkdirs();
        DropboxStandIn dropbox = new DropboxStandIn(dropboxRoot, dropboxToken);
        GoogleStandIn google = new GoogleStandIn(driveRoot);
        DiscordStandIn discord = new DiscordStandIn();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Services.class.getResourceAsStream("/standin.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            try (ex) {
                String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
                String path = ex.getRequestURI().getPath();
                if (host.endsWith("dropboxapi.com")) {
                    dropbox.handle(ex, path);
                } else if (host.equals("oauth2.googleapis.com")) {
                    google.handleOAuth(ex, path);
                } else if (host.equals("www.googleapis.com")) {
                    google.handleDrive(ex, path);
                } else if (host.equals("discord.com")) {
                    discord.handle(ex, path);
                } else {
                    // A host outside these four routes gets a 404 with a Dropbox-style error body,
                    // whichever service the client meant to reach.
                    send(ex, 404, "application/json", error("not_found", JSON.createObjectNode()));
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    static byte[] error(String summary, ObjectNode error) throws IOException {
        ObjectNode body = JSON.createObjectNode();
        body.put("error_summary", summary + "/");
        body.set("error", error);
        return JSON.writeValueAsBytes(body);
    }

    static ObjectNode tag(String tag) {
        return JSON.createObjectNode().put(".tag", tag);
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
