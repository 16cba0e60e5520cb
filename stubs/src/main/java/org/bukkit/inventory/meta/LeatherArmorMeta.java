// Stand-in for the Paper server: leather armour, undyed in the game's leather brown until coloured.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public class LeatherArmorMeta extends ItemMeta {
    private Color color = Color.fromRGB(0xA0, 0x65, 0x40);

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return " colour " + color + super.toString();
    }
}
