// Stand-in for the Paper server: a player who has joined at some time, online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    /** Paper's: when the player last joined, in milliseconds since the epoch. */
    long getLastLogin();
}
