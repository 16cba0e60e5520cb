// Stand-in for the Paper server: loads the jars in plugins/ by their plugin.yml, runs the tasks of each
// tick, routes commands and keeps the world and everyone who has joined.
package org.bukkit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarFile;

public class Server {
    private record Registered(JavaPlugin plugin, Command command) {
    }

    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final World world = new World();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<URLClassLoader> loaders = new ArrayList<>();
    private final Map<String, Registered> commands = new HashMap<>();
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private long tick;

    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld() {
        return world;
    }

    public List<JavaPlugin> getPlugins() {
        return plugins;
    }

    /** Everyone who has ever joined, keyed by name; the console's join adds to it. */
    public Map<String, Player> getPlayers() {
        return players;
    }

    public OfflinePlayer[] getOfflinePlayers() {
        return players.values().toArray(new OfflinePlayer[0]);
    }

    public Entity getEntity(UUID id) {
        for (Entity entity : world.getEntities()) {
            if (entity.getUniqueId().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    /** Each jar in plugins/ gets a class loader of its own and is made, then every plugin is enabled. */
    public void loadPlugins() {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try (JarFile file = new JarFile(jar); InputStream yml = file.getInputStream(file.getEntry("plugin.yml"))) {
                Map<String, Object> description = new Yaml(new SafeConstructor(new LoaderOptions())).load(yml);
                String name = (String) description.get("name");
                URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
                loaders.add(loader);
                JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                        .getDeclaredConstructor().newInstance();
                plugin.init(this, name, new File(folder, "plugins/" + name));
                plugins.add(plugin);
                Object declared = description.get("commands");
                if (declared instanceof Map<?, ?> map) {
                    map.forEach((label, settings) -> commands.put(label.toString().toLowerCase(), new Registered(plugin,
                            new Command(label.toString(), String.valueOf(((Map<?, ?>) settings).get("usage"))))));
                }
            } catch (Exception e) {
                System.out.println("[Server] Could not load " + jar.getName() + ": " + e);
            }
        }
        for (JavaPlugin plugin : plugins) {
            System.out.println("[Server] Enabling " + plugin.getName());
            try {
                plugin.onEnable();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /** Disables every plugin: its onDisable runs, then its tasks, listeners and commands are gone. */
    public void disablePlugins() {
        for (JavaPlugin plugin : plugins) {
            System.out.println("[Server] Disabling " + plugin.getName());
            try {
                plugin.onDisable();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            tasks.stream().filter(t -> t.getPlugin() == plugin).forEach(BukkitRunnable::cancel);
            pluginManager.unregister(plugin);
        }
        plugins.clear();
        commands.clear();
        for (URLClassLoader loader : loaders) {
            try {
                loader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        loaders.clear();
    }

    /** Runs a command line (without its slash) for the sender, as the plugin that declares it. */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        Registered target = commands.get(words[0].toLowerCase());
        if (target == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        try {
            if (!target.plugin.onCommand(sender, target.command, words[0], args)) {
                sender.sendMessage(target.command.getUsage());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** Returns the tick at which a task that waits the given number of ticks is due. */
    public long schedule(BukkitRunnable task, long delay) {
        tasks.add(task);
        return tick + Math.max(delay, 0);
    }

    /** One tick of the game: every task that is due runs; tasks made meanwhile wait for the next tick. */
    public void tick() {
        tick++;
        for (BukkitRunnable task : new ArrayList<>(tasks)) {
            try {
                task.tick(tick);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        tasks.removeIf(BukkitRunnable::isCancelled);
    }
}
