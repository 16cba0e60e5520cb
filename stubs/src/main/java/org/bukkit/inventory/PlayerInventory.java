// Stand-in for the Paper server: a player's 36 slots; slot 0 is the one held in the main hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(36);
    }

    public ItemStack getItemInMainHand() {
        // The main hand is always slot 0 here, unlike Bukkit, which uses the selected hotbar slot.
        return getItem(0) == null ? new ItemStack(Material.AIR) : getItem(0);
    }
}
