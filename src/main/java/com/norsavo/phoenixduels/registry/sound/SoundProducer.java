package com.norsavo.phoenixduels.registry.sound;

import com.norsavo.phoenixduels.Duels;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * A short tune: numbered steps, each a set of sounds played together. Step n plays n times the
 * delay (in ticks) after the start.
 */
public class SoundProducer {
    private final Map<Integer, List<CustomSound>> steps;

    public SoundProducer(Map<Integer, List<CustomSound>> steps) {
        this.steps = steps;
    }

    /** Plays every step to each player at their location; sound names the server does not know are skipped. */
    public void play(Collection<Player> players, int delay) {
        for (Map.Entry<Integer, List<CustomSound>> step : steps.entrySet()) {
            // Multiplied as a long so large steps or delays cannot overflow int. For example, step
            // 3 with delay 4 plays 12 ticks after the start.
            long ticks = (long) step.getKey() * delay;
            for (Player player : players) {
                Runnable task = () -> play(player, step.getValue());
                // Step 0, a negative step or a zero delay runs at once instead of being scheduled.
                if (ticks <= 0) Duels.getScheduler().execute(player, task);
                else Duels.getScheduler().runSync(player, task, ticks);
            }
        }
    }

    private static void play(Player player, List<CustomSound> sounds) {
        // A delayed step may fire after the player has left.
        if (!player.isOnline()) return;
        for (CustomSound sound : sounds) {
            if (sound.getName() == null) continue;
            try {
                // Trimmed and upper-cased, so " block_note_block_pling" still matches. An unknown
                // name makes valueOf throw, and only that sound is skipped.
                Sound bukkitSound = Sound.valueOf(sound.getName().trim().toUpperCase(Locale.ROOT));
                player.playSound(player.getLocation(), bukkitSound, sound.getVolume(), sound.getPitch());
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
