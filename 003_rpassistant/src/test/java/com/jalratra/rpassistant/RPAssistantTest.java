/*
 * Starts the plugin once in BukkitServer with two packs, fancy and plain, and a Dropbox token that
 * the HTTPS services accept. It then checks what enabling produced and how the join flow behaves.
 * Console lines such as join, move, quit and "as <player> <command>" drive the server. Everything
 * the server prints is collected in output, which each test empties first and then searches. Each
 * test uses its own player name.
 */
package com.jalratra.rpassistant;

import com.sun.net.httpserver.HttpsServer;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.BukkitServer;
import stubs.Services;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.jalratra.rpassistant.Util.IOUtil;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The plugin started in the stand-in Bukkit server with two packs, against the Dropbox stand-in.
 */
class RPAssistantTest {
    static final String TOKEN = "dropbox-token";
    static final File PACKS = new File("plugins/RPAssistant");
    /**
     * A copy-on-write list, so lines can be added while a test streams over it.
     */
    static final List<String> output = new CopyOnWriteArrayList<>();
    static HttpsServer dropbox;
    static BukkitServer server;

    /**
     * Deletes children before their folders: in reverse sorted order, a folder's path comes after
     * everything inside it. A missing path is left alone.
     */
    static void deleteTree(Path path) throws Exception {
        if (Files.exists(path)) {
            try (Stream<Path> files = Files.walk(path)) {
                for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(file);
                }
            }
        }
    }

    /** A pack folder with sample models and textures. */
    static File pack(File parent, String name) throws Exception {
        File pack = new File(parent, name);
        Files.createDirectories(pack.toPath().resolve("model"));
        Files.createDirectories(pack.toPath().resolve("texture"));
        // The pack name goes into this texture so the two packs' archives differ.
        Files.writeString(pack.toPath().resolve("texture/diamond_sword_1.png"), name + " sword texture");
        // A helmet without an id plus its overlay; the sword texture carries id 1 and the model
        // carries id 2.
        Files.writeString(pack.toPath().resolve("texture/leather_helmet.png"), "helmet");
        Files.writeString(pack.toPath().resolve("texture/leather_helmet_overlay.png"), "overlay");
        Files.writeString(pack.toPath().resolve("model/diamond_sword_2.json"), "{\"parent\": \"item/handheld\"}");
        return pack;
    }

    @BeforeAll
    static void startServer() throws Exception {
        deleteTree(Path.of("plugins"));
        deleteTree(Path.of("dropbox"));
        pack(PACKS, "fancy");
        pack(PACKS, "plain");
        // Each selection entry gives a display name and a description written with ampersand
        // colour codes.
        Files.writeString(PACKS.toPath().resolve("config.yml"), String.join("\n",
                "maximum-local-copy: 2", "dropbox-access-token: " + TOKEN, "selection:",
                "  fancy:", "    displayname: '&6Fancy Pack'", "    description: ['&7Glittering swords']",
                "  plain:", "    displayname: '&fPlain Pack'", "    description: ['&7The basics']", ""));
        // Uploaded files are read from the dropbox folder given here.
        dropbox = Services.start(new File("dropbox"), TOKEN, new File("drive"));
        server = new BukkitServer(output::add);
        server.start();
    }

    @AfterAll
    static void stop() {
        server.stop();
        dropbox.stop(0);
    }

    @BeforeEach
    void clear() {
        output.clear();
    }

    @Test
    void enableBuildsUploadsAndSharesEachPack() throws Exception {
        for (String name : new String[]{"fancy", "plain"}) {
            // The archive uploaded under the pack's name must match the local latest.zip byte for
            // byte, and enabling must leave a DO_NOT_UPLOAD marker in the pack folder.
            File latest = new File(PACKS, name + "/latest.zip");
            assertArrayEquals(Files.readAllBytes(latest.toPath()), Files.readAllBytes(Path.of("dropbox", name + ".zip")));
            assertTrue(new File(PACKS, name + "/DO_NOT_UPLOAD").exists());
        }
    }

    @Test
    void aJoiningPlayerIsHeldAndShownEveryPack() {
        server.console("join Alex");
        // Only chat lines count: one per pack in config order, each with a click action that runs
        // the resource pack command.
        List<String> chat = output.stream().filter(line -> line.contains("chat: ")).collect(Collectors.toList());
        assertEquals(2, chat.size(), output.toString());
        assertTrue(chat.get(0).contains("\"value\":\"/rc resourcepack fancy\"") && chat.get(0).contains("Fancy Pack"));
        assertTrue(chat.get(1).contains("\"value\":\"/rc resourcepack plain\"") && chat.get(1).contains("The basics"));
        server.console("move Alex");
        // Until a pack is chosen, the player cannot move.
        assertTrue(output.contains("move of Alex cancelled"), output.toString());
    }

    @Test
    void theCommandSendsTheChosenPackAndFreesThePlayer() throws Exception {
        server.console("join Bea");
        server.console("as Bea rc resourcepack fancy");
        // Lower-case hex SHA-1 of the local archive, which must follow "sha1" in the sent pack
        // line.
        String sha1 = HexFormat.of().formatHex(IOUtil.getSHA1HashFrom(new File(PACKS, "fancy/latest.zip")));
        String pack = output.stream().filter(line -> line.contains("resource pack: ")).findFirst().orElseThrow();
        // The address must end in the pack's zip name followed by dl=1.
        assertTrue(pack.matches("\\[to Bea] resource pack: https://www\\.dropbox\\.com/s/\\w+/fancy\\.zip\\?dl=1 sha1 " + sha1), pack);
        server.console("move Bea");
        assertTrue(output.contains("move of Bea allowed"));
    }

    @Test
    void anUnknownPackIsReportedAndStillFreesThePlayer() {
        server.console("join Cid");
        server.console("as Cid rc resourcepack nope");
        // The reply lists the known pack names.
        assertTrue(output.contains("[to Cid] message: §cCould not discover resourcepack nope among [fancy, plain]"), output.toString());
        server.console("move Cid");
        assertTrue(output.contains("move of Cid allowed"));
    }

    @Test
    void quittingClearsTheHold() {
        server.console("join Dan");
        // The Player is fetched before quitting, while still online. The move event is then fired
        // directly, and the fact that it is not cancelled shows the hold was removed.
        Player dan = Bukkit.getServer().getOnlinePlayers().values().stream()
                .filter(p -> p.getName().equals("Dan")).findFirst().orElseThrow();
        server.console("quit Dan");
        PlayerMoveEvent move = new PlayerMoveEvent(dan);
        Bukkit.getServer().getPluginManager().callEvent(move);
        assertFalse(move.isCancelled());
    }
}
