// Stand-in for the Paper server: the base of a plugin's main class, made by the server from plugin.yml.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

import java.io.File;

public class JavaPlugin {
    private Server server;
    private String name;
    private File dataFolder;

    /** Called by the server right after it makes the plugin, before onEnable. */
    public final void init(Server server, String name, File dataFolder) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
    }

    /** The loaded plugin of this main class; it answers from the plugin's making on. */
    public static <T extends JavaPlugin> T getPlugin(Class<T> mainClass) {
        for (JavaPlugin plugin : Bukkit.getServer().getPlugins()) {
            if (plugin.getClass() == mainClass) {
                return mainClass.cast(plugin);
            }
        }
        throw new IllegalArgumentException(mainClass.getName() + " is not a loaded plugin");
    }

    public String getName() {
        return name;
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
