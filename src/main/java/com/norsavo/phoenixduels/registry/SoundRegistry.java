/*
 * Keeps one lazily created table of configurable sound sequences for duel events and plays them to
 * players. The table maps a lowercased SoundType name to numbered steps, and each step holds one
 * or more CustomSound entries. The constructor writes defaults for every SoundType, and the map is
 * marked with @ConfigField on the inherited Configuration. The produceSound overloads look up a
 * type's steps, turn the numeric step keys into integers and hand the result, with the players and
 * delay, to a SoundProducer. One overload plays only step "0", with every pitch lowered by an
 * offset.
 */
package com.norsavo.phoenixduels.registry;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.registry.sound.CustomSound;
import com.norsavo.phoenixduels.registry.sound.SoundProducer;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bukkit.entity.Player;

/**
 * Lombok builds a private one-argument constructor from the registry field. Here only clone calls
 * it, and it takes the given map as the registry without writing the defaults that the no-argument
 * constructor adds.
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SoundRegistry extends Configuration {
    /**
     * Created on the first getInstance call and then reused by every static method; nothing in
     * this class resets it.
     */
    private static SoundRegistry INSTANCE;
    /**
     * Each constant is looked up by its lowercased name, so LEAVE_QUEUE reads the registry key
     * "leave_queue". Renaming a constant changes the key it reads and the default key the
     * constructor writes.
     */
    public enum SoundType {
        INVITATION_ACCEPTED,
        INVITATION_DECLINED,
        REQUEST,
        JOIN_QUEUE,
        LEAVE_QUEUE,
        SPECTATOR_JOIN,
        START,
        DEFEAT,
        DRAW,
        WINNING,
        ACTION_DENIED,
        COUNTDOWN_GO,
        COUNTDOWN_TICK,
        BETTING_COUNTDOWN_TICK,
        LOST_ITEM_RETRIEVED,
        GOLDEN_HEAD_CONSUME
    }

    /**
     * The outer key is a lowercased SoundType name and the inner key is a step number written as a
     * string; the value is the sounds for that step. The getter is private, so only the static
     * methods here reach the map.
     */
    @Getter(AccessLevel.PRIVATE)
    @ConfigField
    private Map<String, Map<String, List<CustomSound>>> registry = new HashMap<>();

    /**
     * Writes a default entry for each of the sixteen SoundType constants, keyed the same way
     * produceSound looks them up, using fixed-size lists from Arrays.asList. CustomSound takes
     * name, volume and pitch, so values such as .5f or 1.5f set the tone of a step.
     */
    private SoundRegistry() {
        registry.put(SoundType.JOIN_QUEUE.name().toLowerCase(), new HashMap<>());
        registry.get(SoundType.JOIN_QUEUE.name().toLowerCase()).put("0", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_PLING", 1, 1)));
        registry.put(SoundType.LEAVE_QUEUE.name().toLowerCase(), new HashMap<>());
        registry.get(SoundType.LEAVE_QUEUE.name().toLowerCase()).put("0", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_PLING", 1, 1)));
        registry.put(SoundType.SPECTATOR_JOIN.name().toLowerCase(), new HashMap<>());
        registry.get(SoundType.SPECTATOR_JOIN.name().toLowerCase()).put("0", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_PLING", 1, 1)));
        registry.put(SoundType.INVITATION_ACCEPTED.name().toLowerCase(), new HashMap<>());
        registry.get(SoundType.INVITATION_ACCEPTED.name().toLowerCase()).put("0", Arrays.asList(new CustomSound("ENTITY_ARROW_HIT_PLAYER", 1, 1)));
        registry.put(SoundType.INVITATION_DECLINED.name().toLowerCase(), new HashMap<>());
        registry.get(SoundType.INVITATION_DECLINED.name().toLowerCase()).put("0", Arrays.asList(new CustomSound("ENTITY_ARROW_HIT_PLAYER", 1, 1)));
        registry.put(SoundType.DEFEAT.name().toLowerCase(), new HashMap<>());
        // DEFEAT uses eight consecutive steps, "0" through "7".
        registry.get(SoundType.DEFEAT.name().toLowerCase()).put("0", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_BASS", 1, .5f)));
        registry.get(SoundType.DEFEAT.name().toLowerCase()).put("1", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_SNARE", 1, 1.5f)));
        registry.get(SoundType.DEFEAT.name().toLowerCase()).put("2", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_PLING", 1, 1)));
        registry.get(SoundType.DEFEAT.name().toLowerCase()).put("3", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_SNARE", 1, 1.5f)));
        registry.get(SoundType.DEFEAT.name().toLowerCase()).put("4", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_BASS", 1, .5f)));
        registry.get(SoundType.DEFEAT.name().toLowerCase()).put("5", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_SNARE", 1, 1.5f)));
        registry.get(SoundType.DEFEAT.name().toLowerCase()).put("6", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_PLING", 1, 1)));
        registry.get(SoundType.DEFEAT.name().toLowerCase()).put("7", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_HAT", 1, .5f)));
        registry.put(SoundType.DRAW.name().toLowerCase(), new HashMap<>());
        // DRAW keys only the even steps from 0 to 12. The odd numbers are absent, so they are not
        // in the map handed to SoundProducer.
        registry.get(SoundType.DRAW.name().toLowerCase()).put("0", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_BASS", 1, 1.5f)));
        registry.get(SoundType.DRAW.name().toLowerCase()).put("2", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_HARP", 1, .5f)));
        registry.get(SoundType.DRAW.name().toLowerCase()).put("4", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_BASS", 1, 1.5f)));
        registry.get(SoundType.DRAW.name().toLowerCase()).put("6", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_HARP", 1, .5f)));
        registry.get(SoundType.DRAW.name().toLowerCase()).put("8", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_BASS", 1, 1.5f)));
        registry.get(SoundType.DRAW.name().toLowerCase()).put("10", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_HARP", 1, .5f)));
        registry.get(SoundType.DRAW.name().toLowerCase()).put("12", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_BASS", 1, 1.5f)));
        registry.put(SoundType.REQUEST.name().toLowerCase(), new HashMap<>());
        registry.get(SoundType.REQUEST.name().toLowerCase()).put("0", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_BASS", 1, .8f)));
        registry.get(SoundType.REQUEST.name().toLowerCase()).put("1", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_PLING", 1, 1)));
        registry.get(SoundType.REQUEST.name().toLowerCase()).put("2", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_BASS", 1, 1.2f)));
        registry.get(SoundType.REQUEST.name().toLowerCase()).put("3", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_PLING", 1, .8f)));
        registry.get(SoundType.REQUEST.name().toLowerCase()).put("4", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_BASS", 1, 1)));
        registry.get(SoundType.REQUEST.name().toLowerCase()).put("5", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_PLING", 1, 1.2f)));
        registry.get(SoundType.REQUEST.name().toLowerCase()).put("6", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_BASS", 1, .8f)));
        registry.get(SoundType.REQUEST.name().toLowerCase()).put("7", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_PLING", 1, 1)));
        registry.put(SoundType.START.name().toLowerCase(), new HashMap<>());
        registry.get(SoundType.START.name().toLowerCase()).put("0", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_BASS", 1, 1)));
        registry.get(SoundType.START.name().toLowerCase()).put("2", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_PLING", 1, 1)));
        // Step "4" of START holds three sounds, which shows that a single step can layer several
        // sounds.
        registry.get(SoundType.START.name().toLowerCase()).put("4", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_HAT", 1, 1), new CustomSound("BLOCK_NOTE_BLOCK_BASS", 1, 1), new CustomSound("BLOCK_NOTE_BLOCK_SNARE", 1, 1)));
        registry.get(SoundType.START.name().toLowerCase()).put("6", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_BASS", 1, 1), new CustomSound("BLOCK_NOTE_BLOCK_HAT", 1, 1)));
        registry.get(SoundType.START.name().toLowerCase()).put("8", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_PLING", 1, 1)));
        registry.put(SoundType.WINNING.name().toLowerCase(), new HashMap<>());
        registry.get(SoundType.WINNING.name().toLowerCase()).put("0", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_HAT", 1, 1)));
        registry.get(SoundType.WINNING.name().toLowerCase()).put("1", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_PLING", 1, .5f)));
        registry.get(SoundType.WINNING.name().toLowerCase()).put("2", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_SNARE", 1, 1.5f)));
        registry.get(SoundType.WINNING.name().toLowerCase()).put("3", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_PLING", 1, 1)));
        registry.get(SoundType.WINNING.name().toLowerCase()).put("4", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_BASS", 1, .5f)));
        registry.get(SoundType.WINNING.name().toLowerCase()).put("5", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_SNARE", 1, 1.5f)));
        registry.get(SoundType.WINNING.name().toLowerCase()).put("6", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_PLING", 1, 1)));
        registry.get(SoundType.WINNING.name().toLowerCase()).put("7", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_HAT", 1, .5f)));
        registry.put(SoundType.ACTION_DENIED.name().toLowerCase(), new HashMap<>());
        registry.get(SoundType.ACTION_DENIED.name().toLowerCase()).put("0", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_BASS", 1, 1)));
        registry.put(SoundType.COUNTDOWN_GO.name().toLowerCase(), new HashMap<>());
        // COUNTDOWN_GO puts three sounds into its only step, so the pitchOffset overload, which
        // reads only step "0", shifts all three.
        registry.get(SoundType.COUNTDOWN_GO.name().toLowerCase()).put("0", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_HAT", 1, .8f), new CustomSound("BLOCK_NOTE_BLOCK_PLING", 1, 1), new CustomSound("ENTITY_FIREWORK_ROCKET_LARGE_BLAST", 1, 1)));
        registry.put(SoundType.COUNTDOWN_TICK.name().toLowerCase(), new HashMap<>());
        registry.get(SoundType.COUNTDOWN_TICK.name().toLowerCase()).put("0", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_HAT", 1, 1.1f)));
        registry.put(SoundType.BETTING_COUNTDOWN_TICK.name().toLowerCase(), new HashMap<>());
        registry.get(SoundType.BETTING_COUNTDOWN_TICK.name().toLowerCase()).put("0", Arrays.asList(new CustomSound("BLOCK_NOTE_BLOCK_HAT", 1, 1)));
        registry.put(SoundType.LOST_ITEM_RETRIEVED.name().toLowerCase(), new HashMap<>());
        registry.get(SoundType.LOST_ITEM_RETRIEVED.name().toLowerCase()).put("0", Arrays.asList(new CustomSound("ENTITY_ITEM_PICKUP", 1, 1)));
        registry.put(SoundType.GOLDEN_HEAD_CONSUME.name().toLowerCase(), new HashMap<>());
        registry.get(SoundType.GOLDEN_HEAD_CONSUME.name().toLowerCase()).put("0", Arrays.asList(new CustomSound("ENTITY_GENERIC_EAT", 1, 1)));
    }

    /**
     * Builds the instance on first use, which runs the constructor and its defaults once.
     */
    private static SoundRegistry getInstance() {
        if (INSTANCE == null)
            INSTANCE = new SoundRegistry();
        return INSTANCE;
    }

    /**
     * Simplified get for configuration
     *
     * @return configuration
     */
    public static Configuration getConfiguration() {
        return getInstance();
    }

    /**
     * Wraps the one player in an immutable single-element list and delegates to the collection
     * overload with the same type and delay.
     */
    public static void produceSound(SoundType type, int delay, Player player) {
        produceSound(type, delay, Collections.singletonList(player));
    }

    /**
     * Produces a set of sounds given a SoundType
     * @param type Config entry to consider
     * @param delay ticks between each effect
     * @param players players to include in the effect
     */
    public static void produceSound(SoundType type, int delay, Collection<Player> players) {
        // Reads through the private Lombok getter. If the type's key is absent, the method returns
        // without playing anything.
        Map<String, List<CustomSound>> set = getInstance().getRegistry().get(type.name().toLowerCase());
        if (set == null)
            return;
        new SoundProducer(set
                .entrySet()
                .stream()
                .filter(entry -> {
                    // Keeps only entries whose key Integer.parseInt accepts. A key like "intro" is
                    // dropped without notice, while "-1" or "+2" pass. Two keys that parse to the
                    // same number, such as "1" and "01", make Collectors.toMap throw
                    // IllegalStateException.
                    try {
                        Integer.parseInt(entry.getKey());
                        return true;
                    } catch (NumberFormatException e) {
                        return false;
                    }
                })
                .collect(Collectors.toMap(entry -> Integer.parseInt(entry.getKey()), Map.Entry::getValue))
        ).play(players, delay);
    }

    /**
     * Produces a set of sounds given a SoundType
     * This will work with a single 0 key in the registry config
     * @param type Config entry to consider
     * @param delay ticks between each effect
     * @param players players to include in the effect
     * @param pitchOffset offset pitch
     */
    public static void produceSound(SoundType type, int delay, Collection<Player> players, float pitchOffset) {
        // Same lookup as the collection overload; a missing type returns silently.
        Map<String, List<CustomSound>> set = getInstance().getRegistry().get(type.name().toLowerCase());
        if (set == null)
            return;
        // Only step "0" is used. Any other steps for the type are ignored, and a type without step
        // "0" plays nothing.
        List<CustomSound> base = set.get("0");
        if (base == null)
            return;
        // Builds new CustomSound objects, so the registry's own lists stay untouched. Each pitch
        // is reduced by pitchOffset: COUNTDOWN_TICK's 1.1 with an offset of 0.3 plays at about
        // 0.8, and a negative offset raises the pitch instead. The result is a single step keyed
        // 0.
        new SoundProducer(
                Collections.singletonMap(
                        0,
                        base
                        .stream()
                        .map(cs -> new CustomSound(cs.getName(), cs.getVolume(), cs.getPitch() - pitchOffset))
                        .collect(Collectors.toList())
                )
        ).play(players, delay);
    }

    /**
     * Copies the object; the copy shares the same registry map.
     *
     * @return copied object
     */
    @Override
    public Configuration clone() {
        // Does not go through getInstance, so the static INSTANCE stays as it was. produceSound
        // keeps reading through INSTANCE, whose map this copy shares.
        return new SoundRegistry(registry);
    }
}
