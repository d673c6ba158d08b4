/*
 * Plain stand-in for the Bukkit scheduler (a host that can't be had here): tasks queued for the
 * server's main thread, which runs them between console lines.
 */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BukkitScheduler {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public void runTask(Plugin plugin, Runnable task) {
        // plugin is ignored, while Bukkit rejects tasks from disabled plugins.
        tasks.add(task);
    }

    /** Runs the queued tasks on the calling thread, as a server tick does. */
    public void runPendingTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
