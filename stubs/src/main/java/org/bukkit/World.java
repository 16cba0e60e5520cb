// Stand-in for the Paper server: the one world, holding the entities that were spawned or dropped.
package org.bukkit;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

import java.util.ArrayList;
import java.util.List;

public class World {
    private final List<Entity> entities = new ArrayList<>();
    private int spawned;

    public List<Entity> getEntities() {
        return entities;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        // Only armor stands spawn here, whereas Paper's World spawns other entity types as well.
        if (type != EntityType.ARMOR_STAND) {
            throw new IllegalArgumentException("The stand-in spawns only armor stands, not " + type);
        }
        Entity stand = new ArmorStand(++spawned, location);
        entities.add(stand);
        return stand;
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        Item dropped = new Item(++spawned, location, item);
        entities.add(dropped);
        return dropped;
    }
}
