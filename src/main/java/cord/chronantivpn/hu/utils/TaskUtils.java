/*
 * Runs Runnables asynchronously on the BungeeCord scheduler and remembers each returned task so
 * cancelAllTasks can stop them together. A null Runnable is reported through error, which also
 * shuts the server down when CacheConf.SERVER_SHUTDOWN is set.
 */
package cord.chronantivpn.hu.utils;

import cord.chronantivpn.hu.Main;

import java.util.ArrayList;
import java.util.List;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;

import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class TaskUtils {
    private final Main main;
    private final TaskScheduler scheduler;
    private final List<ScheduledTask> tasks;

    public TaskUtils(Main main) {
        this.main = main;
        // Without a Main or its scheduler the plugin is shut down and construction fails with
        // NullPointerException.
        if (main != null && (scheduler = main.SCHEDULER) != null) {
            tasks = new ArrayList<>();
        } else {
            ShutdownUtils.shutdown();
            throw new NullPointerException("TaskUtils class failed to load!");
        }
    }
    public boolean runTaskAsynchronously(Runnable code) {
        if (code == null) {
            error("Runnable cannot be null!");
            return false;
        }
        saveTask(scheduler.runAsync(main, code));
        return true;
    }
    public void error(String error) {
        ConsoleUtils.sendError("&cError! &c"+error);
        serverShutdown();
    }
    private void serverShutdown() {
        if (CacheConf.SERVER_SHUTDOWN) ShutdownUtils.shutdown();
    }
    private void saveTask(ScheduledTask task) {
        if (!tasks.contains(task)) tasks.add(task);
    }
    public void cancelAllTasks() {
        // After cancelling, the list is cleared so a later call does not cancel the same tasks
        // again.
        for (ScheduledTask task : new ArrayList<>(tasks)) task.cancel();
        tasks.clear();
    }
}
