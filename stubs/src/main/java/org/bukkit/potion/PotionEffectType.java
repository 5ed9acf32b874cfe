// Stand-in for the Bukkit API's PotionEffectType: the kinds of potion effect, by key name.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This stub has no getKey, getByKey or values, unlike Bukkit's PotionEffectType, which is Keyed
 * and offers all three.
 */
public class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_KEY = new LinkedHashMap<>();

    public static final PotionEffectType SPEED = register("speed");
    public static final PotionEffectType SLOWNESS = register("slowness");
    public static final PotionEffectType HASTE = register("haste");
    public static final PotionEffectType MINING_FATIGUE = register("mining_fatigue");
    public static final PotionEffectType STRENGTH = register("strength");
    public static final PotionEffectType INSTANT_HEALTH = register("instant_health");
    public static final PotionEffectType INSTANT_DAMAGE = register("instant_damage");
    public static final PotionEffectType JUMP_BOOST = register("jump_boost");
    public static final PotionEffectType NAUSEA = register("nausea");
    public static final PotionEffectType REGENERATION = register("regeneration");
    public static final PotionEffectType RESISTANCE = register("resistance");
    public static final PotionEffectType FIRE_RESISTANCE = register("fire_resistance");
    public static final PotionEffectType WATER_BREATHING = register("water_breathing");
    public static final PotionEffectType INVISIBILITY = register("invisibility");
    public static final PotionEffectType BLINDNESS = register("blindness");
    public static final PotionEffectType NIGHT_VISION = register("night_vision");
    public static final PotionEffectType HUNGER = register("hunger");
    public static final PotionEffectType WEAKNESS = register("weakness");
    public static final PotionEffectType POISON = register("poison");
    public static final PotionEffectType WITHER = register("wither");
    public static final PotionEffectType HEALTH_BOOST = register("health_boost");
    public static final PotionEffectType ABSORPTION = register("absorption");
    public static final PotionEffectType SATURATION = register("saturation");
    public static final PotionEffectType GLOWING = register("glowing");
    public static final PotionEffectType LEVITATION = register("levitation");
    public static final PotionEffectType LUCK = register("luck");
    public static final PotionEffectType UNLUCK = register("unluck");
    public static final PotionEffectType SLOW_FALLING = register("slow_falling");
    public static final PotionEffectType CONDUIT_POWER = register("conduit_power");
    public static final PotionEffectType DOLPHINS_GRACE = register("dolphins_grace");
    public static final PotionEffectType BAD_OMEN = register("bad_omen");
    public static final PotionEffectType HERO_OF_THE_VILLAGE = register("hero_of_the_village");
    public static final PotionEffectType DARKNESS = register("darkness");
    public static final PotionEffectType TRIAL_OMEN = register("trial_omen");
    public static final PotionEffectType RAID_OMEN = register("raid_omen");
    public static final PotionEffectType WIND_CHARGED = register("wind_charged");
    public static final PotionEffectType WEAVING = register("weaving");
    public static final PotionEffectType OOZING = register("oozing");
    public static final PotionEffectType INFESTED = register("infested");

    private final String key;

    private PotionEffectType(String key) {
        this.key = key;
    }

    private static PotionEffectType register(String key) {
        PotionEffectType type = new PotionEffectType(key);
        BY_KEY.put(key, type);
        return type;
    }

    /** The constant's name, e.g. INSTANT_HEALTH. */
    public String getName() {
        return key.toUpperCase(Locale.ROOT);
    }

    /** By constant name or key name (with or without "minecraft:"); null if unknown. */
    public static PotionEffectType getByName(String name) {
        if (name == null) return null;
        String key = name.toLowerCase(Locale.ROOT);
        return BY_KEY.get(key.startsWith("minecraft:") ? key.substring("minecraft:".length()) : key);
    }

    @Override
    public String toString() {
        return "PotionEffectType[minecraft:" + key + "]";
    }
}
