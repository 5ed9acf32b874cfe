// Stand-in for the Bukkit API's SkullMeta: the meta of a player head.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
    String getOwner();

    boolean setOwner(String owner);

    OfflinePlayer getOwningPlayer();

    boolean setOwningPlayer(OfflinePlayer owner);

    /** The profile of the head's owner, or null. */
    org.bukkit.profile.PlayerProfile getOwnerProfile();

    /** Makes the head the profile's: its owner and the skin of its textures. */
    void setOwnerProfile(org.bukkit.profile.PlayerProfile profile);
}
