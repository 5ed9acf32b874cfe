package com.norsavo.phoenixduels.registry.rule;

import com.norsavo.phoenixduels.internal.Key;

/**
 * Built-in rule keys. The strings must match the names used in configuration, after the adapter
 * upper-cases them and replaces spaces with underscores.
 */
public final class Rules {
    /**
     * The cooldown between the usage of pearls.
     */
    public static final Key ENDER_PEARL_COOLDOWN = Key.of("ENDER_PEARL_COOLDOWN");
    /**
     * The cooldown between the usage of {@link Material#GOLDEN_APPLE}.
     */
    public static final Key GOLDEN_APPLE_COOLDOWN = Key.of("GOLDEN_APPLE_COOLDOWN");
    /**
     * The cooldown between the usage of {@link Material#ENCHANTED_GOLDEN_APPLE}.
     */
    public static final Key GOD_APPLE_COOLDOWN = Key.of("GOD_APPLE_COOLDOWN");
    /**
     * Prevents any use of the pearl.
     */
    public static final Key DISABLE_ENDER_PEARL = Key.of("DISABLE_ENDER_PEARL");
    /**
     * Prevents the use of the elytra and removes it.
     */
    public static final Key DISABLE_ELYTRA = Key.of("DISABLE_ELYTRA");
    /**
     * Prevents the use of {@link Material#TOTEM_OF_UNDYING} and refunds the item.
     */
    public static final Key DISABLE_TOTEM_OF_UNDYING = Key.of("DISABLE_TOTEM_OF_UNDYING");
    /**
     * Prevents any break and placement of blocks.
     */
    public static final Key DISABLE_BLOCK_BREAK_PLACE = Key.of("DISABLE_BLOCK_BREAK_PLACE");
    /**
     * Prevents the player from breaking blocks that they didn't place.
     */
    public static final Key ONLY_SELF_PLACED_BLOCK_BREAKING = Key.of("ONLY_SELF_PLACED_BLOCK_BREAKING");
    /**
     * Prevents the accumulation of arrows on the ground and removes them after a tick.
     */
    public static final Key ARROWS_ON_GROUND_DESPAWN = Key.of("ARROWS_ON_GROUND_DESPAWN");
    /**
     * Removes the empty bottle after the use.
     */
    public static final Key REMOVE_EMPTY_BOTTLE = Key.of("REMOVE_EMPTY_BOTTLE");
    /**
     * Prevents any type of damage.
     */
    public static final Key NO_DAMAGE = Key.of("NO_DAMAGE");
    /**
     * Prevents the slow health regenerescence.
     */
    public static final Key NO_NATURAL_REGEN = Key.of("NO_NATURAL_REGEN");
    /**
     * Prevents the hunger bar from falling.
     */
    public static final Key NO_HUNGER = Key.of("NO_HUNGER");
    /**
     * Prevents the pvp-delay of 0.5 seconds.
     */
    public static final Key NO_HIT_DELAY_RULE = Key.of("NO_HIT_DELAY_RULE");
    /**
     * Prevents any damage caused by falling.
     */
    public static final Key NO_FALL_DAMAGE = Key.of("NO_FALL_DAMAGE");
    /**
     * Enables the use of the {@link Material#MUSHROOM_STEW} to heal 2.5 hearts.
     */
    public static final Key SOUP = Key.of("SOUP");
    /**
     * Enables the use of the {@link Material#PLAYER_HEAD} to heal 2.5 hearts.
     */
    public static final Key GOLDEN_HEAD = Key.of("GOLDEN_HEAD");
    /**
     * The list of effects given to a PlayerInstance on respawn.
     * Rule not supported on Kits matches, you have to define a custom
     * rule implementation in your plugin and register it via {@link RuleRegistry}.
     */
    public static final Key POTION_EFFECTS = Key.of("POTION_EFFECTS");
    /**
     * Disables the 2x2 crafting slot, that's yours and another slot to
     * crafts helmet, chestplate, etc, to avoid players to combinate the
     * naturally included item, like full dimaond armor.
     */
    public static final Key DISABLE_CRAFTING_SLOT = Key.of("DISABLE_CRAFTING_SLOT");
    /**
     * Deals damage to the player if present, each second
     * in touch with the water.
     */
    public static final Key WATER_SLOWLY_DAMAGE = Key.of("WATER_SLOWLY_DAMAGE");
    /**
     * Kills the player per touch with water.
     */
    public static final Key TOUCH_WATER_DIE = Key.of("TOUCH_WATER_DIE");
    /**
     * Kills the player per touch with lava.
     */
    public static final Key TOUCH_LAVA_DIE = Key.of("TOUCH_LAVA_DIE");
    /**
     * Touching the void kills the player.
     */
    public static final Key TOUCH_VOID_DIE = Key.of("TOUCH_VOID_DIE");
    /**
     * Enables the auto win when a player steps on a pressure plate.
     */
    public static final Key PRESSURE_PLATE_INSTANT_WIN = Key.of("PRESSURE_PLATE_INSTANT_WIN");
    /**
     * Enables only the arrow damage.
     */
    public static final Key ONLY_ARROW_DAMAGE = Key.of("ONLY_ARROW_DAMAGE");
    /**
     * Enables extra hearts to the players.
     */
    public static final Key EXTRA_HEARTS = Key.of("EXTRA_HEARTS");
    /**
     * Prevents breaking blocks placed by a player before a specified time.
     */
    public static final Key TIMED_BLOCK = Key.of("TIMED_BLOCK");
    /**
     * Prevents the drop of any item of the player.
     */
    public static final Key DISABLE_ITEM_DROP = Key.of("DISABLE_ITEM_DROPS");
    /**
     * Keeps the inventory after death.
     */
    public static final Key KEEP_INVENTORY = Key.of("KEEP_INVENTORY");
    /**
     * Enables the use of fireball.
     */
    public static final Key FIREBALL = Key.of("FIREBALL");
    /**
     * Multiplies the damage for each attack on a player.
     */
    public static final Key EXTRA_DAMAGE = Key.of("EXTRA_DAMAGE");
    /**
     * Provides infinite block of arrow/fireball/everything that you can hold!.
     */
    public static final Key UNLIMITED_BLOCKS = Key.of("UNLIMITED_BLOCKS");
    /**
     * Disables damage durability (armor and tool).
     */
    public static final Key NO_DURABILITY_LOSS = Key.of("NO_DURABILITY_LOSS");
    /**
     * Steal a heart per hit. The heart will be given only when a player hits another one.
     */
    public static final Key LIFESTEAL = Key.of("LIFESTEAL");
    /**
     * Enables the opponents highlighting.
     */
    public static final Key GLOWING = Key.of("GLOWING");
    /**
     * Automatically ignites placed TNT.
     */
    public static final Key TNT_AUTO_IGNITE = Key.of("TNT_AUTO_IGNITE");
    /**
     * Allows the arrow to be stuck in the map's blocks.<br>
     * Prevents the "arrows-in-wall" exploited glitch, force the arrow to be stuck into the block vertically and horizontally.
     */

    public static final Key ARROW_TO_BLOCK = Key.of("ARROW_TO_BLOCK");
    /**
     * Prevents the "swag mechanics" introduced with the 1.9 update.<br>
     * Use mechanics that exists before 1.9 update, like no damage on aiming, old criticals, etc.
     */
    public static final Key OLD_COMBAT_MECHANICS = Key.of("OLD_COMBAT_MECHANICS");
    /**
     * Drops the player's loot on death.
     */
    public static final Key DROP_PLAYER_LOOT = Key.of("DROP_PLAYER_LOOT");
    /**
     * Adds a cooldown between each bow shot, an xp bar will be shown.
     */
    public static final Key BOW_COOLDOWN = Key.of("BOW_COOLDOWN");
    /**
     * Its configuration name is the same as the field name.
     */
    public static final Key GET_TARGET_KILLS = Key.of("GET_TARGET_KILLS");
    /**
     * Heal the player on kill for a specified amount of health.
     */
    public static final Key HEAL_ON_KILL = Key.of("HEAL_ON_KILL");
    /**
     * Feed the player on kill for a specified amount.
     */
    public static final Key FEED_ON_KILL = Key.of("FEED_ON_KILL");
    /**
     * Resets the kit of the player triggering this rule on kill.
     */
    public static final Key KIT_RESET_ON_KILL = Key.of("KIT_RESET_ON_KILL");
    /**
     * Replaces the health bar with level experience bar and if you level up, it displays level number as your health.
     */
    public static final Key HEALTH_INDICATORS = Key.of("HEALTH_INDICATORS");
    /**
     * Sends player damage to arena organizer if you hit someone, don't change the target health.
     */
    public static final Key DAMAGE_INDICATORS = Key.of("DAMAGE_INDICATORS");
    /**
     * Sends player heal indicator to arena organizer if you hit someone, don't change the target health.
     */
    public static final Key HEAL_INDICATORS = Key.of("HEAL_INDICATORS");
    /**
     * Allow the entrance on mount, vehicle, etc...
     */
    public static final Key RIDE_ENTITY = Key.of("RIDE_ENTITY");
    /**
     * When the dead round timer is called, it removes any dropped items.
     */
    public static final Key CLEAN_DROPS_ON_REGENERATION = Key.of("CLEAN_DROPS_ON_REGENERATION");
    /**
     * Shrinks the world border after arena starting.
     */
    public static final Key SHRINKING_BORDER = Key.of("SHRINKING_BORDER");


    // Core Internal custom rules.
    /**
     * The bed fight core custom rule.
     */
    public static final Key BED_FIGHT = Key.of("BED_FIGHT");
    /**
     * The bridge custom rule.
     */
    public static final Key BRIDGE = Key.of("BRIDGE");
    /**
     * The tnt-run custom rule.
     */
    public static final Key TNT_RUN = Key.of("TNT_RUN");
    /**
     * The spleef custom rule.
     */
    public static final Key SPLEEF = Key.of("SPLEEF");
    /**
     * The boxing custom rule.
     */
    public static final Key BOXING = Key.of("BOXING");
    /**
     * The pillar of fortune custom rule.
     */
    public static final Key PILLAR_OF_FORTUNE = Key.of("PILLAR_OF_FORTUNE");

    /**
     * The sky wars custom rule.
     */
    public static final Key SKY_WARS = Key.of("SKY_WARS");

    /**
     * The Floor Is Lava custom rule.
     */
    public static final Key FLOOR_IS_LAVA = Key.of("FLOOR_IS_LAVA");

    /**
     * The TNT Tag custom rule.
     */
    public static final Key TNT_TAG = Key.of("TNT_TAG");

    /**
     * The Capture the Flag custom rule.
     */
    public static final Key CAPTURE_THE_FLAG = Key.of("CAPTURE_THE_FLAG");

    /**
     * The Wool Wars custom rule.
     */
    public static final Key WOOL_WARS = Key.of("WOOL_WARS");
}
