/*
 * Spawns one firework at a location and gives it a single random burst, drawing the shape, main
 * colour, fade colour, flicker and trail independently; the caller chooses only the flight power.
 */
package com.norsavo.phoenixduels.lib.common.utils.utility;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.meta.FireworkMeta;

public final class FireworkUtil {
    /**
     * The main and fade colours are each drawn from this same list, so they can match.
     */
    private static final Color[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.ORANGE,
            Color.FUCHSIA, Color.PURPLE, Color.AQUA, Color.WHITE};

    private FireworkUtil() {
    }

    /** Launches a firework at the location with the given flight power and a random burst. */
    public static Firework spawnFirework(Location location, int power) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        FireworkEffect.Type[] types = FireworkEffect.Type.values();
        Firework firework = location.getWorld().spawn(location, Firework.class);
        FireworkMeta meta = firework.getFireworkMeta();
        meta.addEffect(FireworkEffect.builder()
                .with(types[random.nextInt(types.length)])
                .withColor(COLORS[random.nextInt(COLORS.length)])
                .withFade(COLORS[random.nextInt(COLORS.length)])
                .flicker(random.nextBoolean())
                .trail(random.nextBoolean())
                .build());
        meta.setPower(power);
        // Changes to the meta take effect only once it is written back here.
        firework.setFireworkMeta(meta);
        return firework;
    }
}
