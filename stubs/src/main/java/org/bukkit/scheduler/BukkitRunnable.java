// Stand-in for the Paper server: a task that the server runs on its main thread, once or every few ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private JavaPlugin plugin;
    private long nextTick;
    private long period;
    private boolean cancelled;

    /**
     * Scheduling the same task twice is not refused here; Bukkit throws IllegalStateException.
     */
    public void runTaskTimer(JavaPlugin owner, long delay, long period) {
        plugin = owner;
        this.period = Math.max(period, 1);
        nextTick = owner.getServer().schedule(this, delay);
    }

    public void runTaskLater(JavaPlugin owner, long delay) {
        plugin = owner;
        period = 0;
        nextTick = owner.getServer().schedule(this, delay);
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Called by the server each tick: runs the task when it is due, and ends a one-off task after its run. */
    public void tick(long tick) {
        if (cancelled || tick < nextTick) {
            return;
        }
        if (period == 0) {
            cancelled = true;
        }
        nextTick = tick + period;
        run();
    }
}
