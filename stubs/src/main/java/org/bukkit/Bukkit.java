// Stand-in for the Paper server: static access to the one running server.
package org.bukkit;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    static void setServer(Server running) {
        server = running;
    }

    public static Inventory createInventory(HumanEntity owner, int size) {
        return new Inventory(size);
    }
}
