/*
 * Checks how RPAssistantTool builds a pack archive from a folder of named models and textures, and
 * how it prunes, skips or refuses builds. It also covers the single-pack join path and
 * DropBoxDigest with DropBoxSlave against the Dropbox service. Setup leaves one pack, solo, in the
 * plugin folder and boots the server. Most other tests build packs under rules directly through
 * the RPAssistantTool constructor, which takes the folder, the local-copy maximum and a token, and
 * then inspect the resulting latest.zip. The folder helpers come from RPAssistantTest, whose
 * plugin folder this class clears and reuses.
 */
package com.jalratra.rpassistant;

import com.jalratra.craftrpgcore.CraftItemModule;
import com.jalratra.rpassistant.Util.DropBoxDigest;
import com.jalratra.rpassistant.Util.DropBoxSlave;
import com.jalratra.rpassistant.Util.IOUtil;
import com.sun.net.httpserver.HttpsServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.BukkitServer;
import stubs.Services;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static com.jalratra.rpassistant.RPAssistantTest.deleteTree;
import static com.jalratra.rpassistant.RPAssistantTest.pack;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules a pack is built by, one pack sent at join, and Dropbox's content hash.
 */
class RulesTest {
    static final String TOKEN = RPAssistantTest.TOKEN;
    static final File RULES = new File("rules");
    static final List<String> output = new CopyOnWriteArrayList<>();
    static HttpsServer dropbox;
    static BukkitServer server;

    @BeforeAll
    static void start() throws Exception {
        // Clears what RPAssistantTest and earlier runs left, so only solo is configured.
        for (String name : new String[]{"plugins", "dropbox", "rules"}) {
            deleteTree(Path.of(name));
        }
        pack(RPAssistantTest.PACKS, "solo");
        // No maximum-local-copy setting and a single selection.
        Files.writeString(RPAssistantTest.PACKS.toPath().resolve("config.yml"), String.join("\n",
                "dropbox-access-token: " + TOKEN, "selection:", "  solo:", "    displayname: Solo", ""));
        dropbox = Services.start(new File("dropbox"), TOKEN, new File("drive"));
        server = new BukkitServer(output::add);
        server.start();
    }

    @AfterAll
    static void stop() {
        server.stop();
        dropbox.stop(0);
    }

    private static String entry(ZipFile zip, String name) throws Exception {
        // Reads one entry as text in the platform charset.
        return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes());
    }

    private static Set<String> entries(File zip) throws Exception {
        try (ZipFile file = new ZipFile(zip)) {
            // A sorted set, so comparisons ignore entry order.
            return file.stream().map(ZipEntry::getName).collect(Collectors.toCollection(TreeSet::new));
        }
    }

    @Test
    void withOnePackAJoiningPlayerGetsItAtOnceAndMayMove() {
        server.console("join Eve");
        // With one pack, the player receives it at join without any command.
        assertTrue(output.stream().anyMatch(l -> l.matches("\\[to Eve] resource pack: \\S+/solo\\.zip\\?dl=1 sha1 [0-9a-f]{40}")), output.toString());
        server.console("move Eve");
        assertTrue(output.contains("move of Eve allowed"));
    }

    @Test
    void fileNamesWithAnIdWithoutOneAndOverlaysAndDurabilityPredicates() throws Exception {
        RPAssistantTool tool = new RPAssistantTool(pack(RULES, "names"), 0, "undefined");
        File latest = new File(tool.getDataFolder(), "latest.zip");
        // Ids 1 and 2 get models under custom, and the helmet without an id gets one too. The
        // overlay is only a texture, each item gets one item model, and a pack.mcmeta is added.
        assertEquals(new TreeSet<>(List.of("assets/minecraft/models/custom/diamond_sword_1.json",
                "assets/minecraft/models/custom/diamond_sword_2.json",
                "assets/minecraft/models/custom/leather_helmet.json",
                "assets/minecraft/models/item/diamond_sword.json",
                "assets/minecraft/models/item/leather_helmet.json",
                "assets/minecraft/textures/custom/diamond_sword_1.png",
                "assets/minecraft/textures/custom/leather_helmet.png",
                "assets/minecraft/textures/custom/leather_helmet_overlay.png", "pack.mcmeta")), entries(latest));
        try (ZipFile zip = new ZipFile(latest)) {
            // Whitespace is removed so layout does not matter.
            String sword = entry(zip, "assets/minecraft/models/item/diamond_sword.json").replaceAll("\\s", "");
            // Id 1 gives an override with damaged 0 and damage 1.0/1562 (about 0.00064), written
            // in Java's double form so the text matches exactly.
            assertTrue(sword.contains("{\"predicate\":{\"damaged\":0,\"damage\":" + (1. / 1562) + "},\"model\":\"custom/diamond_sword_1\"}"), sword);
            // A final override with damaged 1 falls back to the plain item model.
            assertTrue(sword.contains("{\"predicate\":{\"damaged\":1,\"damage\":0.0},\"model\":\"item/diamond_sword\"}"), sword);
            String helmet = entry(zip, "assets/minecraft/models/item/leather_helmet.json").replaceAll("\\s", "");
            // The overlay becomes layer1 of the helmet's item model.
            assertTrue(helmet.startsWith("{\"parent\":\"item/generated\",\"textures\":{\"layer0\":\"custom/leather_helmet\",\"layer1\":\"custom/leather_helmet_overlay\"}"), helmet);
            assertTrue(entry(zip, "assets/minecraft/models/custom/diamond_sword_1.json").contains("\"layer0\": \"custom/diamond_sword_1\""));
            // A model file given in the pack is copied unchanged.
            assertEquals("{\"parent\": \"item/handheld\"}", entry(zip, "assets/minecraft/models/custom/diamond_sword_2.json"));
        }
        // currentHash is the SHA-1 of the built archive.
        assertArrayEquals(IOUtil.getSHA1HashFrom(latest), tool.currentHash);
    }

    @Test
    void customModelDataReplacesDurabilityPredicates() throws Exception {
        // A static flag; it is reset in the finally block so the other tests keep durability
        // predicates.
        CraftItemModule.USE_CUSTOM_MODEL_DATA = true;
        try {
            RPAssistantTool tool = new RPAssistantTool(pack(RULES, "modeldata"), 0, "undefined");
            try (ZipFile zip = new ZipFile(new File(tool.getDataFolder(), "latest.zip"))) {
                String sword = entry(zip, "assets/minecraft/models/item/diamond_sword.json").replaceAll("\\s", "");
                assertTrue(sword.contains("{\"predicate\":{\"custom_model_data\":1},\"model\":\"custom/diamond_sword_1\"}"), sword);
                String helmet = entry(zip, "assets/minecraft/models/item/leather_helmet.json");
                // The helmet, which has no id, must not get an override entry in this layout.
                assertTrue(!helmet.contains("overrides\": [\n    {"), helmet);
            }
        } finally {
            CraftItemModule.USE_CUSTOM_MODEL_DATA = false;
        }
    }

    @Test
    void namesOfNoItemAreCopiedAsTheyAreAndAWholeItemNameIsItsDefault() throws Exception {
        File folder = pack(RULES, "other");
        // glitter names no item and diamond_sword_glow has no numeric id, so both appear as plain
        // textures; iron_sword is a whole item name and gets both models.
        for (String name : new String[]{"glitter.png", "diamond_sword_glow.png", "iron_sword.png"}) {
            Files.writeString(folder.toPath().resolve("texture/" + name), name);
        }
        Set<String> entries = entries(new File(new RPAssistantTool(folder, 0, "undefined").getDataFolder(), "latest.zip"));
        // containsAll is used because the pack's sample files are also present.
        assertTrue(entries.containsAll(List.of("assets/minecraft/textures/custom/glitter.png",
                "assets/minecraft/textures/custom/diamond_sword_glow.png",
                "assets/minecraft/models/custom/iron_sword.json", "assets/minecraft/models/item/iron_sword.json")), entries.toString());
    }

    @Test
    void aFailedBuildIsNeitherUploadedNorMarked() throws Exception {
        File folder = pack(RULES, "broken");
        Files.writeString(folder.toPath().resolve("latest.zip"), "the pack built before");
        Files.writeString(folder.toPath().resolve("template.zip"), "not a zip");
        // A template.zip that is not a zip makes the build throw.
        assertThrows(RuntimeException.class, () -> new RPAssistantTool(folder, 0, TOKEN));
        // Neither the upload nor the marker may follow a failed build.
        assertTrue(!new File("dropbox/broken.zip").exists());
        assertTrue(!new File(folder, "DO_NOT_UPLOAD").exists());
    }

    @Test
    void localCopiesArePrunedToTheLargerOfTwoAndTheSetting() throws Exception {
        // A setting of 0 keeps 2 copies and a setting of 4 keeps 4, the larger of 2 and the
        // setting.
        for (int maximum : new int[]{0, 4}) {
            File folder = pack(RULES, "prune" + maximum);
            for (int day = 1; day <= 5; day++) {
                // Five old copies, whose names sort by their timestamps.
                Files.writeString(folder.toPath().resolve("resourcepack-2020-01-0" + day + "-10-00-00.zip"), "old");
            }
            new RPAssistantTool(folder, maximum, "undefined");
            List<String> copies = Arrays.stream(folder.list()).filter(n -> n.startsWith("resourcepack-")).sorted().collect(Collectors.toList());
            assertEquals(Math.max(2, maximum), copies.size(), copies.toString());
            // The newest old copy is second to last, so the last copy is the one just built and
            // the oldest copies were removed.
            assertEquals("resourcepack-2020-01-05-10-00-00.zip", copies.get(copies.size() - 2));
        }
    }

    @Test
    void doNotUploadSkipsTheRebuildAndTheUpload() throws Exception {
        File folder = pack(RULES, "kept");
        // An empty marker file is enough.
        Files.writeString(folder.toPath().resolve("DO_NOT_UPLOAD"), "");
        Files.writeString(folder.toPath().resolve("latest.zip"), "the pack built before");
        RPAssistantTool tool = new RPAssistantTool(folder, 0, TOKEN);
        assertTrue(Arrays.stream(folder.list()).noneMatch(n -> n.startsWith("resourcepack-")));
        // The hash comes from the existing latest.zip, not from a rebuild.
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest("the pack built before".getBytes()), tool.currentHash);
        assertTrue(!new File("dropbox/kept.zip").exists());
        Files.delete(folder.toPath().resolve("latest.zip"));
        // With the marker present but no latest.zip, construction fails.
        assertThrows(IllegalStateException.class, () -> new RPAssistantTool(folder, 0, TOKEN));
    }

    @Test
    void templateZipSuppliesThePackFilesAndABareTemplateFolderIsRefused() throws Exception {
        File folder = pack(RULES, "templated");
        // A template with its own pack.mcmeta and a lang file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "template.zip")))) {
            zip.putNextEntry(new ZipEntry("pack.mcmeta"));
            zip.write("{\"pack\": {\"pack_format\": 6}}".getBytes());
            zip.putNextEntry(new ZipEntry("assets/minecraft/lang/en_us.json"));
            zip.write("{}".getBytes());
        }
        new RPAssistantTool(folder, 0, "undefined");
        try (ZipFile zip = new ZipFile(new File(folder, "latest.zip"))) {
            // Template entries are copied verbatim, the template's pack.mcmeta included.
            assertEquals("{\"pack\": {\"pack_format\": 6}}", entry(zip, "pack.mcmeta"));
            assertEquals("{}", entry(zip, "assets/minecraft/lang/en_us.json"));
        }
        File bare = pack(RULES, "bare");
        Files.createDirectories(bare.toPath().resolve("template"));
        // A template folder, rather than a template.zip, is refused.
        assertThrows(UnsupportedOperationException.class, () -> new RPAssistantTool(bare, 0, "undefined"));
    }

    @Test
    void contentHashAndIsFileMatchingOnAnEqualAndAChangedFile() throws Exception {
        // 9 MiB plus 5 bytes: two full 4 MiB blocks and a 5-byte tail.
        byte[] data = new byte[9 * 1024 * 1024 + 5];
        new Random(7).nextBytes(data);
        DropBoxDigest digest = new DropBoxDigest();
        // 1000-byte pieces do not divide 4 MiB (4194304 = 4194 × 1000 + 304), so a piece straddles
        // each block boundary and update must split it.
        for (int offset = 0; offset < data.length; offset += 1000) {
            digest.update(data, offset, Math.min(1000, data.length - offset));
        }
        MessageDigest expected = MessageDigest.getInstance("SHA-256");
        // The reference value: the SHA-256 of each block's SHA-256, joined in order.
        for (int block = 0; block < data.length; block += 4 * 1024 * 1024) {
            expected.update(MessageDigest.getInstance("SHA-256").digest(Arrays.copyOfRange(data, block, Math.min(data.length, block + 4 * 1024 * 1024))));
        }
        assertArrayEquals(expected.digest(), digest.digest());

        Path file = Files.write(Path.of("data.bin"), data);
        DropBoxSlave slave = new DropBoxSlave(TOKEN);
        slave.upload(file.toFile(), "/data.bin");
        // True for a file whose bytes equal the uploaded ones.
        assertEquals(Optional.of(true), slave.isFileMatching(file.toFile(), "/data.bin"));
        // Changing one byte changes the content hash.
        data[0]++;
        Files.write(file, data);
        assertEquals(Optional.of(false), slave.isFileMatching(file.toFile(), "/data.bin"));
        // A missing remote file gives false, not an empty Optional.
        assertEquals(Optional.of(false), slave.isFileMatching(file.toFile(), "/missing.bin"));
    }
}
