// Stand-in for the Paper server: the sounds the plugin plays.
package org.bukkit;

public enum Sound {
    BLOCK_METAL_PRESSURE_PLATE_CLICK_ON, ENTITY_PLAYER_LEVELUP
}
