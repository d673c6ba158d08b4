/*
 * Runs backups by calling one shared Runnable from four triggers: a fixed-rate interval timer, a
 * 30-second poll that matches the clock's HH:mm against configured times, the online player count
 * dropping to zero, and server shutdown. start() builds the two timers from BackupConfig and
 * stop() cancels them. The join and leave callbacks keep an atomic online count that drives the
 * last-leave trigger. Every trigger catches exceptions from the task and logs them. The polling
 * task reads config.scheduledTimes on each tick, so changes to that field on this same config
 * object are picked up without restarting.
 */
package com.example.autobackupmod;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles scheduling of backups including:
 * - Interval-based backups
 * - Scheduled time-based backups (specific times of day)
 * - Backup on server stop
 * - Backup on last player leave
 */
public class BackupScheduler {
    private final BackupConfig config;
    /**
     * The single action every trigger runs. It may be called on a timer thread, on a new thread,
     * or on the caller's thread.
     */
    private final Runnable backupTask;

    /**
     * Both timers are null before start() and after stop(). Each Timer owns one background thread.
     */
    private Timer intervalTimer;
    private Timer scheduledTimer;

    /**
     * Atomic, so concurrent increments and decrements are not lost. It starts at zero and changes
     * only through onPlayerJoin and onPlayerLeave.
     */
    private final AtomicInteger onlinePlayerCount = new AtomicInteger(0);
    /**
     * Volatile, so isRunning() called from another thread sees the writes made by start and stop.
     */
    private volatile boolean isRunning = false;

    public BackupScheduler(BackupConfig config, Runnable backupTask) {
        this.config = config;
        this.backupTask = backupTask;
    }

    /**
     * Start all scheduled backup timers
     */
    public void start() {
        // Restarting cancels the old timers first. Without this, a second start() would leave the
        // earlier timers firing alongside the new ones.
        if (isRunning) stop();
        isRunning = true;

        // autoBackupEnabled gates only the interval timer. Time-of-day backups below are started
        // whatever its value is.
        if (config.autoBackupEnabled && config.backupIntervalMinutes > 0) {
            startIntervalBackup();
        }

        if (config.scheduledTimes != null && config.scheduledTimes.length > 0) {
            startScheduledBackup();
        }

        System.out.println("[AutoBackupMod] Backup scheduler started.");
        // These flags start nothing here. onServerStopping and onPlayerLeave check them when
        // called, so they apply even if start() was never called.
        if (config.backupOnServerStop) {
            System.out.println("[AutoBackupMod] Backup on server stop: ENABLED");
        }
        if (config.backupOnLastPlayerLeave) {
            System.out.println("[AutoBackupMod] Backup on last player leave: ENABLED");
        }
    }

    /**
     * Start interval-based backup timer
     */
    private void startIntervalBackup() {
        // The second argument makes this a daemon thread, so a pending timer does not keep the JVM
        // alive.
        intervalTimer = new Timer("AutoBackup-Interval", true);
        long intervalMs = config.getBackupIntervalMillis();

        // The first run comes one full interval after start, not at once. Fixed-rate scheduling
        // means that after a delayed run, the following runs catch up to keep the average spacing.
        intervalTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // This catch is needed because an exception escaping a TimerTask ends the Timer's
                // thread, and every later run would be cancelled.
                try {
                    System.out.println("[AutoBackupMod] Running interval backup...");
                    backupTask.run();
                } catch (Exception e) {
                    System.err.println("[AutoBackupMod] Interval backup failed: " + e.getMessage());
                }
            }
        }, intervalMs, intervalMs);

        System.out.println("[AutoBackupMod] Interval backup: every " + config.backupIntervalMinutes + " minutes.");
    }

    /**
     * Start scheduled time-based backup timer
     */
    private void startScheduledBackup() {
        scheduledTimer = new Timer("AutoBackup-Scheduled", true);

        // The poll starts at once and repeats every 30 s, so each clock minute is sampled at least
        // once and sometimes twice. Example: a backup at 03:00:10 sets lastRunTime to "03:00". The
        // 03:00:40 tick returns early, and the 03:01:10 tick finds no match.
        scheduledTimer.scheduleAtFixedRate(new TimerTask() {
            // Kept inside the task, so the guard persists across ticks but starts empty again
            // whenever start() builds a new task.
            private String lastRunTime = "";

            @Override
            public void run() {
                try {
                    String currentTime = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));

                    // Don't run multiple times in the same minute
                    if (currentTime.equals(lastRunTime)) return;

                    for (String scheduledTime : config.scheduledTimes) {
                        String trimmed = scheduledTime.trim();
                        if (trimmed.isEmpty()) continue;

                        // This is an exact string match, so entries must be zero-padded 24-hour
                        // "HH:mm" such as "03:00"; "3:00" never fires. The break limits it to one
                        // backup per minute, even if a time is listed twice.
                        if (trimmed.equals(currentTime)) {
                            lastRunTime = currentTime;
                            System.out.println("[AutoBackupMod] Running scheduled backup for time: " + currentTime);
                            backupTask.run();
                            break;
                        }
                    }
                } catch (Exception e) {
                    System.err.println("[AutoBackupMod] Scheduled backup check failed: " + e.getMessage());
                }
            }
        }, 0, 30 * 1000); // Check every 30 seconds

        System.out.println("[AutoBackupMod] Scheduled backup times: " + String.join(", ", config.scheduledTimes));
    }

    /**
     * Called when a player joins the server
     */
    public void onPlayerJoin() {
        int count = onlinePlayerCount.incrementAndGet();
        System.out.println("[AutoBackupMod] Player joined. Online: " + count);
    }

    /**
     * Called when a player leaves the server
     */
    public void onPlayerLeave() {
        // The count is decremented first and then clamped. A leave with the count already at 0
        // gives -1, which is reset to 0 and handled as the last player leaving.
        int remaining = onlinePlayerCount.decrementAndGet();
        if (remaining < 0) {
            onlinePlayerCount.set(0);
            remaining = 0;
        }
        System.out.println("[AutoBackupMod] Player left. Online: " + remaining);

        if (remaining == 0 && config.backupOnLastPlayerLeave) {
            System.out.println("[AutoBackupMod] Last player left. Starting backup...");
            // Run backup on separate thread to not block server
            new Thread(() -> {
                try {
                    backupTask.run();
                } catch (Exception e) {
                    System.err.println("[AutoBackupMod] Last-player-leave backup failed: " + e.getMessage());
                }
            }, "AutoBackup-LastLeave").start();
        }
    }

    /**
     * Called when server is stopping
     */
    public void onServerStopping() {
        if (config.backupOnServerStop) {
            System.out.println("[AutoBackupMod] Server stopping. Running shutdown backup...");
            try {
                // Runs synchronously, so the caller waits for the backup to finish before its
                // shutdown continues.
                backupTask.run();
            } catch (Exception e) {
                System.err.println("[AutoBackupMod] Shutdown backup failed: " + e.getMessage());
            }
        }
    }

    /**
     * Stop all scheduled backup timers
     */
    public void stop() {
        // Timer.cancel stops future runs, but a task that is already running finishes. Nulling the
        // fields makes the next start() and stop() skip timers that no longer exist.
        isRunning = false;

        if (intervalTimer != null) {
            intervalTimer.cancel();
            intervalTimer = null;
        }
        if (scheduledTimer != null) {
            scheduledTimer.cancel();
            scheduledTimer = null;
        }

        System.out.println("[AutoBackupMod] Backup scheduler stopped.");
    }

    /**
     * Get the next scheduled backup time info for display purposes
     */
    public String getNextScheduledTime() {
        StringBuilder sb = new StringBuilder();

        // Uses the same conditions as start(), but does not check isRunning, so it describes the
        // configuration rather than the live timers.
        if (config.autoBackupEnabled && config.backupIntervalMinutes > 0) {
            sb.append("Interval: every ").append(config.backupIntervalMinutes).append(" min");
        }

        if (config.scheduledTimes != null && config.scheduledTimes.length > 0) {
            // Counted from the start of this minute, as listed times have no seconds: at 10:00:30,
            // "10:01" reports 1 min.
            LocalTime now = LocalTime.now().truncatedTo(ChronoUnit.MINUTES);
            String nextTime = null;
            long minDiff = Long.MAX_VALUE;

            for (String time : config.scheduledTimes) {
                try {
                    String trimmed = time.trim();
                    if (trimmed.isEmpty()) continue;
                    // LocalTime.parse with "HH:mm" rejects malformed entries, and the empty catch
                    // skips them. If every entry fails, no "Next" part is added.
                    LocalTime scheduled = LocalTime.parse(trimmed, DateTimeFormatter.ofPattern("HH:mm"));
                    long diff = ChronoUnit.MINUTES.between(now, scheduled);
                    // Times not after now roll over to tomorrow, so the current minute counts as
                    // 24 hours away. Example: at 23:30, "01:00" gives -1350 + 1440 = 90 min, and
                    // "23:30" gives 0 + 1440 = 1440 min.
                    if (diff <= 0) diff += 24 * 60; // tomorrow
                    // The strict comparison keeps the first listed of two equally near times.
                    if (diff < minDiff) {
                        minDiff = diff;
                        nextTime = trimmed;
                    }
                } catch (Exception ignored) {}
            }

            if (nextTime != null) {
                if (sb.length() > 0) sb.append(" | ");
                sb.append("Next: ").append(nextTime).append(" (in ").append(minDiff).append(" min)");
            }
        }

        // Reached when the interval is off and no scheduled time parsed.
        if (sb.length() == 0) return "No backups scheduled";
        return sb.toString();
    }

    public boolean isRunning() {
        return isRunning;
    }

    public int getOnlinePlayerCount() {
        return onlinePlayerCount.get();
    }
}
