// Stand-in for the Paper server: a row-major grid of item slots and the players who have it open.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Inventory {
    private final ItemStack[] items;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public Inventory(int size) {
        items = new ItemStack[size];
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    public void clear() {
        Arrays.fill(items, null);
    }

    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null || items[i].getType() == Material.AIR) {
                return i;
            }
        }
        return -1;
    }

    // Puts each item into the first empty slot; an item that finds no room is not added.
    public void addItem(ItemStack... add) {
        // Never stacks onto like items, unlike Bukkit, which fills those first.
        for (ItemStack item : add) {
            int slot = firstEmpty();
            if (slot >= 0) {
                items[slot] = item;
            }
        }
    }

    public List<HumanEntity> getViewers() {
        return viewers;
    }
}
