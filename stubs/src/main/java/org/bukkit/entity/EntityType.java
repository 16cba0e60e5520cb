// Stand-in for the Paper server: the kinds of entity the plugin meets.
package org.bukkit.entity;

public enum EntityType {
    ARMOR_STAND, DROPPED_ITEM, PLAYER
}
