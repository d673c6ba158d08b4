/*
 * Runs the /backup commands through FabricServer in this JVM's working folder, with two small
 * worlds and local storage. It checks the chat messages the commands send and the files they
 * leave. The tests run in a fixed order and share state: the backups made by the first test are
 * listed, restored and counted by later ones, and several tests read and write the same config
 * file. Messages are collected by run and searched by await, since several commands answer from
 * other threads.
 */
package com.example.autobackupmod;

import com.example.autobackupmod.config.ModMenuIntegration;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ClothConfigScreen;
import net.minecraft.class_2168;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.FabricServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * The /backup commands, run through the stand-in Fabric server in this JVM's folder, with local
 * storage.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BackupModTest {
    /**
     * Relative to the working folder; startServer writes it, and the reload and config screen
     * tests read it back.
     */
    static final File CONFIG = new File("config/autobackupmod/backup_config.json");
    /**
     * Copy-on-write because messages arrive from command threads while await iterates over the
     * list.
     */
    static final List<String> messages = new CopyOnWriteArrayList<>();
    static FabricServer host;

    /** A fresh server folder with two worlds, and the mod started on local storage. */
    @BeforeAll
    static void startServer() throws Exception {
        // Removing folders left by earlier runs gives each run the same start, with no old backups
        // or config.
        for (String name : new String[]{"config", "backups", "world", "world_nether"}) {
            deleteTree(Path.of(name));
        }
        Files.createDirectories(Path.of("world/region"));
        Files.writeString(Path.of("world/level.dat"), "overworld");
        Files.writeString(Path.of("world/region/r.0.0.mca"), "region");
        Files.createDirectories(Path.of("world_nether"));
        Files.writeString(Path.of("world_nether/level.dat"), "nether");
        BackupConfig config = new BackupConfig();
        config.storageType = "local";
        config.language = "en_us";
        // With three kept backups and two worlds, the second backup now must prune one.
        config.maxBackupsToKeep = 3;
        config.worldFolders = new String[]{"world", "world_nether"};
        config.backupOnServerStop = false;
        config.saveConfig(CONFIG);
        host = new FabricServer();
        host.start();
    }

    static void deleteTree(Path path) throws Exception {
        if (Files.exists(path)) {
            try (Stream<Path> files = Files.walk(path)) {
                // Reverse path order deletes files before the folders that hold them.
                for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(file);
                }
            }
        }
    }

    @BeforeEach
    void clearMessages() {
        messages.clear();
    }

    static void run(String command) {
        // The "§." pattern strips each formatting code, so "§aDone" is recorded as "Done".
        host.run(command, new class_2168(4, null, null, text -> messages.add(text.getString().replaceAll("§.", ""))));
    }

    /** Waits for the message that an asynchronous command sends. */
    static String await(String fragment) throws InterruptedException {
        Predicate<String> match = m -> m.contains(fragment);
        // 200 tries, 50 ms apart, give a command up to about ten seconds to answer.
        for (int i = 0; i < 200; i++) {
            for (String message : messages) {
                if (match.test(message)) {
                    return message;
                }
            }
            Thread.sleep(50);
        }
        // fail always throws; returning it lets the method end without another statement.
        return fail("No message with '" + fragment + "' in " + messages);
    }

    static List<String> backups() {
        // Sorting by name puts "world_<millis>.zip" before "world_nether_<millis>.zip", since a
        // digit sorts before 'n'.
        return Arrays.stream(new File("backups").list()).sorted().collect(Collectors.toList());
    }

    @Test
    @Order(1)
    void nowZipsEachWorldAndPrunesTheOldest() throws Exception {
        run("backup now");
        await("Backup complete! 2 worlds");
        List<String> first = backups();
        assertEquals(2, first.size());
        try (ZipFile zip = new ZipFile(new File("backups", first.get(0)))) {
            assertTrue(first.get(0).matches("world_\\d+\\.zip"), first.get(0));
            assertTrue(zip.getEntry("level.dat") != null && zip.getEntry("region/r.0.0.mca") != null);
        }
        assertFalse(new File(first.get(0)).exists(), "the local zip is deleted after the upload");
        messages.clear();
        // A few milliseconds' pause keeps the second run's timestamps, and so its file names,
        // apart from the first's.
        Thread.sleep(5);
        run("backup now");
        await("Backup complete!");
        List<String> second = backups();
        // Two old and two new backups make four, and maxBackupsToKeep 3 leaves three.
        assertEquals(3, second.size());
        assertFalse(second.contains(first.get(0)), "the oldest backup is pruned first");
        assertTrue(second.contains(first.get(1)));
    }

    @Test
    @Order(2)
    void listShowsTheNewestFirst() throws Exception {
        run("backup list");
        await("=== Backups (newest first) ===");
        List<String> names = backups();
        // Comparing only the digits, the millisecond stamp, finds the newest file; stamps of equal
        // length compare correctly as strings.
        String newest = names.stream().max(Comparator.comparing(n -> n.replaceAll("\\D", ""))).orElseThrow();
        assertTrue(await("1. ").contains(newest), messages.toString());
        await("3. ");
    }

    @Test
    @Order(3)
    void restoreThenConfirmPutsTheBackupBackIntoItsWorld() throws Exception {
        // Changes made after the backup that the restore must undo: a modified file and a new one.
        Files.writeString(Path.of("world/level.dat"), "changed");
        Files.writeString(Path.of("world/new.txt"), "made after the backup");
        run("backup list");
        String line = await("world_1");
        // A list line starts with the backup's number, so "2. world_..." gives "2".
        run("backup restore " + line.substring(0, line.indexOf('.')));
        await("Type /backup confirm");
        run("backup confirm");
        await("Restore complete.");
        assertEquals("overworld", Files.readString(Path.of("world/level.dat")));
        assertEquals("region", Files.readString(Path.of("world/region/r.0.0.mca")));
        // The new file is gone because the world folder is emptied before the zip is unpacked.
        assertFalse(Files.exists(Path.of("world/new.txt")));
        messages.clear();
        // The confirm above cleared the choice, so a second confirm finds nothing pending.
        run("backup confirm");
        await("No restore is pending.");
    }

    @Test
    @Order(4)
    void restoreRejectsAWrongNumberAndCancelClearsTheChoice() throws Exception {
        run("backup restore 99");
        await("Invalid backup number.");
        run("backup restore 0");
        // 0 is rejected by the command's integer argument, with the parser's own message, before
        // the mod's code runs.
        await("Integer must not be less than 1, found 0");
        run("backup cancel");
        await("There is no restore to cancel.");
        run("backup restore 1");
        await("Type /backup confirm");
        run("backup cancel");
        await("Restore cancelled.");
        run("backup confirm");
        await("No restore is pending.");
    }

    @Test
    @Order(5)
    void statusAndHelpPrintTheirLines() throws Exception {
        run("backup status");
        await("Connected to storage.");
        await("Storage: Local (");
        await("Backup on server stop: no");
        messages.clear();
        run("backup help");
        // Checked without await, so help must send all ten lines before run returns.
        assertEquals(10, messages.size(), messages.toString());
        assertTrue(messages.get(9).contains("/backup help"));
    }

    @Test
    @Order(6)
    void onlyOperatorsMayBackUp() throws Exception {
        // The same message handler as run, but with 0 in place of 4; the command then isn't found
        // at all.
        host.run("backup now", new class_2168(0, new net.minecraft.class_1297(), null, text -> messages.add(text.getString().replaceAll("§.", ""))));
        await("Unknown or incomplete command");
        run("backup auth google");
        // With storageType local, the Google sign-in command refuses to start.
        await("only works with storageType 'googledrive'");
    }

    @Test
    @Order(7)
    void reloadAppliesTheChangedConfigFile() throws Exception {
        BackupConfig config = BackupConfig.loadConfig(CONFIG);
        // Switching the language shows through reload as German messages.
        config.language = "de_de";
        config.saveConfig(CONFIG);
        run("backup reload");
        await("Konfiguration neu geladen.");
        run("backup cancel");
        await("Es gibt keine Wiederherstellung zum Abbrechen.");
    }

    @Test
    @Order(8)
    void configScreenSavesAChangedSettingToTheFile() {
        ClothConfigScreen screen = (ClothConfigScreen) new ModMenuIntegration().getModConfigScreenFactory().create(null);
        AbstractConfigListEntry<?> entry = screen.getCategories().get(0).getEntries().stream()
                .filter(e -> e.getFieldName().getString().equals("Max Backups to Keep")).findFirst().orElseThrow();
        // The 3 comes from the config written by startServer, which the save in test 7 kept.
        assertEquals(3, entry.getValue());
        // The value is given as text, as the screen's field holds it, and save writes it to
        // CONFIG.
        entry.setValue("7");
        screen.save();
        assertEquals(7, BackupConfig.loadConfig(CONFIG).maxBackupsToKeep);
        assertEquals(7, screen.getCategories().size());
    }

    @Test
    @Order(9)
    void aWorldFileThatCannotBeReadFailsThatWorldsBackup() throws Exception {
        List<String> before = backups();
        // A symbolic link to a missing file shows up in the folder listing but can't be read.
        Path unreadable = Files.createSymbolicLink(Path.of("world/region/r.1.0.mca"), Path.of("gone.mca"));
        try {
            run("backup now");
            await("Failed to backup 'world'");
            await("Backup complete! 1 worlds");
            // No new world_ zip appears: every one present was there before.
            assertTrue(backups().stream().filter(n -> n.matches("world_\\d+\\.zip")).allMatch(before::contains), backups().toString());
        } finally {
            Files.delete(unreadable);
        }
    }
}
