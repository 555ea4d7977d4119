// Stand-in for the BungeeCord proxy class: the ProxyServer the plugin runs on in the stand-in
// proxy, with a logger, plugin manager, console and a working scheduler; no players or servers.
package net.md_5.bungee;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.command.ConsoleCommandSender;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

public class BungeeCord extends ProxyServer {
    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager;
    private final Scheduler scheduler = new Scheduler();

    public BungeeCord() {
        // Log lines go to stdout, flushed at once, like the real proxy's console.
        logger.setUseParentHandlers(false);
        logger.addHandler(new StreamHandler(System.out, new SimpleFormatter()) {
            @Override
            public synchronized void publish(LogRecord record) {
                super.publish(record);
                flush();
            }
        });
        pluginManager = new PluginManager(this);
    }

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    @Override public String getName() { return "BungeeCord"; }
    @Override public String getVersion() { return "stand-in"; }
    @Override public Logger getLogger() { return logger; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return Collections.emptyList(); }
    @Override public ProxiedPlayer getPlayer(String name) { return null; }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { return null; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public File getPluginsFolder() { return new File("plugins"); }
    @Override public TaskScheduler getScheduler() { return scheduler; }
    @Override public CommandSender getConsole() { return ConsoleCommandSender.getInstance(); }

    /**
     * Returns the key itself and drops the arguments; BungeeCord looks the key up in its message
     * bundle and formats it.
     */
    @Override public String getTranslation(String name, Object... args) { return name; }
    @Override public Map<String, ServerInfo> getServers() { return Collections.emptyMap(); }
    @Override public ServerInfo getServerInfo(String name) { return null; }
    /**
     * Gives null, as getConfig does, where the real proxy returns its loaded configuration.
     */
    @Override public ConfigurationAdapter getConfigurationAdapter() { return null; }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
    @Override public ReconnectHandler getReconnectHandler() { return null; }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
    /**
     * Stopping throws here; the real proxy disconnects players, disables plugins and exits.
     */
    @Override public void stop() { throw new UnsupportedOperationException(); }
    @Override public void stop(String reason) { throw new UnsupportedOperationException(); }
    /**
     * Channels cannot be registered here, unlike BungeeCord, which keeps them for plugin
     * messaging.
     */
    @Override public void registerChannel(String channel) { throw new UnsupportedOperationException(); }
    @Override public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
    @Override public Collection<String> getChannels() { return Collections.emptyList(); }
    /**
     * Null here, and 0 for the protocol below, where the real proxy reports the game version and
     * protocol it supports.
     */
    @Override public String getGameVersion() { return null; }
    @Override public int getProtocolVersion() { return 0; }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public int getOnlineCount() { return 0; }
    /**
     * Broadcasts throw here; the real proxy sends them to the console and to every player.
     */
    @Override public void broadcast(String message) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(BaseComponent message) { throw new UnsupportedOperationException(); }
    @Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
    @Override public ProxyConfig getConfig() { return null; }
    @Override public Collection<ProxiedPlayer> matchPlayer(String partialName) { return Collections.emptyList(); }
    @Override public Title createTitle() { throw new UnsupportedOperationException(); }

    /** Runs plugin tasks on a small pool of daemon threads. */
    private static final class Scheduler implements TaskScheduler {
        private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "Scheduler");
            thread.setDaemon(true);
            return thread;
        });
        private final AtomicInteger ids = new AtomicInteger();
        private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

        @Override
        public void cancel(int id) {
            Task task = tasks.get(id);
            if (task != null) {
                task.cancel();
            }
        }

        @Override
        public void cancel(ScheduledTask task) {
            task.cancel();
        }

        @Override
        public int cancel(Plugin plugin) {
            int count = 0;
            for (Task task : tasks.values()) {
                if (task.owner == plugin) {
                    task.cancel();
                    count++;
                }
            }
            return count;
        }

        @Override
        public ScheduledTask runAsync(Plugin owner, Runnable task) {
            return schedule(owner, task, 0, TimeUnit.MILLISECONDS);
        }

        @Override
        public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
            return schedule(owner, task, delay, 0, unit);
        }

        /**
         * Tasks run on this shared pool of four daemon threads, not on the owner's executor as
         * BungeeCord's scheduler does, and owner and task are not checked for null.
         */
        @Override
        public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
            Task scheduled = new Task(ids.incrementAndGet(), owner, task, period > 0);
            synchronized (scheduled) {
                tasks.put(scheduled.id, scheduled);
                scheduled.future = period > 0
                        ? executor.scheduleWithFixedDelay(scheduled, delay, period, unit)
                        : executor.schedule(scheduled, delay, unit);
            }
            return scheduled;
        }

        @Override
        public Unsafe unsafe() {
            return Plugin::getExecutorService;
        }

        private final class Task implements ScheduledTask, Runnable {
            private final int id;
            private final Plugin owner;
            private final Runnable task;
            private final boolean periodic;
            private Future<?> future;

            Task(int id, Plugin owner, Runnable task, boolean periodic) {
                this.id = id;
                this.owner = owner;
                this.task = task;
                this.periodic = periodic;
            }

            @Override public int getId() { return id; }
            @Override public Plugin getOwner() { return owner; }
            @Override public Runnable getTask() { return task; }

            @Override
            public synchronized void cancel() {
                tasks.remove(id);
                if (future != null) {
                    future.cancel(false);
                }
            }

            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    owner.getLogger().log(Level.WARNING, "Task " + id + " failed", t);
                }
                if (!periodic) {
                    tasks.remove(id);
                }
            }
        }
    }
}
