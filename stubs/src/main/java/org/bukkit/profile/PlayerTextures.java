// Stand-in for the Bukkit API's PlayerTextures: where a profile's skin is.
package org.bukkit.profile;

public interface PlayerTextures {
    /** The skin's address, or null when the profile has no skin. */
    java.net.URL getSkin();
}
