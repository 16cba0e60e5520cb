// Stand-in for the Paper server: a player head; the skin's profile sits in the private field "profile".
package org.bukkit.inventory.meta;

import com.mojang.authlib.GameProfile;
import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private GameProfile profile;

    public boolean setOwningPlayer(OfflinePlayer owner) {
        profile = new GameProfile(owner.getUniqueId(), owner.getName());
        return true;
    }

    @Override
    public String toString() {
        return (profile == null ? "" : " head " + profile.getName() + " " + profile.getId()
                + (profile.getProperties().containsKey("textures") ? " with skin" : " no skin")) + super.toString();
    }
}
