// Stand-in for the Paper server: the potion kinds the plugin names.
package org.bukkit.potion;

public enum PotionType {
    INVISIBILITY
}
