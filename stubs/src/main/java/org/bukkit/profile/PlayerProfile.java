// Stand-in for the Bukkit API's PlayerProfile: a player's name and skin textures (as on a player head).
package org.bukkit.profile;

public interface PlayerProfile {
    String getName();

    PlayerTextures getTextures();
}
