// Stand-in for the Paper server: something in the world, numbered in spawn order for the console.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

import java.util.UUID;

/**
 * Paper's Entity is an interface, whereas this is a class that holds its own fields and a spawn
 * number used only for console output.
 */
public class Entity {
    private final UUID id = UUID.randomUUID();
    private final EntityType type;
    private final int number;
    private Location location;
    private boolean valid = true;
    private boolean invulnerable;
    private boolean gravity = true;
    private String customName;
    private boolean customNameVisible;

    public Entity(EntityType type, int number, Location location) {
        this.type = type;
        this.number = number;
        this.location = location.clone();
    }

    public EntityType getType() {
        return type;
    }

    /** The number the console's hit and entities lines use. */
    public int getNumber() {
        return number;
    }

    public UUID getUniqueId() {
        return id;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public boolean isValid() {
        return valid;
    }

    public void remove() {
        valid = false;
        getWorld().getEntities().remove(this);
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean hasGravity() {
        return gravity;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        customName = name;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    @Override
    public String toString() {
        return number + " " + type + " " + id + " at " + location + (invulnerable ? " invulnerable" : "")
                + (gravity ? " gravity" : " no-gravity")
                + (customName == null ? "" : " name \"" + customName + "\" " + (customNameVisible ? "shown" : "hidden"));
    }
}
