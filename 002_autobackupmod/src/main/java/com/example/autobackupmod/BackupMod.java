/*
 * Fabric mod entry point that zips world folders, uploads them to a configured storage provider
 * and exposes a /backup command tree. onInitialize loads the JSON config, connects storage when it
 * is configured, and registers the commands, lifecycle hooks and player join/leave hooks. The
 * server-starting hook then builds the BackupScheduler, whose task calls backupWorlds, the same
 * method the 'now' command runs. All state is held in static fields shared by command handlers,
 * the worker threads they start and the scheduler callback, and isConnected gates the now, list
 * and restore commands and backupWorlds. Restores take two steps: 'restore <number>' marks a
 * pending backup and 'confirm' executes it.
 */
package com.example.autobackupmod;

import com.example.autobackupmod.storage.BackupInfo;
import com.example.autobackupmod.storage.GoogleDriveProvider;
import com.example.autobackupmod.storage.StorageProvider;
import com.example.autobackupmod.storage.StorageProviderFactory;
import com.example.autobackupmod.webhook.DiscordWebhook;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

public class BackupMod implements ModInitializer {
    /**
     * Replaced by every reload, so threads started earlier may read the old or the new object
     * depending on when they run.
     */
    private static BackupConfig config;
    private static StorageProvider storageProvider;
    private static BackupScheduler scheduler;
    private static RestoreManager restoreManager;
    private static DiscordWebhook discordWebhook;
    /**
     * Set true only after StorageProviderFactory.create and initialize both succeed in
     * initializeStorage, and set false when either throws.
     */
    private static boolean isConnected = false;
    /**
     * Fixed relative path, resolved against the server's working directory; kept so reload, status
     * and the Google auth flow use the same file.
     */
    private static File configFile;

    @Override
    public void onInitialize() {
        // Config-Pfad setzen
        configFile = new File("config/autobackupmod/backup_config.json");

        // Konfiguration laden
        config = BackupConfig.loadConfig(configFile);

        // Sprache setzen
        ModTranslations.setLanguage(config.language);

        // Storage Provider initialisieren (nur wenn konfiguriert)
        if (config.isStorageConfigured()) {
            // Without configured storage no provider or RestoreManager is created here, so
            // restoreManager stays null until a successful reload.
            initializeStorage();
        }

        // Discord Webhook initialisieren
        discordWebhook = new DiscordWebhook(config);

        // Befehle registrieren
        CommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess, environment) -> registerCommands(dispatcher));

        // Server-Lifecycle Events
        ServerLifecycleEvents.SERVER_STARTING.register(server -> onServerStarting());
        // The scheduler is not created here but in onServerStarting, because it needs a connected
        // provider and the backup folder prepared first.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> onServerStopping());

        // Spieler Join/Leave Events
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // scheduler is null before server start, when storage is missing or failed, and
            // briefly during a reload, so each event must check it.
            if (scheduler != null) {
                scheduler.onPlayerJoin();
            }
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            if (scheduler != null) {
                scheduler.onPlayerLeave();
            }
        });

        System.out.println("[AutoBackupMod] Initialized on Fabric! Language: " + config.language);
    }

    /**
     * Erstellt eine Text-Komponente: im Auto-Modus übersetzbar, sonst mit dem eigenen übersetzten Text
     */
    public static net.minecraft.class_2561 tr(String key, Object... args) {
        // In auto mode the key and args go out as a translatable component; otherwise
        // ModTranslations resolves the text on the server and a literal component is returned.
        if (ModTranslations.isAutoMode()) {
            return net.minecraft.class_2561.method_43469(key, args);
        } else {
            String text = ModTranslations.get(key, args);
            return net.minecraft.class_2561.method_43470(text);
        }
    }

    /**
     * Sendet eine Erfolgsmeldung, mit Fallbacks falls die erste Methode fehlschlägt
     */
    private static void sendSuccessMessage(net.minecraft.class_2168 source, net.minecraft.class_2561 message) {
        // Each later attempt runs only if the previous call threw an Exception, so a message is
        // delivered once at most.
        try {
            // Versuche die Methode mit (Supplier<Text>, boolean)
            source.method_9226(() -> message, false);
        } catch (Exception e) {
            // Fallback
            try {
                source.method_45068(message);
            } catch (Exception ex) {
                // Letzter Fallback: Konsole
                System.out.println("[AutoBackupMod] " + message.getString());
            }
        }
    }

    private static void initializeStorage() {
        try {
            // Runs both at startup and on reload; each successful call builds a fresh
            // RestoreManager around the new provider, which drops any restore marked pending on
            // the previous one.
            storageProvider = StorageProviderFactory.create(config);
            storageProvider.initialize();
            isConnected = true;

            // Restore-Manager initialisieren
            restoreManager = new RestoreManager(storageProvider, config);

            System.out.println("[AutoBackupMod] Connected to " + storageProvider.getDisplayName());
        } catch (Exception e) {
            isConnected = false;
            // Failure is logged rather than rethrown, so the mod keeps loading and the player can
            // fix the config and use /backup reload.
            System.err.println("[AutoBackupMod] Failed to connect to storage: " + e.getMessage());
            System.err.println("[AutoBackupMod] Please check your configuration in: " + configFile.getAbsolutePath());
            System.err.println("[AutoBackupMod] --- FULL STACK TRACE FOR SUPPORT ---");
            e.printStackTrace();
            System.err.println("[AutoBackupMod] --------------------------------------");
        }
    }

    /**
     * Every subcommand hangs off one 'backup' literal guarded by a single requires check, so the
     * permission rule applies to all of them, help included.
     */
    private static void registerCommands(CommandDispatcher<net.minecraft.class_2168> dispatcher) {
        LiteralArgumentBuilder<net.minecraft.class_2168> backupCommand = LiteralArgumentBuilder.<net.minecraft.class_2168>literal("backup")
                .requires(source -> {
                    try {
                        // Asks for permission level 2 first; only a NoSuchMethodError from this
                        // call moves on to the reflective hasPermission(int) lookup.
                        return source.method_9259(2);
                    } catch (NoSuchMethodError e) {
                        try {
                            return (Boolean) source.getClass().getMethod("hasPermission", int.class).invoke(source, 2);
                        } catch (Exception ex) {
                            // Last resort when both permission calls fail: a source with no entity
                            // is allowed, a class_3222 entity is decided by method_14569 on its
                            // method_7334 value, and any other entity is refused.
                            net.minecraft.class_1297 entity = source.method_9228();
                            if (entity == null) {
                                return true;
                            } else if (entity instanceof net.minecraft.class_3222) {
                                net.minecraft.class_3222 player = (net.minecraft.class_3222) entity;
                                return source.method_9211().method_3760().method_14569(player.method_7334());
                            }
                            return false;
                        }
                    }
                })
                .then(LiteralArgumentBuilder.<net.minecraft.class_2168>literal("now")
                        .executes(context -> {
                            // Returning 0 tells Brigadier the command did nothing; no thread is
                            // started while storage is disconnected.
                            if (!isConnected) {
                                context.getSource().method_9213(tr("autobackupmod.error.not_connected"));
                                return 0;
                            }

                            sendSuccessMessage(context.getSource(), tr("autobackupmod.message.manual_start"));

                            // The backup runs off the command thread and the command returns 1 at
                            // once; because backupWorlds is synchronized, this thread waits if a
                            // scheduled run is already in progress.
                            new Thread(() -> {
                                File serverDir = new File(".");
                                // Passing the command source makes backupWorlds send per-world
                                // results and the final summary to whoever ran the command.
                                backupWorlds(serverDir, context.getSource());
                            }, "AutoBackup-Manual").start();

                            return 1;
                        }))
                .then(LiteralArgumentBuilder.<net.minecraft.class_2168>literal("status")
                        .executes(context -> {
                            if (isConnected) {
                                sendSuccessMessage(context.getSource(), tr("autobackupmod.status.connected"));
                                sendSuccessMessage(context.getSource(), tr("autobackupmod.status.storage", storageProvider.getDisplayName()));
                                sendSuccessMessage(context.getSource(), tr("autobackupmod.status.autobackup",
                                        config.isAutoBackupEnabled() ? tr("autobackupmod.status.enabled") : tr("autobackupmod.status.disabled")));
                                sendSuccessMessage(context.getSource(), tr("autobackupmod.status.interval", config.getBackupIntervalMinutes()));

                                // Schedule and stop/leave settings are shown only once a scheduler
                                // exists, that is after server start or a reload that connected.
                                if (scheduler != null) {
                                    sendSuccessMessage(context.getSource(), tr("autobackupmod.status.schedule", scheduler.getNextScheduledTime()));
                                    sendSuccessMessage(context.getSource(), tr("autobackupmod.status.backup_on_stop",
                                            config.backupOnServerStop ? tr("autobackupmod.status.yes") : tr("autobackupmod.status.no")));
                                    sendSuccessMessage(context.getSource(), tr("autobackupmod.status.backup_on_leave",
                                            config.backupOnLastPlayerLeave ? tr("autobackupmod.status.yes") : tr("autobackupmod.status.no")));
                                }

                                sendSuccessMessage(context.getSource(), tr("autobackupmod.status.discord",
                                        discordWebhook != null && discordWebhook.isEnabled() ? tr("autobackupmod.status.discord_connected") : tr("autobackupmod.status.discord_none")));
                                sendSuccessMessage(context.getSource(), tr("autobackupmod.status.config", configFile.getAbsolutePath()));
                            } else {
                                sendSuccessMessage(context.getSource(), tr("autobackupmod.status.not_connected"));
                                sendSuccessMessage(context.getSource(), tr("autobackupmod.status.config", configFile.getAbsolutePath()));
                            }
                            return 1;
                        }))
                .then(LiteralArgumentBuilder.<net.minecraft.class_2168>literal("reload")
                        .executes(context -> {
                            // DEBUG: Config-Datei-Pfad ausgeben
                            System.out.println("[AutoBackupMod] DEBUG: Config file path: " + configFile.getAbsolutePath());
                            System.out.println("[AutoBackupMod] DEBUG: Config file exists: " + configFile.exists());

                            // The new config replaces the shared static field before the old
                            // scheduler is stopped, so the rest of the reload works only with the
                            // new settings.
                            config = BackupConfig.loadConfig(configFile);

                            // DEBUG: Geladene storageType ausgeben
                            System.out.println("[AutoBackupMod] DEBUG: Loaded storageType = '" + config.storageType + "'");
                            System.out.println("[AutoBackupMod] DEBUG: Loaded language = '" + config.language + "'");

                            if (scheduler != null) {
                                // The old scheduler is stopped and cleared first so two schedulers
                                // never run at once; a new one is built only if storage is
                                // configured and connects.
                                scheduler.stop();
                                scheduler = null;
                            }

                            ModTranslations.setLanguage(config.language);
                            discordWebhook = new DiscordWebhook(config);

                            if (config.isStorageConfigured()) {
                                initializeStorage();
                                if (isConnected) {
                                    // The scheduled task passes a null source, so automatic runs
                                    // only log and notify the webhook instead of messaging a
                                    // player.
                                    scheduler = new BackupScheduler(config, () -> {
                                        File serverDir = new File(".");
                                        backupWorlds(serverDir, null);
                                    });
                                    scheduler.start();
                                }
                            }

                            // A reload whose storage does not connect is not reported as a success.
                            if (!isConnected) {
                                context.getSource().method_9213(tr("autobackupmod.error.not_connected"));
                                return 0;
                            }

                            sendSuccessMessage(context.getSource(), tr("autobackupmod.message.reload_success"));
                            // DEBUG-Info an Spieler senden
                            sendSuccessMessage(context.getSource(), net.minecraft.class_2561.method_43470("§e[DEBUG] storageType = '" + config.storageType + "'"));
                            return 1;
                        }))
                .then(LiteralArgumentBuilder.<net.minecraft.class_2168>literal("list")
                        .executes(context -> {
                            // restoreManager is checked as well because it is only created by a
                            // successful initializeStorage.
                            if (!isConnected || restoreManager == null) {
                                context.getSource().method_9213(tr("autobackupmod.error.not_connected"));
                                return 0;
                            }

                            sendSuccessMessage(context.getSource(), tr("autobackupmod.message.list_fetch"));

                            // Fetching the listing may be slow, so it runs on its own thread and
                            // the command returns 1 before any result arrives.
                            new Thread(() -> {
                                try {
                                    List<BackupInfo> backups = restoreManager.listBackups();
                                    if (backups.isEmpty()) {
                                        sendSuccessMessage(context.getSource(), tr("autobackupmod.message.list_empty"));
                                        return;
                                    }

                                    sendSuccessMessage(context.getSource(), tr("autobackupmod.message.list_header"));
                                    // Numbering starts at 1 and matches the number the restore
                                    // subcommand expects.
                                    int index = 1;
                                    for (BackupInfo backup : backups) {
                                        sendSuccessMessage(context.getSource(), tr("autobackupmod.message.list_item",
                                                index++, backup.getName(), backup.getFormattedSize(), backup.getFormattedDate()));
                                        // index is incremented while the item is sent, so it
                                        // reaches 21 right after the 20th entry. With 25 backups,
                                        // entries 1 to 20 are shown and list_more receives 5; with
                                        // exactly 20 the loop ends with no extra line.
                                        if (index > 20) {
                                            if (backups.size() > 20) {
                                                sendSuccessMessage(context.getSource(), tr("autobackupmod.message.list_more", backups.size() - 20));
                                            }
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    context.getSource().method_9213(net.minecraft.class_2561.method_43470("§c[AutoBackupMod] Error: " + e.getMessage()));
                                }
                            }, "AutoBackup-List").start();

                            return 1;
                        }))
                .then(LiteralArgumentBuilder.<net.minecraft.class_2168>literal("restore")
                        .then(RequiredArgumentBuilder.<net.minecraft.class_2168, Integer>argument("number", IntegerArgumentType.integer(1))
                                .executes(context -> {
                                    if (!isConnected || restoreManager == null) {
                                        context.getSource().method_9213(tr("autobackupmod.error.not_connected"));
                                        return 0;
                                    }

                                    // The argument type already rejects values below 1; the upper
                                    // bound can only be checked once the list has been fetched.
                                    int number = IntegerArgumentType.getInteger(context, "number");

                                    new Thread(() -> {
                                        try {
                                            // The list is fetched again here, so the number picks
                                            // a position in the current listing. With three
                                            // backups, number 3 selects backups.get(2) and number
                                            // 4 is rejected as invalid_id.
                                            List<BackupInfo> backups = restoreManager.listBackups();
                                            if (number < 1 || number > backups.size()) {
                                                context.getSource().method_9213(tr("autobackupmod.error.invalid_id"));
                                                return;
                                            }

                                            BackupInfo selected = backups.get(number - 1);
                                            // This only records the choice; nothing is restored
                                            // until 'backup confirm' runs, and 'backup cancel'
                                            // clears the choice.
                                            restoreManager.setPendingRestore(selected.getPath(), selected.getName());

                                            sendSuccessMessage(context.getSource(), tr("autobackupmod.message.restore_confirm", selected.getName()));
                                            sendSuccessMessage(context.getSource(), tr("autobackupmod.message.restore_warning"));
                                        } catch (Exception e) {
                                            context.getSource().method_9213(net.minecraft.class_2561.method_43470("§c[AutoBackupMod] Error: " + e.getMessage()));
                                        }
                                    }, "AutoBackup-Restore").start();

                                    return 1;
                                })))
                .then(LiteralArgumentBuilder.<net.minecraft.class_2168>literal("confirm")
                        .executes(context -> {
                            // Confirm does not check isConnected; it depends only on a
                            // RestoreManager holding a pending restore.
                            if (restoreManager == null || !restoreManager.hasPendingRestore()) {
                                context.getSource().method_9213(tr("autobackupmod.error.no_pending_restore"));
                                return 0;
                            }

                            // The name is read before the worker thread starts so the start,
                            // success and failure messages and webhook calls all use the same
                            // name.
                            String backupName = restoreManager.getPendingRestoreName();
                            sendSuccessMessage(context.getSource(), tr("autobackupmod.message.restore_starting", backupName));

                            if (discordWebhook != null) {
                                // The start notice goes out on the command thread, before the
                                // restore thread has begun.
                                discordWebhook.sendRestoreStarted(backupName);
                            }

                            new Thread(() -> {
                                try {
                                    File serverDir = new File(".");
                                    // executeRestore gets the server working directory, the same
                                    // root that backupWorlds reads world folders from.
                                    restoreManager.executeRestore(serverDir);

                                    sendSuccessMessage(context.getSource(), tr("autobackupmod.message.restore_success"));

                                    if (discordWebhook != null) {
                                        discordWebhook.sendRestoreCompleted(backupName);
                                    }
                                } catch (Exception e) {
                                    // Any exception from the restore reaches both the player and
                                    // the webhook with the same message text.
                                    context.getSource().method_9213(tr("autobackupmod.error.restore_failed", e.getMessage()));

                                    if (discordWebhook != null) {
                                        discordWebhook.sendRestoreFailed(backupName, e.getMessage());
                                    }
                                }
                            }, "AutoBackup-RestoreExec").start();

                            return 1;
                        }))
                .then(LiteralArgumentBuilder.<net.minecraft.class_2168>literal("cancel")
                        .executes(context -> {
                            if (restoreManager == null || !restoreManager.hasPendingRestore()) {
                                context.getSource().method_9213(tr("autobackupmod.error.no_restore_to_cancel"));
                                // Returns 1 even when nothing is pending, so the missing restore
                                // counts as handled rather than as a failed command.
                                return 1;
                            }

                            restoreManager.cancelPendingRestore();
                            sendSuccessMessage(context.getSource(), tr("autobackupmod.message.restore_cancelled"));
                            return 1;
                        }))
                // Auth-Subcommand für OAuth
                .then(LiteralArgumentBuilder.<net.minecraft.class_2168>literal("auth")
                        .then(LiteralArgumentBuilder.<net.minecraft.class_2168>literal("google")
                                .executes(context -> {
                                    // DEBUG: Aktuellen storageType anzeigen
                                    System.out.println("[AutoBackupMod] DEBUG: /backup auth google called. storageType = '" + config.storageType + "'");
                                    sendSuccessMessage(context.getSource(), net.minecraft.class_2561.method_43470("§e[DEBUG] Current storageType = '" + config.storageType + "'"));

                                    // The storage type is compared case-insensitively with
                                    // "googledrive"; any other type ends the command with an error
                                    // message but a result of 1.
                                    if (!config.storageType.equalsIgnoreCase("googledrive")) {
                                        context.getSource().method_9213(tr("autobackupmod.error.auth_google_invalid"));
                                        return 1;
                                    }

                                    sendSuccessMessage(context.getSource(), tr("autobackupmod.message.auth_google_starting"));

                                    // Device Flow starten, Meldungen an den Befehlsgeber weiterleiten
                                    GoogleDriveProvider.startDeviceAuthFlow(config, msg -> {
                                        // Each message from the device flow is forwarded to the
                                        // command source through the same fallback chain as other
                                        // replies.
                                        sendSuccessMessage(context.getSource(), msg);
                                    }, configFile);

                                    return 1;
                                })))
                .then(LiteralArgumentBuilder.<net.minecraft.class_2168>literal("help")
                        .executes(context -> {
                            sendSuccessMessage(context.getSource(), tr("autobackupmod.help.header"));
                            sendSuccessMessage(context.getSource(), tr("autobackupmod.help.now"));
                            sendSuccessMessage(context.getSource(), tr("autobackupmod.help.status"));
                            sendSuccessMessage(context.getSource(), tr("autobackupmod.help.reload"));
                            sendSuccessMessage(context.getSource(), tr("autobackupmod.help.list"));
                            sendSuccessMessage(context.getSource(), tr("autobackupmod.help.restore"));
                            sendSuccessMessage(context.getSource(), tr("autobackupmod.help.confirm"));
                            sendSuccessMessage(context.getSource(), tr("autobackupmod.help.cancel"));
                            sendSuccessMessage(context.getSource(), tr("autobackupmod.help.auth_google"));
                            sendSuccessMessage(context.getSource(), tr("autobackupmod.help.help"));
                            return 1;
                        }));

        // Called from the CommandRegistrationCallback, so the tree is registered each time Fabric
        // fires that event.
        dispatcher.register(backupCommand);
    }

    private static void onServerStarting() {
        // Both early returns leave scheduler null, so join and leave events do nothing until a
        // reload succeeds.
        if (!config.isStorageConfigured()) {
            System.out.println("[AutoBackupMod] No storage configured in: " + configFile.getAbsolutePath());
            System.out.println("[AutoBackupMod] Please edit the config file and use /backup reload");
            return;
        }

        if (!isConnected) {
            System.out.println("[AutoBackupMod] Failed to connect to storage. Please check your configuration.");
            return;
        }

        try {
            // A failure here is only logged; the scheduler is still started and a failing upload
            // would surface later, per world.
            storageProvider.createDirectoryIfNotExists(config.getBackupFolder());
            System.out.println("[AutoBackupMod] Backup folder ready: " + config.getBackupFolder());
        } catch (Exception e) {
            System.out.println("[AutoBackupMod] Note: " + e.getMessage());
        }

        scheduler = new BackupScheduler(config, () -> {
            File serverDir = new File(".");
            backupWorlds(serverDir, null);
        });
        scheduler.start();
    }

    private static void onServerStopping() {
        if (scheduler != null) {
            // scheduler.onServerStopping runs before stop so it still acts while the scheduler is
            // live, for example a backup on server stop when that is configured.
            scheduler.onServerStopping();
            scheduler.stop();
        }
    }

    /**
     * One run at a time: a manual backup waits for a scheduled one to finish, and the other way
     * round.
     */
    private static synchronized void backupWorlds(File serverDir, net.minecraft.class_2168 source) {
        // Checked inside the lock as well, since a scheduled task may fire after a reload has left
        // storage disconnected.
        if (!isConnected) {
            System.err.println("[AutoBackupMod] Cannot backup: Not connected to storage.");
            return;
        }

        long startTime = System.currentTimeMillis();
        int successCount = 0;

        // Each world is handled on its own: a missing folder or any exception skips only that
        // world and the loop moves on to the next.
        for (String worldName : config.getWorldFolders()) {
            File worldFolder = new File(serverDir, worldName);
            if (!worldFolder.exists() || !worldFolder.isDirectory()) {
                System.out.println("[AutoBackupMod] World folder '" + worldName + "' not found.");
                continue;
            }

            try {
                long worldStartTime = System.currentTimeMillis();
                // Epoch milliseconds keep names unique between runs; a world named "world" gives a
                // file like world_<millis>.zip next to the world folders.
                String timestamp = String.valueOf(System.currentTimeMillis());
                File zipFile = new File(serverDir, worldName + "_" + timestamp + ".zip");

                zipFolder(worldFolder.toPath(), zipFile.toPath());

                // The size is read before upload so it is available for the log line, the player
                // message and the webhook.
                long fileSize = zipFile.length();

                storageProvider.upload(zipFile, config.getBackupFolder() + "/" + zipFile.getName());

                long worldDuration = System.currentTimeMillis() - worldStartTime;
                String formattedSize = formatSize(fileSize);

                System.out.println("[AutoBackupMod] Backed up '" + worldName + "' (" + formattedSize + ") to " + storageProvider.getDisplayName());
                successCount++;

                if (source != null) {
                    sendSuccessMessage(source, net.minecraft.class_2561.method_43470("§a[AutoBackupMod] Backed up '" + worldName + "' (" + formattedSize + ")"));
                }

                if (discordWebhook != null) {
                    discordWebhook.sendBackupSuccess(worldName, formattedSize, worldDuration, storageProvider.getDisplayName());
                }

                // The local zip is deleted only after upload and notifications succeed; on an
                // exception the catch branch runs and the zip stays on disk.
                if (config.isDeleteLocalZipAfterUpload()) {
                    Files.deleteIfExists(zipFile.toPath());
                }

            } catch (Exception e) {
                System.err.println("[AutoBackupMod] Error backing up '" + worldName + "': " + e.getMessage());

                if (source != null) {
                    source.method_9213(net.minecraft.class_2561.method_43470("§c[AutoBackupMod] Failed to backup '" + worldName + "': " + e.getMessage()));
                }

                if (discordWebhook != null) {
                    discordWebhook.sendBackupFailure(worldName, e.getMessage());
                }
            }
        }

        // Old remote backups are pruned only when at least one world uploaded in this run.
        if (successCount > 0) {
            cleanupOldBackups();

            long totalDuration = System.currentTimeMillis() - startTime;

            if (source != null) {
                sendSuccessMessage(source, net.minecraft.class_2561.method_43470("§a[AutoBackupMod] \u2705 Backup complete! " + successCount + " worlds backed up in " + formatDuration(totalDuration)));
            }
        }
    }

    private static void cleanupOldBackups() {
        // A limit of 0 or less turns pruning off entirely.
        if (config.getMaxBackupsToKeep() <= 0) return;

        try {
            List<BackupInfo> backups = storageProvider.listBackups(config.getBackupFolder());

            if (backups.size() > config.getMaxBackupsToKeep()) {
                // Keeps the first maxBackupsToKeep entries in the order
                // storageProvider.listBackups returns and deletes the rest. With a limit of 5 and
                // 8 backups, indices 5, 6 and 7 are deleted.
                for (int i = config.getMaxBackupsToKeep(); i < backups.size(); i++) {
                    // Each deletion has its own try, so one failed delete does not stop the
                    // remaining ones.
                    try {
                        storageProvider.delete(backups.get(i).getPath());
                        System.out.println("[AutoBackupMod] Deleted old backup: " + backups.get(i).getName());
                    } catch (Exception e) {
                        System.err.println("[AutoBackupMod] Error deleting old backup: " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("[AutoBackupMod] Error cleaning up old backups: " + e.getMessage());
        }
    }

    /**
     * Files are streamed one at a time into the archive; the output file is created or overwritten
     * before walking starts.
     */
    public static void zipFolder(Path sourceFolderPath, Path zipPath) throws IOException {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath.toFile()));
             Stream<Path> paths = Files.walk(sourceFolderPath)) {
            // Directories are skipped, so empty folders do not appear in the archive; the files
            // inside them get their own entries.
            paths.filter(path -> !Files.isDirectory(path))
                    .forEach(path -> {
                        // Entry names are relative to the world folder, so the archive does not
                        // contain the world folder name itself. Separators are always '/'.
                        ZipEntry zipEntry = new ZipEntry(sourceFolderPath.relativize(path).toString().replace(File.separatorChar, '/'));
                        try {
                            zos.putNextEntry(zipEntry);
                            Files.copy(path, zos);
                            zos.closeEntry();
                        } catch (IOException e) {
                            System.err.println("[AutoBackupMod] Error compressing file " + path + ": " + e.getMessage());
                            // A file that can't be read fails the world's backup, except the
                            // session.lock that the running server holds locked on some hosts.
                            if (!path.endsWith("session.lock")) throw new UncheckedIOException(e);
                        }
                    });
        }
    }

    /**
     * Binary units with one decimal place: 1536 bytes gives "1.5 KB" and 5242880 gives "5.0 MB".
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format("%.1f KB", bytes / 1024.0);
        // 1024 * 1024 * 1024 is 1073741824, which still fits in an int, so this comparison does
        // not overflow.
        if (bytes < 1024 * 1024 * 1024) return String.format("%.1f MB", bytes / (1024.0 * 1024));
        return String.format("%.1f GB", bytes / (1024.0 * 1024 * 1024));
    }

    private static String formatDuration(long ms) {
        if (ms < 1000) return ms + "ms";
        // Integer division truncates: 59999 ms gives "59s" and 125000 ms gives 125 seconds, then
        // "2m 5s".
        long seconds = ms / 1000;
        if (seconds < 60) return seconds + "s";
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return minutes + "m " + seconds + "s";
    }
}
