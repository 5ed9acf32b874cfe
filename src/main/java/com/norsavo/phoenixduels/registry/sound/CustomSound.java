package com.norsavo.phoenixduels.registry.sound;

import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A configured sound: the server's sound name (e.g. BLOCK_NOTE_BLOCK_PLING), its volume and pitch.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class CustomSound {
    /**
     * A null name makes SoundProducer skip this sound.
     */
    @ConfigField
    private String name;
    /**
     * 1F is kept when the configuration leaves out volume or pitch.
     */
    @ConfigField
    private float volume = 1F;
    @ConfigField
    private float pitch = 1F;
}
