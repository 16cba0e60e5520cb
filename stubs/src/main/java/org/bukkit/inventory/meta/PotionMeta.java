// Stand-in for the Paper server: a potion item and its base kind.
package org.bukkit.inventory.meta;

import org.bukkit.potion.PotionData;

public class PotionMeta extends ItemMeta {
    private PotionData base;

    public void setBasePotionData(PotionData data) {
        base = data;
    }

    @Override
    public String toString() {
        return (base == null ? "" : " potion " + base.getType()) + super.toString();
    }
}
