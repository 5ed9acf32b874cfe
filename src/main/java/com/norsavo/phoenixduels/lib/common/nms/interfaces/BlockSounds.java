/*
 * Declares a block's break, hit, step, place and fall sounds, plus playback volume and pitch.
 */
package com.norsavo.phoenixduels.lib.common.nms.interfaces;

import org.bukkit.Sound;

public interface BlockSounds {

    Sound getBreakSound();

    Sound getHitSound();

    Sound getStepSound();

    Sound getPlaceSound();

    Sound getFallSound();

    float getVolume();

    float getPitch();
}
