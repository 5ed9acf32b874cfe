// Stand-in for the Bukkit API's SoundGroup: the sounds a block makes, and their volume and pitch.
package org.bukkit;

public interface SoundGroup {
    float getVolume();

    float getPitch();

    Sound getBreakSound();

    Sound getStepSound();

    Sound getPlaceSound();

    Sound getHitSound();

    Sound getFallSound();
}
