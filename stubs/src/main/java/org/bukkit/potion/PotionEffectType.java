// Stand-in for the Paper server: the potion effects the plugin names.
package org.bukkit.potion;

public enum PotionEffectType {
    GLOWING
}
