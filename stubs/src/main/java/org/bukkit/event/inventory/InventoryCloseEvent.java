// Stand-in for the Paper server: only Paper's reasons for closing an inventory are used.
package org.bukkit.event.inventory;

public class InventoryCloseEvent {
    public enum Reason {
        UNLOADED
    }
}
