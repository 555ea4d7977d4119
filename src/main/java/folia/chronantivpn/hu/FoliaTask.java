/*
 * Schedules Runnables on Folia's global region scheduler (synchronous) or its async scheduler, and
 * keeps the returned tasks so they can be cancelled together. Each run method validates its
 * arguments through TaskUtils, schedules the code, then passes the task to saveTask, whose result
 * becomes the return value. The constructor must find both schedulers on main.SERVER, or the
 * plugin is shut down and a NullPointerException is thrown.
 */
package folia.chronantivpn.hu;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;
import bukkit.chronantivpn.hu.utils.TaskUtils;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.Server;

@SuppressWarnings({"UnstableApiUsage", "unused"})
public class FoliaTask {
    private final Main main;
    private final Server server;
    private GlobalRegionScheduler scheduler;
    private AsyncScheduler schedulerAsynchronously;
    private final List<ScheduledTask> tasks;

    public FoliaTask(Main main) {
        this.main = main;
        if (main != null && (server = main.SERVER) != null) {
            if ((scheduler = server.getGlobalRegionScheduler()) == null || (schedulerAsynchronously = server.getAsyncScheduler()) == null) {
                ShutdownUtils.shutdown();
                throw new NullPointerException("Task starters not found!");
            }
            // Region and async threads schedule at once, so the list is synchronized.
            tasks = Collections.synchronizedList(new ArrayList<>());
        } else {
            ShutdownUtils.shutdown();
            throw new NullPointerException("FoliaTask class failed to load!");
        }
    }
    public boolean runTaskSynchronously(Runnable code) {
        if (!TaskUtils.validateRunnable(code)) return false;
        try {
            // The lambda adapts the Runnable to the scheduler's task consumer, ignoring the task
            // handle it receives. NoSuchMethodError is a linkage error, raised when the running
            // server's scheduler lacks this method signature; it is reported through
            // TaskUtils.error instead of propagating.
            return saveTask(scheduler.run(main, task -> code.run()));
        } catch (NoSuchMethodError ex) {
            TaskUtils.error("There are different data in the method fields!");
            return false;
        }
    }
    public boolean runTaskLaterSynchronously(Runnable code, int seconds) {
        if (!TaskUtils.validateRunnable(code) || !TaskUtils.validateSeconds(seconds)) return false;
        try {
            // The global region scheduler delays in ticks, so seconds are converted by
            // TaskUtils.getTicks first.
            return saveTask(scheduler.runDelayed(main, task -> code.run(), TaskUtils.getTicks(seconds)));
        } catch (NoSuchMethodError ex) {
            TaskUtils.error("There are different data in the method fields!");
            return false;
        }
    }
    public boolean runTaskAsynchronously(Runnable code) {
        if (!TaskUtils.validateRunnable(code)) return false;
        try {
            return saveTask(schedulerAsynchronously.runNow(main, task -> code.run()));
        } catch (NoSuchMethodError ex) {
            TaskUtils.error("There are different data in the method fields!");
            return false;
        }
    }
    public boolean runTaskLaterAsynchronously(Runnable code, int seconds) {
        if (!TaskUtils.validateRunnable(code) || !TaskUtils.validateSeconds(seconds)) return false;
        try {
            // The async scheduler takes a wall-clock delay, so seconds are passed straight through
            // with TimeUnit.SECONDS.
            return saveTask(schedulerAsynchronously.runDelayed(main, task -> code.run(), seconds, TimeUnit.SECONDS));
        } catch (NoSuchMethodError ex) {
            TaskUtils.error("There are different data in the method fields!");
            return false;
        }
    }
    // Returns false without storing for null or anything that is not a Folia ScheduledTask. A task
    // already in the list is not added again; finished tasks are dropped from it.
    public boolean saveTask(Object task) {
        if (task instanceof ScheduledTask) {
            final ScheduledTask foliaTask = (ScheduledTask) task;
            // Pruning on every save keeps the list from growing with tasks that already ran.
            tasks.removeIf(saved -> saved.getExecutionState() == ScheduledTask.ExecutionState.FINISHED);
            if (!tasks.contains(foliaTask)) tasks.add(foliaTask);
            return true;
        }
        return false;
    }
    public void cancelAllTasks() {
        // Copying through the ArrayList constructor reads the synchronized list in one locked
        // toArray call, so the loop itself does not need to hold the list's lock.
        for (ScheduledTask task : new ArrayList<>(tasks)) task.cancel();
        tasks.clear();
    }
}
