// Stand-in for the Bukkit API's PlayerProfile: a player's id, name and skin textures (as on a player head).
package org.bukkit.profile;

import java.util.UUID;

public interface PlayerProfile {
    /** The player's id, or null when the profile has only a name. */
    UUID getUniqueId();

    String getName();

    /** The profile's textures; changes to them change the profile. */
    PlayerTextures getTextures();

    /** Copies the given textures into the profile (null clears them). */
    void setTextures(PlayerTextures textures);
}
