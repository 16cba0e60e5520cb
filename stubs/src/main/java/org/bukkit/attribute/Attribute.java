// Stand-in for the Paper server: the item attributes the plugin names.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_ATTACK_DAMAGE
}
