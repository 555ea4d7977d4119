package stub.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Stand-in for a Bukkit, Paper or Folia server program; it plays the host's part and no more. It
 * loads each jar in plugins/ through its plugin.yml, enables it, registers its listeners and
 * commands, runs sync tasks and typed lines on one main thread and async tasks on a pool, and
 * prints what each player is shown. With Folia's RegionizedServer on the classpath it is a Folia
 * server, which refuses the Bukkit scheduler as Folia does. Typed lines: see README.md.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler, GlobalRegionScheduler, AsyncScheduler {
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();
    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(4);
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<Listener, Plugin> listeners = new ConcurrentHashMap<>();
    private final Set<Integer> queuedTasks = ConcurrentHashMap.newKeySet();
    private final Set<Integer> runningTasks = ConcurrentHashMap.newKeySet();
    private final AtomicInteger taskIds = new AtomicInteger();
    final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    final Map<String, Set<String>> permissions = new ConcurrentHashMap<>();
    private final boolean folia = isFolia();
    private String bedrockPrefix;
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) {
            print("console <- " + message);
        }

        public String getName() {
            return "CONSOLE";
        }

        public boolean hasPermission(String name) {
            return true;
        }
    };

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        StandInServer server = new StandInServer();
        server.main.submit(server::start).get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String typed = line.trim();
            server.main.execute(() -> server.type(typed));
        }
        server.shutdown();
    }

    static void print(String line) {
        System.out.println(line);
    }

    private static boolean isFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    private void start() {
        // A Spigot or Paper server writes spigot.yml on its first start, off BungeeCord.
        File spigot = new File(getWorldContainer(), "spigot.yml");
        try {
            if (!spigot.exists()) {
                Files.write(spigot.toPath(), "settings:\n  bungeecord: false\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException ex) {
            ex.printStackTrace(System.out);
        }
        File floodgate = new File("plugins/floodgate/config.yml");
        if (floodgate.exists()) {
            bedrockPrefix = YamlConfiguration.loadConfiguration(floodgate).getString("username-prefix");
            // A placeholder registered under the name floodgate so that getPlugin finds it; no
            // Floodgate code runs, and only the username prefix is read from its config.
            plugins.put("floodgate", new Plugin() {
                public String getName() {
                    return "floodgate";
                }

                public boolean isEnabled() {
                    return true;
                }

                public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                    return false;
                }
            });
        }
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                PluginClassLoader loader = new PluginClassLoader(this, jar, getClass().getClassLoader());
                PluginDescriptionFile description = loader.getDescription();
                Plugin plugin = (Plugin) loader.loadClass(description.getMain()).newInstance();
                plugins.put(description.getName(), plugin);
                description.getCommands().keySet().forEach(name -> commands.put(name, new PluginCommand(name, plugin)));
            } catch (Throwable ex) {
                print("Could not load " + jar);
                ex.printStackTrace(System.out);
            }
        }
        // Plugins are enabled in the order they were put in the map, with no sorting by depend or
        // softdepend as a real server does.
        for (Plugin plugin : plugins.values()) {
            if (plugin instanceof JavaPlugin) {
                print("Enabling " + plugin.getName() + (folia ? " on Folia" : ""));
                try {
                    ((JavaPlugin) plugin).setEnabled(true);
                } catch (Throwable ex) {
                    ex.printStackTrace(System.out);
                    disablePlugin(plugin);
                }
            }
        }
        print("Server ready");
    }

    private void type(String line) {
        String[] words = line.split(" ");
        try {
            switch (words[0]) {
                case "join":
                    join(words[1], words[2], words.length > 3 ? words[3] : "play.example.com");
                    break;
                case "perm":
                    permissions.computeIfAbsent(words[1], name -> ConcurrentHashMap.newKeySet()).add(words[2]);
                    break;
                case "cmd":
                    PluginCommand command = commands.get(words[2]);
                    CommandSender sender = words[1].equals("console") ? console : players.get(words[1]);
                    command.execute(sender, words[2], Arrays.copyOfRange(words, 3, words.length));
                    break;
                case "click":
                    players.get(words[1]).click(Integer.parseInt(words[2]));
                    break;
                case "close":
                    players.get(words[1]).closeInventory();
                    break;
                case "quit":
                    players.get(words[1]).leave(" quits");
                    break;
                case "stop":
                    shutdown();
                    break;
                default:
                    print("Unknown: " + line);
            }
        } catch (Exception ex) {
            print("Cannot run: " + line);
            ex.printStackTrace(System.out);
        }
    }

    private void join(String name, String address, String host) throws Exception {
        // Bedrock names get a UUID built from the name's hash code, unlike Floodgate, which builds
        // it from the player's XUID.
        UUID id = bedrockPrefix != null && name.startsWith(bedrockPrefix) ? new UUID(0, name.hashCode())
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandInPlayer player = new StandInPlayer(this, name, id, new InetSocketAddress(InetAddress.getByName(address), 50000),
                InetSocketAddress.createUnresolved(host, 25565));
        players.put(name, player);
        print(name + " joins from " + address);
        // Only PlayerJoinEvent is fired; a real server fires its pre-login and login events first.
        callEvent(new PlayerJoinEvent(player));
    }

    /**
     * Handlers run in map order, with no sorting by EventPriority and no skipping of cancelled
     * events for ignoreCancelled handlers as Bukkit does.
     */
    void callEvent(Event event) {
        listeners.keySet().forEach(listener -> {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException ex) {
                        print("Could not pass " + event.getClass().getSimpleName() + " to " + listeners.get(listener).getName());
                        ex.printStackTrace(System.out);
                    }
                }
            }
        });
    }

    public String getName() {
        return "StandIn";
    }

    /**
     * Fixed strings; a real server reports its own build.
     */
    public String getVersion() {
        return "stand-in (MC: 1.20.4)";
    }

    public String getBukkitVersion() {
        return "1.20.4-R0.1-SNAPSHOT";
    }

    /**
     * Always true, where a real server returns its online-mode setting.
     */
    public boolean getOnlineMode() {
        return true;
    }

    public File getWorldContainer() {
        return new File(".");
    }

    public Collection<? extends Player> getOnlinePlayers() {
        // A snapshot copy; Bukkit returns a live view that follows later joins and quits.
        return Collections.unmodifiableCollection(new ArrayList<>(players.values()));
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public void shutdown() {
        main.execute(() -> {
            plugins.values().forEach(this::disablePlugin);
            print("Server stopped");
            System.exit(0);
        });
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /**
     * The owner is dropped, so no holder is kept as Bukkit keeps one.
     */
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(size, title);
    }

    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return this;
    }

    public AsyncScheduler getAsyncScheduler() {
        return this;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Registers even for a disabled plugin, where Bukkit throws IllegalPluginAccessException.
        listeners.put(listener, plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin && plugin.isEnabled()) {
            print("Disabling " + plugin.getName());
            // Only listeners are dropped; Bukkit also cancels the plugin's scheduled tasks.
            listeners.values().removeIf(plugin::equals);
            ((JavaPlugin) plugin).setEnabled(false);
        }
    }

    private Future<?> schedule(ScheduledExecutorService executor, Runnable task, long millis) {
        return executor.schedule(() -> {
            try {
                task.run();
            } catch (Throwable ex) {
                ex.printStackTrace(System.out);
            }
        }, millis, TimeUnit.MILLISECONDS);
    }

    /**
     * The plugin is ignored and each tick is a fixed 50 ms of wall-clock time, not a step of a
     * tick loop; Bukkit also refuses tasks from a disabled plugin.
     */
    private BukkitTask bukkit(ScheduledExecutorService executor, Runnable task, long ticks) {
        if (folia) {
            throw new UnsupportedOperationException("Folia has no Bukkit scheduler");
        }
        int id = taskIds.incrementAndGet();
        queuedTasks.add(id);
        Future<?> future = schedule(executor, () -> {
            runningTasks.add(id);
            queuedTasks.remove(id);
            try {
                task.run();
            } finally {
                runningTasks.remove(id);
            }
        }, ticks * 50);
        return new BukkitTask() {
            public int getTaskId() {
                return id;
            }

            public void cancel() {
                future.cancel(false);
                queuedTasks.remove(id);
            }
        };
    }

    public boolean isQueued(int taskId) {
        return queuedTasks.contains(taskId);
    }

    public boolean isCurrentlyRunning(int taskId) {
        return runningTasks.contains(taskId);
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return bukkit(main, task, 0);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return bukkit(main, task, delay);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return bukkit(pool, task, 0);
    }

    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return bukkit(pool, task, delay);
    }

    private ScheduledTask paper(ScheduledExecutorService executor, Consumer<ScheduledTask> task, long millis) {
        AtomicReference<ScheduledTask> scheduled = new AtomicReference<>();
        AtomicBoolean running = new AtomicBoolean();
        Future<?> future = schedule(executor, () -> {
            running.set(true);
            try {
                task.accept(scheduled.get());
            } finally {
                running.set(false);
            }
        }, millis);
        scheduled.set(new ScheduledTask() {
            // Always reports CANCELLED_BY_CALLER, even once the task has run or is running, where
            // Paper reports those states.
            public CancelledState cancel() {
                future.cancel(false);
                return CancelledState.CANCELLED_BY_CALLER;
            }

            public ExecutionState getExecutionState() {
                return future.isCancelled() ? ExecutionState.CANCELLED : running.get() ? ExecutionState.RUNNING
                        : future.isDone() ? ExecutionState.FINISHED : ExecutionState.IDLE;
            }
        });
        return scheduled.get();
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
        return paper(main, task, 0);
    }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        return paper(main, task, delayTicks * 50);
    }

    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        return paper(pool, task, 0);
    }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) {
        return paper(pool, task, unit.toMillis(delay));
    }
}
