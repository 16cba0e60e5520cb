/*
 * Makes and recognises the selection wand item. create builds a stick with a hidden enchantment,
 * hidden attributes, a gold display name and one lore line, and isWand checks a stack for a subset
 * of those markers.
 */
package cx.wasabi.standshop.util;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class WandFactory {

    public static ItemStack create() {

        ItemStack ret = new ItemStack(Material.STICK);
        ItemMeta meta = ret.getItemMeta();

        /* Appearance. */
        meta.addEnchant(Enchantment.DURABILITY, 1, false);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES);
        meta.setDisplayName(ChatColor.GOLD + "Selection Wand");
        meta.setLore(Collections.singletonList("For StandShop"));

        /* Attack damage modifier that leaves the damage unchanged. */
        meta.addAttributeModifier(Attribute.GENERIC_ATTACK_DAMAGE,
                new AttributeModifier(UUID.randomUUID().toString(),
                        0.0, AttributeModifier.Operation.MULTIPLY_SCALAR_1));

        ret.setItemMeta(meta);
        return ret;
    }

    /**
     * Display name and attribute modifier are not checked; the lore test is a case-insensitive
     * substring match, so a single lore line such as "Made for StandShop use" also passes.
     */
    public static boolean isWand(ItemStack stack) {

        if (!stack.getType().equals(Material.STICK)) return false;
        if (!stack.hasItemMeta()) return false;

        ItemMeta meta = stack.getItemMeta();

        if (!meta.hasEnchant(Enchantment.DURABILITY)) return false;
        if (!meta.hasItemFlag(ItemFlag.HIDE_ENCHANTS)) return false;
        if (!meta.hasLore()) return false;

        List<String> lore = Objects.isNull(meta.getLore())
                ? Collections.emptyList()
                : meta.getLore();

        if (lore.size() != 1) return false;
        return lore.get(0).toLowerCase().contains("for standshop");
    }
}
