/*
 * Keeps a static table from rule key to a registration that pairs a rule factory with display
 * details, filled once by a static block when the class initializes. Callers use a key to build a
 * fresh rule object through createEmptyRule, or to read details and key sets. registerRule and
 * unregisterRule let other code add or drop entries after that. Lite rules are built through
 * constructor references, while premium rules are built by reflection from a class name, and
 * createEmptyRule refuses premium rules when the running edition is Lite. All state lives in one
 * HashMap, and details objects are stored as given.
 */
package com.norsavo.phoenixduels.registry;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.ReflectiveClasses;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;
import com.norsavo.phoenixduels.registry.rule.builtin.ArrowsOnGroundDespawnRule;
import com.norsavo.phoenixduels.registry.rule.builtin.DisableBlockBreakPlaceRule;
import com.norsavo.phoenixduels.registry.rule.builtin.DisableCraftingSlotRule;
import com.norsavo.phoenixduels.registry.rule.builtin.DisableElytraRule;
import com.norsavo.phoenixduels.registry.rule.builtin.DisableEnderPearlRule;
import com.norsavo.phoenixduels.registry.rule.builtin.DisableItemDropRule;
import com.norsavo.phoenixduels.registry.rule.builtin.DisableTotemOfUndyingRule;
import com.norsavo.phoenixduels.registry.rule.builtin.EnderPearlCooldownRule;
import com.norsavo.phoenixduels.registry.rule.builtin.GodAppleCooldownRule;
import com.norsavo.phoenixduels.registry.rule.builtin.GoldenAppleCooldownRule;
import com.norsavo.phoenixduels.registry.rule.builtin.KeepInventoryRule;
import com.norsavo.phoenixduels.registry.rule.builtin.NoDamageRule;
import com.norsavo.phoenixduels.registry.rule.builtin.NoFallDamageRule;
import com.norsavo.phoenixduels.registry.rule.builtin.NoHitDelayRule;
import com.norsavo.phoenixduels.registry.rule.builtin.NoHungerRule;
import com.norsavo.phoenixduels.registry.rule.builtin.NoNaturalRegenRule;
import com.norsavo.phoenixduels.registry.rule.builtin.OnlyArrowDamageRule;
import com.norsavo.phoenixduels.registry.rule.builtin.PressurePlateInstantWinRule;
import com.norsavo.phoenixduels.registry.rule.builtin.SoupRule;
import com.norsavo.phoenixduels.registry.rule.builtin.TouchLavaDieRule;
import com.norsavo.phoenixduels.registry.rule.builtin.TouchVoidDieRule;
import com.norsavo.phoenixduels.registry.rule.builtin.TouchWaterDieRule;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bukkit.Material;

/**
 * Holds only static members, and the private constructor below blocks instances, so every use goes
 * through the class itself.
 */
public final class RuleRegistry {

    /**
     * Must be declared before the static block: static initializers run in source order, so a
     * later declaration would leave this field null when the block's registerRule calls run. As a
     * HashMap, its iteration order follows key hashes, not the order of the registrations below,
     * and both getRegisteredRuleKeys methods expose that hash order.
     */
    private static final Map<Key, RuleRegistration> REGISTRY = Maps.newHashMap();

    static {
        // Register Ender Pearl cooldown rule
        registerRule(Rules.ENDER_PEARL_COOLDOWN, EnderPearlCooldownRule::new, new RuleDetails(
                Edition.LITE,
                Material.ENDER_PEARL,
                "Ender Pearl cooldown",
                Lists.newArrayList(
                        "Ender pearls will have a cooldown."
                )
        ));

        // Each entry passes a key from Rules, a factory and details. If any key repeats in this
        // block, registerRule throws during class initialization, and every later use of the class
        // then fails.
        registerRule(Rules.GOLDEN_APPLE_COOLDOWN, GoldenAppleCooldownRule::new, new RuleDetails(
                Edition.LITE,
                Material.GOLDEN_APPLE,
                "Golden Apple cooldown",
                Lists.newArrayList(
                        "Golden apple will have a cooldown."
                )
        ));

        // Lite entries like this one use a constructor reference, so each createEmptyRule call for
        // the key produces a new object.
        registerRule(Rules.GOD_APPLE_COOLDOWN, GodAppleCooldownRule::new, new RuleDetails(
                Edition.LITE,
                Material.ENCHANTED_GOLDEN_APPLE,
                "God Apple cooldown",
                Lists.newArrayList(
                        "GOD apple will have a cooldown."
                )
        ));

        // Reuses the ENDER_PEARL icon of the cooldown entry. Icons are only display data and may
        // repeat across rules, but keys may not.
        registerRule(Rules.DISABLE_ENDER_PEARL, DisableEnderPearlRule::new, new RuleDetails(
                Edition.LITE,
                Material.ENDER_PEARL,
                "Disable Ender Pearl",
                Lists.newArrayList(
                        "Ender pearls will be blocked."
                )
        ));

        // Register elytra rule
        registerRule(Rules.DISABLE_ELYTRA, DisableElytraRule::new, new RuleDetails(
                Edition.LITE,
                Material.ELYTRA,
                "Disable elytra",
                Lists.newArrayList(
                        "Elytra's will be blocked."
                )
        ));

        registerRule(Rules.DISABLE_TOTEM_OF_UNDYING, DisableTotemOfUndyingRule::new, new RuleDetails(
                Edition.LITE,
                Material.TOTEM_OF_UNDYING,
                "Disable totem of undying",
                Lists.newArrayList(
                        "Totem of undying will not work."
                )
        ));

        registerRule(Rules.DISABLE_BLOCK_BREAK_PLACE, DisableBlockBreakPlaceRule::new, new RuleDetails(
                Edition.LITE,
                Material.STONE,
                "Disable break/place blocks",
                Lists.newArrayList(
                        "Disable all block placement/breaking."
                )
        ));

        // Premium entries pass premiumRule with a simple class name instead of a constructor
        // reference, so the class is looked up only when a rule is created. Registration succeeds
        // even if that class cannot be loaded, and getRegisteredRuleKeys still lists the key. The
        // Edition.PREMIUM in the details is what createEmptyRule checks, so a premiumRule supplier
        // registered with Edition.LITE would bypass that check.
        registerRule(Rules.ONLY_SELF_PLACED_BLOCK_BREAKING, premiumRule("OnlySelfPlacedBlockBreakingRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.JUNGLE_WOOD,
                "Only Self-Placed Block Breaking",
                Lists.newArrayList(
                        "You can only break blocks that you place."
                )
        ));

        registerRule(Rules.ARROWS_ON_GROUND_DESPAWN, ArrowsOnGroundDespawnRule::new, new RuleDetails(
                Edition.LITE,
                Material.ARROW,
                "Arrows disappear on ground",
                Lists.newArrayList(
                        "Arrows despawn when touching the ground."
                )
        ));

        registerRule(Rules.REMOVE_EMPTY_BOTTLE, premiumRule("RemoveEmptyBottleRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.GLASS_BOTTLE,
                "Remove Empty Bottle",
                Lists.newArrayList(
                        "Empty bottles will be removed from inventory."
                )
        ));

        registerRule(Rules.NO_DAMAGE, NoDamageRule::new, new RuleDetails(
                Edition.LITE,
                Material.IRON_SWORD,
                "Immune to losing health",
                Lists.newArrayList(
                        "Player cannot lose health when being damaged."
                )
        ));

        registerRule(Rules.NO_NATURAL_REGEN, NoNaturalRegenRule::new, new RuleDetails(
                Edition.LITE,
                Material.GOLDEN_APPLE,
                "Health does not regenerate",
                Lists.newArrayList(
                        "Health does not recover on its own."
                )
        ));

        registerRule(Rules.NO_HUNGER, NoHungerRule::new, new RuleDetails(
                Edition.LITE,
                Material.BEEF,
                "Hunger does not go down",
                Lists.newArrayList(
                        "Hunger does not go down on its own."
                )
        ));

        registerRule(Rules.NO_HIT_DELAY_RULE, NoHitDelayRule::new, new RuleDetails(
                Edition.LITE,
                Material.NETHER_WART,
                "No hit delay",
                Lists.newArrayList(
                        "Hit don't have delay. Used for combo modes"
                )
        ));

        registerRule(Rules.NO_FALL_DAMAGE, NoFallDamageRule::new, new RuleDetails(
                Edition.LITE,
                Material.FEATHER,
                "No fall damage",
                Lists.newArrayList(
                        "Fall Damage will be cancelled."
                )
        ));

        registerRule(Rules.SOUP, SoupRule::new, new RuleDetails(
                Edition.LITE,
                Material.MUSHROOM_STEW,
                "Soup restores health",
                Lists.newArrayList(
                        "Consuming soup restores the player's health."
                )
        ));

        // Description entries are separate lines kept in list order. Lists.newArrayList gives a
        // mutable ArrayList, and RuleDetails keeps that same list object.
        registerRule(Rules.GOLDEN_HEAD, premiumRule("GoldenHeadRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.GOLDEN_APPLE,
                "Golden Head",
                Lists.newArrayList(
                        "Insta consumable, gives a golden apple effect.",
                        "",
                        "§e§nRun /phoenixduels goldenhead to receive the item",
                        "§e§nand place it in a kit."
                )
        ));

        registerRule(Rules.POTION_EFFECTS, premiumRule("PotionEffectsRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.SPLASH_POTION,
                "Potion Effects",
                Lists.newArrayList(
                        "Custom potion effects for the users."
                )
        ));

        registerRule(Rules.DISABLE_CRAFTING_SLOT, DisableCraftingSlotRule::new, new RuleDetails(
                Edition.LITE,
                Material.CRAFTING_TABLE,
                "Disable crafting slots",
                Lists.newArrayList(
                        "Crafting slots is not allowed for players."
                )
        ));

        // Shares the WATER_BUCKET icon with TOUCH_WATER_DIE but differs in edition, so
        // getRegisteredRuleKeys(Edition.LITE) returns TOUCH_WATER_DIE and leaves this key out.
        registerRule(Rules.WATER_SLOWLY_DAMAGE, premiumRule("WaterSlowlyDamageRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.WATER_BUCKET,
                "Water slowly damage",
                Lists.newArrayList(
                        "The longer a player is in water,",
                        "the more damage they got."
                )
        ));

        // Register water rule
        registerRule(Rules.TOUCH_WATER_DIE, TouchWaterDieRule::new, new RuleDetails(
                Edition.LITE,
                Material.WATER_BUCKET,
                "Dying by touching water",
                Lists.newArrayList(
                        "Instant death occurs upon touching water."
                )
        ));

        registerRule(Rules.TOUCH_LAVA_DIE, TouchLavaDieRule::new, new RuleDetails(
                Edition.LITE,
                Material.LAVA_BUCKET,
                "Dying by touching lava",
                Lists.newArrayList(
                        "Instant death occurs upon touching lava."
                )
        ));

        registerRule(Rules.TOUCH_VOID_DIE, TouchVoidDieRule::new, new RuleDetails(
                Edition.LITE,
                Material.BEDROCK,
                "Dying by touching void",
                Lists.newArrayList(
                        "Instant death occurs upon touching void."
                )
        ));

        registerRule(Rules.PRESSURE_PLATE_INSTANT_WIN, PressurePlateInstantWinRule::new, new RuleDetails(
                Edition.LITE,
                Material.LIGHT_WEIGHTED_PRESSURE_PLATE,
                "Pressure plate instant win",
                Lists.newArrayList(
                        "Instant win occurs when",
                        "a player pressure a golden plate."
                )
        ));

        registerRule(Rules.ONLY_ARROW_DAMAGE, OnlyArrowDamageRule::new, new RuleDetails(
                Edition.LITE,
                Material.ARROW,
                "Only arrow damage",
                Lists.newArrayList(
                        "Players will only get damage by arrows."
                )
        ));

        registerRule(Rules.EXTRA_HEARTS, premiumRule("ExtraHeartsRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.FERMENTED_SPIDER_EYE,
                "Extra hearts",
                Lists.newArrayList(
                        "Custom max health and health scale."
                )
        ));

        registerRule(Rules.TIMED_BLOCK, premiumRule("TimedBlockRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.RED_WOOL,
                "Timed Block",
                Lists.newArrayList(
                        "Blocks you place disappear after 10 seconds,",
                        "and return to your inventory automatically."
                )
        ));

        registerRule(Rules.DISABLE_ITEM_DROP, DisableItemDropRule::new, new RuleDetails(
                Edition.LITE,
                Material.HOPPER,
                "Disable Item Drop",
                Lists.newArrayList(
                        "Prevent players to drop items from their inventory."
                )
        ));

        registerRule(Rules.KEEP_INVENTORY, KeepInventoryRule::new, new RuleDetails(
                Edition.LITE,
                Material.LEATHER_CHESTPLATE,
                "Keep Inventory",
                Lists.newArrayList(
                        "When playing with player inventory you,",
                        "will not lose your items when you die.",
                        "",
                        "§e§nOnly works with Player Inventory."
                )
        ));

        registerRule(Rules.FIREBALL, premiumRule("FireballRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.FIRE_CHARGE,
                "Fireball",
                Lists.newArrayList(
                        "Throws a fireball when right-clicking",
                        "with a fire charge to the ground."
                )
        ));

        registerRule(Rules.EXTRA_DAMAGE, premiumRule("ExtraDamageRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.IRON_SWORD,
                "Extra Damage",
                Lists.newArrayList(
                        "Increases the damage dealt to opponents",
                        "by a configurable percentage."
                )
        ));

        registerRule(Rules.UNLIMITED_BLOCKS, premiumRule("UnlimitedBlocksRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.SMOOTH_STONE,
                "Unlimited Blocks",
                Lists.newArrayList(
                        "Blocks placed by players are refunded",
                        "immediately, giving them unlimited blocks."
                )
        ));

        registerRule(Rules.NO_DURABILITY_LOSS, premiumRule("NoDurabilityLossRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.ANVIL,
                "No Durability Loss",
                Lists.newArrayList(
                        "Items will not lose any durability",
                        "during the match."
                )
        ));

        registerRule(Rules.LIFESTEAL, premiumRule("LifestealRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.DIAMOND_AXE,
                "Lifesteal",
                Lists.newArrayList(
                        "A percentage of the damage dealt to an opponent",
                        "is returned as health to the attacker."
                )
        ));

        registerRule(Rules.GLOWING, premiumRule("GlowingRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.GLOWSTONE_DUST,
                "Glowing",
                Lists.newArrayList(
                        "Every player glows (visible through walls)",
                        "for the duration of the match,",
                        "making teammates easy to spot."
                )
        ));

        registerRule(Rules.TNT_AUTO_IGNITE, premiumRule("TntAutoIgniteRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.TNT,
                "TNT Auto Ignite",
                Lists.newArrayList(
                        "TNT blocks automatically ignite",
                        "the moment a player places them."
                )
        ));

        registerRule(Rules.ARROW_TO_BLOCK, premiumRule("ArrowToBlockRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.ARROW,
                "Arrow to Block",
                Lists.newArrayList(
                        "Any block hit by an arrow",
                        "breaks instantly."
                )
        ));

        registerRule(Rules.OLD_COMBAT_MECHANICS, premiumRule("OldCombatMechanicsRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.SHIELD,
                "1.8 PvP Mechanics",
                Lists.newArrayList(
                        "Restores 1.8-style combat by removing",
                        "the attack cooldown, sweep attacks",
                        "and shield blocking."
                )
        ));

        registerRule(Rules.DROP_PLAYER_LOOT, premiumRule("DropPlayerLootRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.CHEST,
                "Drop Player Loot",
                Lists.newArrayList(
                        "Drops the player's inventory",
                        "on the ground when they die."
                )
        ));

        registerRule(Rules.CLEAN_DROPS_ON_REGENERATION, premiumRule("CleanDropsOnRegenerationRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.HOPPER,
                "Clean Drops on Regeneration",
                Lists.newArrayList(
                        "Removes any dropped items still",
                        "on the ground when the arena regenerates."
                )
        ));

        registerRule(Rules.BOW_COOLDOWN, premiumRule("BowCooldownRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.BOW,
                "Bow Cooldown",
                Lists.newArrayList(
                        "Bow shots have a cooldown,",
                        "shown on the shooter's action bar."
                )
        ));

        registerRule(Rules.GET_TARGET_KILLS, premiumRule("GetTargetKillsRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.DIAMOND_SWORD,
                "Get Target Kills",
                Lists.newArrayList(
                        "First team to reach the target",
                        "kill count wins the round."
                )
        ));

        registerRule(Rules.HEAL_ON_KILL, premiumRule("HealOnKillRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.GOLDEN_APPLE,
                "Heal on Kill",
                Lists.newArrayList(
                        "Killing an opponent heals",
                        "the killer by a configurable percentage."
                )
        ));

        registerRule(Rules.FEED_ON_KILL, premiumRule("FeedOnKillRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.COOKED_BEEF,
                "Feed on Kill",
                Lists.newArrayList(
                        "Killing an opponent restores",
                        "the killer's hunger by a configurable percentage."
                )
        ));

        // The two kill rules named in this description are separate keys. The registry holds no
        // link between them, and each one is created on its own through createEmptyRule.
        registerRule(Rules.KIT_RESET_ON_KILL, premiumRule("KitResetOnKillRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.ENDER_CHEST,
                "Kit Reset on Kill",
                Lists.newArrayList(
                        "Killing an opponent resets the killer's",
                        "premade kit back to its original state.",
                        "",
                        "§e§nOnly applies to modes using a premade kit.",
                        "§e§nCombine with Heal on Kill to also restore health."
                )
        ));

        registerRule(Rules.HEALTH_INDICATORS, premiumRule("HealthIndicatorsRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.REDSTONE,
                "Health Indicators",
                Lists.newArrayList(
                        "Shows a floating health tag above",
                        "every teammate and enemy for the",
                        "duration of the match."
                )
        ));

        registerRule(Rules.DAMAGE_INDICATORS, premiumRule("DamageIndicatorsRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.REDSTONE_TORCH,
                "Damage Indicators",
                Lists.newArrayList(
                        "Shows how much damage was dealt,",
                        "popping up near the player who",
                        "was hit."
                )
        ));

        registerRule(Rules.HEAL_INDICATORS, premiumRule("HealIndicatorsRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.GHAST_TEAR,
                "Heal Indicators",
                Lists.newArrayList(
                        "Shows how much health was",
                        "regained, popping up near the",
                        "player who healed."
                )
        ));

        registerRule(Rules.SHRINKING_BORDER, premiumRule("ShrinkingBorderRule"), new RuleDetails(
                Edition.PREMIUM,
                Material.IRON_BARS,
                "Shrinking Border",
                Lists.newArrayList(
                        "A border closes in on the arena",
                        "in steps after a delay, hurting",
                        "players caught outside it."
                )
        ));

        // This is the only entry built with the five-argument constructor, and it passes false for
        // available. Every other entry uses the four-argument constructor, which sets available to
        // true. The boolean comes second because Lombok's generated constructor follows the field
        // declaration order in RuleDetails.
        registerRule(Rules.RIDE_ENTITY, premiumRule("RideEntityRule"), new RuleDetails(
                Edition.PREMIUM,
                false,
                Material.SADDLE,
                "Ride an Entity",
                Lists.newArrayList(
                        "Players spawn riding a chosen",
                        "entity each round."
                )
        ));

    }

    /**
     * This is a compile-time constant, so it is already set even though it is declared after the
     * static block that builds the premiumRule lambdas. Those lambdas read it only when a rule is
     * created. It ends with a dot so a simple class name can be appended directly.
     */
    private static final String rulesPackage = "com.norsavo.phoenixduels.registry.rule.builtin.";

    /**
     * Registers a new rule with the specified key, constructor, and details.
     * The rule is stored in the registry for future reference.
     *
     * @param key         the unique identifier for the rule
     * @param constructor the supplier used to create instances of the rule
     * @param details     the details of the rule, including its edition, availability, icon, name, and description
     *
     * @throws NullPointerException     if the key, constructor, or details are null
     * @throws IllegalArgumentException if a rule with the same key is already registered
     */
    public static void registerRule(Key key, Supplier<Rule> constructor, RuleDetails details) {
        // The null checks run before the duplicate test so that a null argument fails with its own
        // message. Without them, a HashMap would accept a null key and store a null factory or
        // details without complaint.
        Objects.requireNonNull(key, "Rule key cannot be null");
        Objects.requireNonNull(constructor, "Constructor cannot be null");
        Objects.requireNonNull(details, "Details cannot be null");
        // A duplicate key is rejected, never replaced. To swap a rule's factory or details, call
        // unregisterRule first and then register again.
        if (REGISTRY.containsKey(key)) {
            throw new IllegalArgumentException("Rule with key \"" + key + "\" is already registered!");
        }
        // The key is stored both as the map key and inside the registration, so the two match for
        // every entry added through this method.
        REGISTRY.put(key, new RuleRegistration(key, constructor, details));
    }

    /**
     * Unregisters a rule with the specified key from the registry.
     *
     * @param key the unique identifier for the rule to be unregistered
     *
     * @throws NullPointerException     if the key is null
     * @throws IllegalArgumentException if the rule is not registered
     */
    public static void unregisterRule(Key key) {
        Objects.requireNonNull(key, "Rule key cannot be null");
        // Removing an absent key throws instead of doing nothing, so unregistering the same key a
        // second time fails.
        if (!REGISTRY.containsKey(key)) {
            throw new IllegalArgumentException("Rule with key \"" + key + "\" is not registered!");
        }
        // After removal, createEmptyRule and getRuleDetails fail their checks for this key, and
        // the live set from getRegisteredRuleKeys() no longer contains it. A set taken earlier
        // from the edition overload is a copy and still holds the key.
        REGISTRY.remove(key);
    }

    /**
     * Creates an empty instance of the rule with the specified key.
     *
     * @param key the unique identifier for the rule
     *
     * @return a new instance of the rule
     *
     * @throws IllegalArgumentException if the rule is not registered
     * @throws IllegalStateException    if the rule is a premium rule and the edition is Lite
     */
    public static Rule createEmptyRule(Key key) {
        // A null key and an unknown key both give a null registration here, since HashMap.get
        // accepts null, so both fail the check on the next line.
        RuleRegistration registration = REGISTRY.get(key);
        Validate.isTrue(registration != null, "Rule \"" + key + "\" is not registered.");

        // Only one combination is refused: details marked PREMIUM while Duels.getEdition() reports
        // LITE. A LITE rule passes on either edition, and a PREMIUM rule passes when the running
        // edition is PREMIUM. The available flag in the details is not read here.
        if (registration.details.getEdition() == Edition.PREMIUM && Duels.getEdition() == Edition.LITE) {
            throw new IllegalStateException("Rule \"" + key + "\" is only available in the Premium version.");
        }

        // Runs the stored supplier on every call, so constructor-reference entries give the caller
        // a separate object each time. For premium entries the reflective supplier can yield null,
        // and that null is returned to the caller unchanged.
        return registration.constructor.get();
    }

    /**
     * Retrieves the details of a registered rule by its key.
     *
     * @param key the unique identifier for the rule
     *
     * @return the details of the rule
     *
     * @throws IllegalArgumentException if the rule is not registered
     */
    public static RuleDetails getRuleDetails(Key key) {
        // Unlike createEmptyRule, this does not compare against the running edition, so details of
        // premium rules can be read on Lite as well.
        RuleRegistration registration = REGISTRY.get(key);
        Validate.isTrue(registration != null, "Rule \"" + key + "\" does not have details defined.");
        // Returns the stored object itself, whose description is the same mutable list passed at
        // registration.
        return registration.details;
    }

    /**
     * Retrieves the keys of all registered rules.
     *
     * @return an unmodifiable set of all rule keys
     */
    public static Set<Key> getRegisteredRuleKeys() {
        // Wraps the map's live key set, so later register or unregister calls show through the
        // returned set. Calls that try to modify it throw UnsupportedOperationException, and
        // iteration follows HashMap order.
        return Collections.unmodifiableSet(REGISTRY.keySet());
    }

    /**
     * Retrieves the keys of registered rules filtered by edition.
     *
     * @param edition the edition to filter by (null for all rules)
     *
     * @return an unmodifiable set of rule keys matching the edition
     */
    public static Set<Key> getRegisteredRuleKeys(Edition edition) {
        // Builds a new set on each call, so the result is a snapshot that later registry changes
        // leave untouched. LinkedHashSet keeps the order in which entries came out of the HashMap,
        // which is hash order, not registration order.
        Set<Key> filtered = new LinkedHashSet<>();
        for (Map.Entry<Key, RuleRegistration> entry : REGISTRY.entrySet()) {
            // A null edition matches every entry, so passing null yields the same keys as the
            // no-argument method. With Edition.PREMIUM, for example, GOLDEN_HEAD and RIDE_ENTITY
            // are kept while SOUP, whose details say LITE, is skipped.
            if (edition == null || entry.getValue().details.getEdition() == edition) {
                filtered.add(entry.getKey());
            }
        }
        // Wrapping a fresh copy means callers can neither change the result nor reach the registry
        // through it.
        return Collections.unmodifiableSet(filtered);
    }

    /**
     * Creates a supplier that instantiates a premium rule class by reflection.
     * The supplier yields null if the class cannot be instantiated.
     *
     * @param simpleName the simple class name of the rule in the builtin rules package
     *
     * @return the supplier for the rule
     */
    private static Supplier<Rule> premiumRule(String simpleName) {
        // Joins the prefix and the simple name, so GoldenHeadRule becomes
        // com.norsavo.phoenixduels.registry.rule.builtin.GoldenHeadRule, and asks
        // ReflectiveClasses for an instance each time the supplier runs, not once at registration.
        // A null result passes through the cast unchanged. A non-null object that is not a Rule
        // makes the cast throw ClassCastException at that moment.
        return () -> (Rule) ReflectiveClasses.newInstanceOrNull(
                rulesPackage + simpleName);
    }

    private RuleRegistry() {
        // Prevent instantiation
    }

    /**
     * Lombok generates a constructor taking key, constructor and details in field order, matching
     * the call in registerRule, plus getKey, getConstructor and getDetails. The registry itself
     * reads the private fields directly, which the enclosing class is allowed to do for a nested
     * class.
     */
    @AllArgsConstructor
    @Getter
    public static class RuleRegistration {
        private final Key key;
        /**
         * A factory called on every createEmptyRule, not one shared rule instance.
         */
        private final Supplier<Rule> constructor;
        private final RuleDetails details;
    }

    /**
     * Lombok adds getters, with isAvailable for the boolean, and an all-args constructor whose
     * parameters follow the field order edition, available, icon, name, description. The
     * RIDE_ENTITY registration depends on that order, so moving fields changes which argument
     * lands where.
     */
    @Getter
    @AllArgsConstructor
    public static class RuleDetails {

        /**
         * Compared with == by createEmptyRule, by the edition overload of getRegisteredRuleKeys,
         * and by isLite and isPremium.
         */
        private final Edition edition;

        /**
         * True for every entry made with the four-argument constructor; only the all-args
         * constructor can set it to false.
         */
        private final boolean available;

        private final Material icon;
        private final String name;
        /**
         * Stored by reference, not copied, so a change made to the list through any holder is seen
         * by every reader of these details.
         */
        private final List<String> description;

        /**
         * Constructor for the common case: it fixes available to true and stores each other
         * argument unchanged, with no null checks.
         */
        public RuleDetails(Edition edition, Material icon, String name, List<String> description) {
            this.edition = edition;
            this.available = true;
            this.icon = icon;
            this.name = name;
            this.description = description;
        }

        /**
         * With a null edition, both isLite and isPremium return false.
         */
        public boolean isLite() {
            return this.edition == Edition.LITE;
        }

        /**
         * This is the same edition test that createEmptyRule pairs with a Lite running edition to
         * refuse creating the rule.
         */
        public boolean isPremium() {
            return this.edition == Edition.PREMIUM;
        }

    }

}
