// Stand-in for the Paper server: an item lying on the ground.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private final ItemStack stack;

    public Item(int number, Location location, ItemStack stack) {
        super(EntityType.DROPPED_ITEM, number, location);
        this.stack = stack.clone();
    }

    @Override
    public String toString() {
        return super.toString() + "\n  item " + stack;
    }
}
