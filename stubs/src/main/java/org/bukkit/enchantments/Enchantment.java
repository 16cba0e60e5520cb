// Stand-in for the Paper server: the enchantments the plugin names.
package org.bukkit.enchantments;

public enum Enchantment {
    DURABILITY
}
