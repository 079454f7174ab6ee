// Stand-in for the Bukkit/Paper API, which no reachable registry serves: only what the plug-ins and bStats call.
package org.bukkit.scheduler;

import java.util.logging.Level;
import org.bukkit.plugin.Plugin;

/** A task on the server's tick clock: once, or every period ticks. */
public class BukkitTask {
    private final Plugin owner;
    private final Runnable task;
    private final long period;
    private long nextRun;

    public BukkitTask(Plugin owner, Runnable task, long firstRun, long period) {
        this.owner = owner;
        this.task = task;
        this.nextRun = firstRun;
        this.period = period;
    }

    public Plugin getOwner() {
        return owner;
    }

    /** Runs the task if it is due at this tick; false once it will never run again. */
    public boolean runIfDue(long tick) {
        if (tick < nextRun) {
            return true;
        }
        try {
            task.run();
        } catch (RuntimeException e) {
            owner.getLogger().log(Level.WARNING, "A scheduled task threw " + e, e);
        }
        nextRun += period;
        return period > 0;
    }
}
