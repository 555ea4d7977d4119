/*
 * Schedules plugin tasks on the Bukkit scheduler, or hands every call to FoliaTask when the server
 * is Folia, a choice fixed at construction. On Bukkit, a null task or negative delay is logged and
 * may shut the server down. Each task scheduled there is kept in a list so cancelAllTasks can stop
 * whatever is still pending.
 */
package bukkit.chronantivpn.hu.utils;

import bukkit.chronantivpn.hu.Main;

import folia.chronantivpn.hu.FoliaTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;

import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class TaskUtils {

    private final Main main;
    private final BukkitScheduler scheduler;
    private final boolean checkFolia;
    private final FoliaTask foliaTask;
    private final List<BukkitTask> tasks;

    public TaskUtils(Main main) {
        this.main = main;
        if (main == null || (this.scheduler = main.SCHEDULER) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("TaskUtils class failed to load!");
        }
        this.checkFolia = Main.checkFolia();
        // foliaTask exists only on Folia, and every Folia branch below relies on it being
        // non-null.
        if (checkFolia) {
            this.foliaTask = new FoliaTask(main);
        } else {
            this.foliaTask = null;
        }
        // Async tasks schedule too, so the list is synchronized.
        this.tasks = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * On Folia the call goes straight to FoliaTask, skipping the null check here.
     */
    public boolean runTaskSynchronously(Runnable code) {
        if (checkFolia) {
            return foliaTask.runTaskSynchronously(code);
        }
        if (!validateRunnable(code)) {
            return false;
        }
        return saveTask(scheduler.runTask(main, code));
    }

    public boolean runTaskLaterSynchronously(Runnable code, int seconds) {
        if (checkFolia) {
            return foliaTask.runTaskLaterSynchronously(code, seconds);
        }
        // A delay of 0 is allowed; a negative delay schedules nothing and returns false.
        if (!validateRunnable(code) || !validateSeconds(seconds)) {
            return false;
        }
        return saveTask(scheduler.runTaskLater(main, code, getTicks(seconds)));
    }

    public boolean runTaskAsynchronously(Runnable code) {
        if (checkFolia) {
            return foliaTask.runTaskAsynchronously(code);
        }
        if (!validateRunnable(code)) {
            return false;
        }
        return saveTask(scheduler.runTaskAsynchronously(main, code));
    }

    public boolean runTaskLaterAsynchronously(Runnable code, int seconds) {
        if (checkFolia) {
            return foliaTask.runTaskLaterAsynchronously(code, seconds);
        }
        if (!validateRunnable(code) || !validateSeconds(seconds)) {
            return false;
        }
        return saveTask(scheduler.runTaskLaterAsynchronously(main, code, getTicks(seconds)));
    }

    public static boolean validateRunnable(Runnable code) {
        if (code == null) {
            error("Runnable cannot be null!");
            return false;
        }
        return true;
    }

    public static boolean validateSeconds(int seconds) {
        if (seconds < 0) {
            error("Seconds cannot have a minus value!");
            return false;
        }
        return true;
    }

    /**
     * Logs the message, and stops the server only when the server-shutdown option is enabled.
     */
    public static void error(String error) {
        ConsoleUtils.sendError("&cError! &c" + error);
        serverShutdown();
    }

    private static void serverShutdown() {
        if (CacheConf.SERVER_SHUTDOWN) {
            ShutdownUtils.shutdown();
        }
    }

    /**
     * Converts seconds to server ticks at 20 per second, so 3 seconds gives 60 ticks.
     */
    public static int getTicks(int number) {
        return 20 * number;
    }

    /**
     * Returns false only for an object that is not a BukkitTask; on Folia the object is passed to
     * FoliaTask instead.
     */
    private boolean saveTask(Object task) {
        if (checkFolia) {
            return foliaTask.saveTask(task);
        }
        if (!(task instanceof BukkitTask)) {
            return false;
        }
        BukkitTask bukkitTask = (BukkitTask) task;
        // Duplicates are skipped, and tasks that are neither queued nor running are dropped.
        tasks.removeIf(saved -> !scheduler.isQueued(saved.getTaskId()) && !scheduler.isCurrentlyRunning(saved.getTaskId()));
        if (!tasks.contains(bukkitTask)) {
            tasks.add(bukkitTask);
        }
        return true;
    }

    /**
     * Cancels every tracked task by looping over a copy of the list, then empties it; on Folia,
     * cancelling is left to FoliaTask.
     */
    public void cancelAllTasks() {
        if (!checkFolia) {
            for (BukkitTask task : new ArrayList<>(tasks)) {
                task.cancel();
            }
            tasks.clear();
        } else {
            foliaTask.cancelAllTasks();
        }
    }
}
