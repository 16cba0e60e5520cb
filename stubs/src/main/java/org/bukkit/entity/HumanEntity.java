// Stand-in for the Paper server: a player's body, with the inventory they carry and the one they have open.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends Entity {
    private final PlayerInventory inventory = new PlayerInventory();
    private Inventory open;

    public HumanEntity(Location location) {
        super(EntityType.PLAYER, 0, location);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The inventory this player has open, or null when none is. */
    public Inventory getOpenInventory() {
        return open;
    }

    public void openInventory(Inventory inventory) {
        closeInventory();
        open = inventory;
        inventory.getViewers().add(this);
    }

    public void closeInventory() {
        if (open != null) {
            open.getViewers().remove(this);
            open = null;
        }
    }

    /** Paper's: closes with a reason, which the stand-in does not tell apart. */
    public void closeInventory(InventoryCloseEvent.Reason reason) {
        closeInventory();
    }
}
