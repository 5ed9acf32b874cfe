// Stand-in for the Bukkit API's PlayerTextures: where a profile's skin is.
package org.bukkit.profile;

public interface PlayerTextures {
    /** The skin's address, or null when the profile has no skin. */
    java.net.URL getSkin();

    /** Sets the skin's address (a textures.minecraft.net URL); null removes the skin. */
    void setSkin(java.net.URL skinUrl);
}
