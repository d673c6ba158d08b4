/*
 * Checks BackupScheduler's triggers and ModTranslations' lookup. The schedulers here run a job
 * that only increments a counter, so each test counts how many backups fired instead of running
 * one. awaitRuns waits for the count to reach a target, then pauses briefly so that an extra run
 * would also be caught.
 */
package com.example.autobackupmod;

import org.junit.jupiter.api.Test;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The scheduler's rules and the language fallback that the jobs rest on.
 */
class RulesTest {
    /**
     * JUnit makes a fresh instance for each test, so the count starts at zero in every test.
     */
    private final AtomicInteger runs = new AtomicInteger();

    private BackupScheduler scheduler(BackupConfig config) {
        return new BackupScheduler(config, runs::incrementAndGet);
    }

    /**
     * Waits up to about five seconds for the count to reach expected, then 100 ms more so that a
     * late extra run still shows in the exact check. With expected 0 the loop exits at once, and
     * only the short pause guards against a run.
     */
    private void awaitRuns(int expected) throws InterruptedException {
        for (int i = 0; i < 100 && runs.get() < expected; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        assertEquals(expected, runs.get());
    }

    @Test
    void intervalIsScheduledOnlyWhenAutoBackupIsOn() {
        BackupConfig config = new BackupConfig();
        config.backupIntervalMinutes = 15;
        // A fresh config must have automatic backups on for this interval text to appear.
        assertEquals("Interval: every 15 min", scheduler(config).getNextScheduledTime());
        config.autoBackupEnabled = false;
        assertEquals("No backups scheduled", scheduler(config).getNextScheduledTime());
    }

    @Test
    void aListedTimeRunsOneBackupInItsMinute() throws Exception {
        BackupConfig config = new BackupConfig();
        config.autoBackupEnabled = false;
        LocalTime now = LocalTime.now();
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
        // The list holds the current minute, the next minute and an unpadded time; only one run is
        // expected within the wait.
        config.scheduledTimes = new String[]{now.format(hhmm), now.plusMinutes(1).format(hhmm), "3:00"};
        BackupScheduler scheduler = scheduler(config);
        scheduler.start();
        try {
            awaitRuns(1);
            // Listed times remain after the run, so a next time is still reported.
            assertTrue(scheduler.getNextScheduledTime().contains("Next: "));
        } finally {
            scheduler.stop();
        }
    }

    @Test
    void serverStopBacksUpOnlyWhenEnabled() {
        BackupConfig config = new BackupConfig();
        // The default config backs up on stop; each call builds a new scheduler that shares the
        // same counter.
        scheduler(config).onServerStopping();
        assertEquals(1, runs.get());
        config.backupOnServerStop = false;
        scheduler(config).onServerStopping();
        assertEquals(1, runs.get());
    }

    @Test
    void onlyTheLastPlayerLeavingBacksUpWhenEnabled() throws Exception {
        BackupConfig config = new BackupConfig();
        config.backupOnLastPlayerLeave = true;
        BackupScheduler scheduler = scheduler(config);
        scheduler.onPlayerJoin();
        scheduler.onPlayerJoin();
        scheduler.onPlayerLeave();
        awaitRuns(0);
        scheduler.onPlayerLeave();
        awaitRuns(1);
        // The flag is changed on the config the existing scheduler was built with, and the test
        // expects the change to take effect at the next leave.
        config.backupOnLastPlayerLeave = false;
        scheduler.onPlayerJoin();
        scheduler.onPlayerLeave();
        awaitRuns(1);
    }

    @Test
    void anUnknownLanguageFallsBackToEnglish() {
        ModTranslations.setLanguage("xx_yy");
        assertEquals("§ayes", ModTranslations.get("autobackupmod.status.yes"));
        // Upper case still selects German, and the argument 30 is put into the text.
        ModTranslations.setLanguage("DE_DE");
        assertEquals("§7Intervall: §f30 Minuten", ModTranslations.get("autobackupmod.status.interval", 30L));
        // An unknown key comes back as the key itself.
        assertEquals("no.such.key", ModTranslations.get("no.such.key"));
    }
}
