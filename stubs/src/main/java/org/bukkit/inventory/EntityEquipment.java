// Stand-in for the Paper server: what an entity wears; items are copied in and out, empty is AIR.
package org.bukkit.inventory;

import org.bukkit.Material;

import java.util.EnumMap;
import java.util.Map;

public class EntityEquipment {
    private final Map<EquipmentSlot, ItemStack> worn = new EnumMap<>(EquipmentSlot.class);

    public ItemStack getItem(EquipmentSlot slot) {
        ItemStack item = worn.get(slot);
        return item == null ? new ItemStack(Material.AIR) : item.clone();
    }

    public void setItem(EquipmentSlot slot, ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            worn.remove(slot);
        } else {
            worn.put(slot, item.clone());
        }
    }

    public ItemStack getHelmet() {
        return getItem(EquipmentSlot.HEAD);
    }

    public void setHelmet(ItemStack item) {
        setItem(EquipmentSlot.HEAD, item);
    }

    public ItemStack getChestplate() {
        return getItem(EquipmentSlot.CHEST);
    }

    public void setChestplate(ItemStack item) {
        setItem(EquipmentSlot.CHEST, item);
    }

    public ItemStack getLeggings() {
        return getItem(EquipmentSlot.LEGS);
    }

    public void setLeggings(ItemStack item) {
        setItem(EquipmentSlot.LEGS, item);
    }

    public ItemStack getBoots() {
        return getItem(EquipmentSlot.FEET);
    }

    public void setBoots(ItemStack item) {
        setItem(EquipmentSlot.FEET, item);
    }

    public void clear() {
        worn.clear();
    }
}
