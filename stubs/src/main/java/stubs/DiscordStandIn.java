/*
 * Stand-in for Discord's webhooks (discord.com): takes each message posted to
 * /api/webhooks/<id>/<token>, prints it and answers 204 as Discord does.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static stubs.Services.JSON;

public class DiscordStandIn {
    /** Every message received, oldest first. */
    public static final List<JsonNode> RECEIVED = new CopyOnWriteArrayList<>();

    void handle(HttpExchange ex, String path) throws IOException {
        // Any id and token pass here; Discord checks both.
        if (!ex.getRequestMethod().equals("POST") || !path.matches("/api/webhooks/[^/]+/[^/]+")) {
            Services.send(ex, 404, "application/json", "{\"message\": \"404: Not Found\", \"code\": 0}".getBytes());
            return;
        }
        JsonNode message = JSON.readTree(ex.getRequestBody().readAllBytes());
        RECEIVED.add(message);
        System.out.println("Discord webhook " + path + ": " + JSON.writerWithDefaultPrettyPrinter().writeValueAsString(message));
        Services.send(ex, 204, "application/json", new byte[0]);
    }
}
