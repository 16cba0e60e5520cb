// Stand-in for the Paper server: a player who joined at the console; messages to them are printed.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import standin.Console;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final String name;
    private boolean online;
    private long lastLogin;

    public Player(String name, Location location) {
        super(location);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** As an offline-mode server names players: from the name alone, the same at every join. */
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public long getLastLogin() {
        return lastLogin;
    }

    public boolean isOnline() {
        return online;
    }

    /** The console's join: the player is online from the given login time. */
    public void join(long loginTime) {
        online = true;
        lastLogin = loginTime;
    }

    /** The console's quit: the player is offline, with nothing open. */
    public void quit() {
        online = false;
        closeInventory();
    }

    public Location getEyeLocation() {
        Location eyes = getLocation();
        eyes.setY(eyes.getY() + 1.62);
        return eyes;
    }

    @Override
    public void sendMessage(String message) {
        Console.tell(name, message);
    }

    /**
     * Plays nothing in this stub, unlike Bukkit, where the player hears the sound at that
     * location.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }
}
