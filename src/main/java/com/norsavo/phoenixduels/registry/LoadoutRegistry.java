/*
 * Keeps a static, insertion-ordered map from loadout keys to factories, so loadouts can be created
 * by key and read from YAML configuration. The static block seeds the map with the
 * player-inventory and premade-kit loadouts when the class is first used, and other code may add
 * or remove entries later. The nested adapter reads a section's "type" value and rewrites older
 * names. It then checks that the key is registered, builds a fresh loadout from its factory, and
 * lets the configuration reader fill that loadout from the same section.
 */
package com.norsavo.phoenixduels.registry;

import com.google.common.collect.Maps;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixduels.registry.loadout.Loadout;
import com.norsavo.phoenixduels.registry.loadout.Loadouts;
import com.norsavo.phoenixduels.registry.loadout.buitin.PlayerInventoryLoadout;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.bukkit.configuration.ConfigurationSection;

public final class LoadoutRegistry {

    /**
     * The linked map keeps registration order, so the views from getRegisteredLoadouts and
     * getRegisteredLoadoutKeys list the two built-ins first, then later registrations in the order
     * they were added.
     */
    private static final Map<Key, LoadoutRegistration> REGISTRY = Maps.newLinkedHashMap();

    static {
        registerLoadout(Loadouts.PLAYER_INVENTORY, PlayerInventoryLoadout::new);
        registerLoadout(Loadouts.PREMADE_KIT, PremadeKitLoadout::new);
    }

    public static void registerLoadout(Key key, Supplier<Loadout> constructor) {
        Objects.requireNonNull(key, "Loadout key cannot be null");
        Objects.requireNonNull(constructor, "Constructor cannot be null");

        // Registering a key that already exists replaces its factory, and the entry keeps its
        // original position in the linked map.
        REGISTRY.put(key, new LoadoutRegistration(key, constructor));
    }

    public static void unregisterLoadout(Key key) {
        Objects.requireNonNull(key, "Loadout key cannot be null");
        // Unlike registration, removing a key that is not present is an error rather than a no-op.
        if (!REGISTRY.containsKey(key)) {
            throw new IllegalArgumentException("Loadout with key \"" + key + "\" is not registered!");
        }
        REGISTRY.remove(key);
    }

    public static Loadout createLoadout(Key key) {
        LoadoutRegistration registration = REGISTRY.get(key);
        // A null key and an unregistered key both fail this check, so the error comes from here
        // and not from the supplier call below.
        Validate.isTrue(registration != null, "Loadout \"" + key + "\" is not registered.");
        // The factory runs on every call, so with constructor references such as
        // PlayerInventoryLoadout::new each caller gets its own new loadout.
        return registration.getConstructor().get();
    }

    public static Collection<LoadoutRegistration> getRegisteredLoadouts() {
        // The view is read-only but live: later register or unregister calls show through it.
        return Collections.unmodifiableCollection(REGISTRY.values());
    }

    public static Set<Key> getRegisteredLoadoutKeys() {
        return Collections.unmodifiableSet(REGISTRY.keySet());
    }

    /**
     * Pairs a key with its factory; Lombok generates the getters and the two-argument constructor.
     */
    @Getter
    @AllArgsConstructor
    public static class LoadoutRegistration {
        private final Key key;
        private final Supplier<Loadout> constructor;

    }

    @NoArgsConstructor
    public static class LoadoutAdapter extends ConfigAdapter<Loadout, Loadout> {

        @Override
        public Loadout deserialize(ConfigurationReader reader, Type type, Object object) throws ErrorException, WarningException {
            // Only a YAML section can describe a loadout; any other value is rejected with a
            // warning that names the class it found.
            if (!(object instanceof ConfigurationSection)) {
                throw new WarningException("Expected \"Yaml Section\", founded \"" + object.getClass().getSimpleName() + "\"");
            }
            ConfigurationSection section = (ConfigurationSection) object;
            if (!section.contains("type")) {
                throw new WarningException("Can't find yaml for \"type\"");
            }

            // The value is turned into text with toString, so a non-string value still yields a
            // name. For example, "PREMADE" becomes "PREMADE_KIT" through mapLegacyKey and then
            // Key.of("PREMADE_KIT").
            String rawSectionType = section.get("type").toString();
            rawSectionType = mapLegacyKey(rawSectionType);
            Key sectionType = Key.of(rawSectionType);

            // Checking here turns an unknown type into a warning, instead of the failure
            // createLoadout would raise.
            if (!getRegisteredLoadoutKeys().contains(sectionType)) {
                throw new WarningException("Unknown loadout type \"" + sectionType + "\"");
            }

            Loadout loadout = LoadoutRegistry.createLoadout(sectionType);
            // The fresh instance goes to the reader, which fills it from this same section,
            // including its keys other than "type", and returns the result.
            return reader.injectYamlSection(section, loadout);
        }

        @Override
        public Loadout serialize(ConfigurationWriter writer, Loadout inventoryType) {
            // The loadout is returned unchanged, and its conversion to YAML is left to the writer.
            return inventoryType;
        }


        // Maps legacy loadout type names to their current keys
        private String mapLegacyKey(String key) {
            // Matching is exact and case-sensitive, and names not listed pass through unchanged:
            // "PLAYER_INV" becomes "PLAYER_INVENTORY", while "player_inv" stays as given.
            switch (key) {
                case "PLAYER_INV" :
                    return "PLAYER_INVENTORY";
                case "PLAYER" :
                    return "PLAYER_KIT";
                case "PREMADE":
                    return "PREMADE_KIT";
            }
            return key;
        }
    }
}
