// Stand-in for a Bukkit/Paper server, which no reachable registry serves: it loads and enables
// plug-ins, delivers events and commands, keeps online players and runs the tick scheduler.
package stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Plays a Bukkit server, plugin manager and scheduler in one object: loadPlugin enables each jar's
 * main class, callEvent passes events by reflection to the handlers registerEvents collected, and
 * tick advances the clock that runs scheduled tasks. main ticks on a daemon thread every 50 ms and
 * feeds console lines in as commands, both under the server's lock.
 */
public class StubServer implements Server, PluginManager, BukkitScheduler {
    private record RegisteredHandler(Plugin plugin, Listener listener, Method method) {
    }

    private final File pluginsFolder;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<RegisteredHandler> handlers = new ArrayList<>();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final List<String> log = new ArrayList<>();
    private long currentTick;

    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    public StubServer(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    /** Reads plugin.yml from the loader, creates the main class and enables it. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        String name = description.getName();
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()
                        + (record.getThrown() == null ? "" : " " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin.init(this, description, new File(pluginsFolder, name), loader, logger);
        plugins.add(plugin);
        logger.info("Enabling " + name + " v" + description.getVersion());
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + name, e);
            disablePlugin(plugin);
        }
        return plugin;
    }

    private void print(String line) {
        log.add(line);
        System.out.println(line);
    }

    /** Every line the console printed, log lines and messages to the console alike. */
    public List<String> getLog() {
        return log;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /** Sends the line to the enabled plug-in whose plugin.yml declares its first word. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        for (JavaPlugin plugin : plugins) {
            // Unlike Bukkit, no permission is checked here and the result of onCommand is ignored,
            // so returning false sends no usage message.
            if (plugin.isEnabled() && plugin.getDescription().getCommands().containsKey(words[0])) {
                plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
                return true;
            }
        }
        sender.sendMessage("Unknown command: " + words[0]);
        return false;
    }

    public Player addPlayer(String name) {
        Player player = new Player(name);
        players.put(player.getUniqueId(), player);
        return player;
    }

    /** The player leaves: the quit event goes out while the player is still online. */
    public void removePlayer(Player player) {
        callEvent(new PlayerQuitEvent(player));
        players.remove(player.getUniqueId());
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public String getName() {
        return "StubServer";
    }

    @Override
    public String getVersion() {
        return "1.0-stand-in";
    }

    @Override
    public boolean getOnlineMode() {
        // Always true, unlike Bukkit, which reads online mode from the server's settings.
        return true;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here, whereas Bukkit also registers a listener's
        // non-public handler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new RegisteredHandler(plugin, listener, method));
            }
        }
    }

    /**
     * Each handler whose parameter type accepts the event gets it, except one marked
     * ignoreCancelled once the event is cancelled; a throw is only logged.
     */
    @Override
    public void callEvent(Event event) {
        // Handlers run in registration order, and the EventHandler priority is ignored, unlike
        // Bukkit, which calls handlers by priority.
        for (RegisteredHandler handler : List.copyOf(handlers)) {
            boolean skip = event instanceof Cancellable cancellable && cancellable.isCancelled()
                    && handler.method().getAnnotation(EventHandler.class).ignoreCancelled();
            if (handler.method().getParameterTypes()[0].isInstance(event) && !skip) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    handler.plugin().getLogger().log(Level.SEVERE, "Could not pass "
                            + event.getClass().getSimpleName() + " to " + handler.method().getName(), cause);
                }
            }
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        javaPlugin.setEnabled(false);
        javaPlugin.onDisable();
        handlers.removeIf(handler -> handler.plugin() == plugin);
        tasks.removeIf(task -> task.getOwner() == plugin);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 1, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period of 0 runs the task once here, whereas Bukkit treats a timer period of 0 as 1
        // and repeats the task every tick.
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /** One server tick: every task that is due runs. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : List.copyOf(tasks)) {
            if (!task.runIfDue(currentTick)) {
                tasks.remove(task);
            }
        }
    }

    /** The start command: java -jar stubs.jar PLUGIN.jar ...; console lines are commands, "stop" ends it. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File("plugins"));
        for (String jar : args) {
            URL url = new File(jar).toURI().toURL();
            server.loadPlugin(new URLClassLoader(new URL[] {url}, StubServer.class.getClassLoader()));
        }
        Thread ticker = new Thread(() -> {
            while (true) {
                synchronized (server) {
                    server.tick();
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        ticker.setDaemon(true);
        ticker.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
            if (!line.isBlank()) {
                synchronized (server) {
                    server.dispatchCommand(server.console, line);
                }
            }
        }
        synchronized (server) {
            server.plugins.forEach(server::disablePlugin);
        }
        System.exit(0);
    }
}
