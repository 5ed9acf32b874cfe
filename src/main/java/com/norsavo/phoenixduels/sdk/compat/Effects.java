package com.norsavo.phoenixduels.sdk.compat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.bukkit.potion.PotionEffectType;

/**
 * Potion effect types by name: the current name (STRENGTH, minecraft:strength) or the legacy
 * Bukkit name of older server versions (INCREASE_DAMAGE).
 */
public final class Effects {
    /**
     * Keys are upper-case legacy names; values are the current names.
     */
    private static final Map<String, String> LEGACY = new HashMap<>();

    static {
        LEGACY.put("SLOW", "SLOWNESS");
        LEGACY.put("FAST_DIGGING", "HASTE");
        LEGACY.put("SLOW_DIGGING", "MINING_FATIGUE");
        LEGACY.put("INCREASE_DAMAGE", "STRENGTH");
        LEGACY.put("HEAL", "INSTANT_HEALTH");
        LEGACY.put("HARM", "INSTANT_DAMAGE");
        LEGACY.put("JUMP", "JUMP_BOOST");
        LEGACY.put("CONFUSION", "NAUSEA");
        LEGACY.put("DAMAGE_RESISTANCE", "RESISTANCE");
    }

    private Effects() {
    }

    /**
     * The effect type of that name (any case), if the server has it.
     */
    public static Optional<PotionEffectType> match(String name) {
        if (name == null)
            return Optional.empty();
        // Trimmed and upper-cased with Locale.ROOT, so " slow " becomes SLOW whatever the server's
        // default locale.
        String upper = name.trim().toUpperCase(Locale.ROOT);
        PotionEffectType type = PotionEffectType.getByName(upper);
        // The current name is tried first; the legacy table is only a fallback, so a server that
        // still knows the old name uses it as is.
        if (type == null && LEGACY.containsKey(upper))
            type = PotionEffectType.getByName(LEGACY.get(upper));
        return Optional.ofNullable(type);
    }
}
