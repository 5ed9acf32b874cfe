/*
 * Builds an editor page with one button that reports whether configuration files from another
 * practice plugin exist in a sibling plugin folder. Two private routines import data from another
 * plugin's JSON files in that sibling folder. Kits become modes: each kit's items are turned back
 * into Bukkit stacks by deserializeItemStack, placed into a premade loadout, and given rules that
 * depend on the kit's listed characteristics. Arenas become maps: their two spawn points are read
 * by deserializeLocation and stored relative to a shared origin through subtractLocation. Both
 * routines register their results with the global managers as they go.
 */
package com.norsavo.phoenixduels.editor.layouts;

import com.google.common.collect.Lists;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.ArenaLocation;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DummyComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.common.utils.utility.LocationUtil;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;
import com.norsavo.phoenixduels.managers.maps.template.MapTemplate;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.RuleRegistry;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.registry.rule.Rules;
import com.norsavo.phoenixduels.registry.rule.builtin.NoDamageRule;
import com.norsavo.phoenixduels.registry.rule.builtin.NoHitDelayRule;
import com.norsavo.phoenixduels.registry.rule.builtin.NoHungerRule;
import com.norsavo.phoenixduels.registry.rule.builtin.NoNaturalRegenRule;
import com.norsavo.phoenixduels.registry.rule.builtin.SoupRule;
import com.norsavo.phoenixduels.registry.rule.builtin.TouchLavaDieRule;
import com.norsavo.phoenixduels.registry.rule.builtin.TouchWaterDieRule;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Editor page titled "Editor > Settings" that is nested under the given parent layout; its only
 * component is the migration info button built by prepareStrikePracticeMigrationComponent.
 */
public class EditorMigrationLayout extends EditorFacade.EditorLayout {

    public EditorMigrationLayout(EditorFacade.EditorLayout parent) {
        super("Editor > Settings", parent);
    }

    /**
     * Called when the container is prepared, so the file-existence checks in the button run on
     * each render rather than once at construction.
     */
    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, prepareStrikePracticeMigrationComponent());
    }

    /**
     * Reads kits.json from a sibling plugin folder and registers one mode per top-level key, with
     * the key acting as the kit name. If the file is missing, it returns without doing anything.
     * Only IOException is caught and printed. Malformed JSON, missing keys and casting errors
     * reach the caller through the throws clause.
     */
    private void migrateKitsFromDuels() throws Exception {
        // The parent of this plugin's data folder is the shared plugins directory, so this path
        // resolves next to this plugin's own folder.
        File file = new File(plugin.getDataFolder().getParentFile(), "Duels/kits.json");
        if (!file.exists()) return;

        try (FileReader reader = new FileReader(file)) {
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(reader);
            JsonObject jsonObject = jsonElement.getAsJsonObject();

            for (Map.Entry<String, JsonElement> kitEntry : jsonObject.entrySet()) {
                // Normalises the kit name into an identifier, for example "No Debuff" becomes
                // "no_debuff". Arena kit lists use the same rule so that their entries match these
                // identifiers.
                String id = kitEntry.getKey().toLowerCase().replace(" ", "_"); // Identifier
                JsonObject value = kitEntry.getValue().getAsJsonObject();

                // Get display item.
                Type mapType = new TypeToken<Map<String, Object>>() {}.getType();
                // Each kit must contain displayed.item; if either object is absent,
                // getAsJsonObject returns null and the chained call throws.
                Map<String, Object> displayedMap = new Gson().fromJson(value.getAsJsonObject("displayed").getAsJsonObject("item"), mapType);
                ItemStack display = deserializeItemStack(displayedMap);
                boolean usePermission = value.get("usePermission").getAsBoolean();
                String[] characteristics = new Gson().fromJson(value.getAsJsonArray("characteristics"), String[].class);

                PremadeKitLoadout kitInventory = new PremadeKitLoadout();

                // Set Inventories
                JsonObject itemsObject = value.getAsJsonObject("items");
                JsonObject inventoryObject = itemsObject.getAsJsonObject("INVENTORY");
                JsonObject armorObject = itemsObject.getAsJsonObject("ARMOR");
                for (Map.Entry<String, JsonElement> entry : inventoryObject.entrySet()) {
                    int slot = Integer.parseInt(entry.getKey());
                    JsonElement mapElement = entry.getValue().getAsJsonObject()
                            .getAsJsonObject("item");
                    Map<String, Object> itemstackMap = new Gson().fromJson(mapElement, Map.class);
                    // Source slots are zero-based and the loadout is addressed one higher, so
                    // source slot 0 is stored at loadout slot 1.
                    kitInventory.setItemBySlot(slot + 1, deserializeItemStack(itemstackMap));
                }

                for (Map.Entry<String, JsonElement> entry : armorObject.entrySet()) {
                    int slot = Integer.parseInt(entry.getKey());
                    JsonElement mapElement = entry.getValue().getAsJsonObject()
                            .getAsJsonObject("item");
                    Map<String, Object> itemstackMap = new Gson().fromJson(mapElement, Map.class);
                    // Armor indices are mirrored into the range after the 36 main slots: index 0
                    // maps to 41 and index 3 maps to 38, which reverses their order.
                    kitInventory.setItemBySlot(36 + 1 + (4 - slot), deserializeItemStack(itemstackMap));
                }

                Mode mode = new Mode(Duels.getModesManager());
                mode.setIdentifier(id);
                mode.setDisplayIcon(ComplexMaterial.of(display.getType()).parseItem());
                // The name comes from the item's custom display name when there is one; otherwise
                // the identifier is humanised.
                mode.setDisplayName(display.hasItemMeta() ? display.getItemMeta().hasDisplayName() ? display.getItemMeta().getDisplayName() : StringUtil.humanize(id) : StringUtil.humanize(id));
                // The lore is copied into a new list, and an empty list is used when the item has
                // no meta or no lore.
                mode.setDisplayDescription(display.hasItemMeta() ? (display.getItemMeta().getLore() == null ? new ArrayList<>() : new ArrayList<>(display.getItemMeta().getLore())) : new ArrayList<>());
                mode.setPermissionRequired(usePermission);
                // Each recognised characteristic adds its own rule set, and every such set
                // includes a fresh NoHungerRule. Matching ignores case, and unrecognised values
                // are only logged.
                for (String characteristic : characteristics) {
                    if (characteristic.equalsIgnoreCase("SOUP")) {
                        mode.getRules().add(new SoupRule());
                        mode.getRules().add(new NoHungerRule());
                    } else if (characteristic.equalsIgnoreCase("UHC")) {
                        mode.getRules().add(RuleRegistry.createEmptyRule(Rules.GOLDEN_HEAD));
                        mode.getRules().add(new NoHungerRule());
                        mode.getRules().add(new NoNaturalRegenRule());
                    } else if (characteristic.equalsIgnoreCase("COMBO")) {
                        mode.getRules().add(new NoHungerRule());
                        mode.getRules().add(new NoDamageRule());
                        mode.getRules().add(new NoHitDelayRule());
                    } else if (characteristic.equalsIgnoreCase("SUMO")) {
                        mode.getRules().add(new NoHungerRule());
                        mode.getRules().add(new NoDamageRule());
                        mode.getRules().add(new TouchWaterDieRule());
                        mode.getRules().add(new TouchLavaDieRule());
                    } else {
                        plugin.getLogger().info(String.format("Unable to migrate unknown characteristic \"%s\". Make sure to report us.", characteristic));
                    }
                }
                mode.setLoadout(kitInventory);
                Duels.getModesManager().registerMode(mode, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds an ItemStack from a map in Bukkit's serialized form, and it mutates the map passed
     * in. The nested "meta" map is replaced by a real ItemMeta before ItemStack.deserialize reads
     * it.
     */
    public static ItemStack deserializeItemStack(Map<String, Object> map) {
        if (map.containsKey("meta")) {
            ((Map<String, Object>)map.get("meta")).remove("repair-cost");
        }
        // If deserialization yields null, computeIfPresent removes the "meta" key, and the stack
        // is then built without meta.
        map.computeIfPresent("meta", (key, serialized) -> {
            Map<String, Object> cast = (Map<String, Object>) serialized;
            ItemMeta meta = (ItemMeta) ConfigurationSerialization.deserializeObject((Map<String, Object>) serialized);

            // Enchantments are re-applied from the raw map onto the deserialized meta.
            if (meta != null && cast.containsKey("enchants")) {
                // Gson reads JSON numbers into Double when the target is an Object map, which is
                // why levels are Doubles here and why intValue truncates them, so 2.0 becomes
                // level 2.
                for(Map.Entry<String, Double> entry : ((Map<String, Double>) cast.get("enchants")).entrySet()) {
                    Enchantment enchantment = Enchantment.getByName(entry.getKey());
                    // Enchantment names that the server does not know are skipped rather than
                    // failing the whole item.
                    if (enchantment == null) {
                        continue;
                    }
                    // Passing true to addEnchant lets levels above the enchantment's normal
                    // maximum be kept.
                    meta.addEnchant(enchantment, entry.getValue().intValue(), true);
                }
            }

            return meta;
        });
        return ItemStack.deserialize(map);
    }

    /**
     * Reads arenas.json, which must hold a top-level array, and registers one map per element. The
     * error handling matches migrateKitsFromDuels.
     */
    private void migrateArenasFromDuels() throws Exception {
        File file = new File(plugin.getDataFolder().getParentFile(), "Duels/arenas.json");
        if (!file.exists()) return;

        Type mapType = new TypeToken<Map<String, Object>>() {}.getType();
        try (FileReader reader = new FileReader(file)) {
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(reader);

            for (JsonElement arenaElement : jsonElement.getAsJsonArray()) {
                JsonObject arenaObj = arenaElement.getAsJsonObject();
                String id = arenaObj.get("name").getAsString().toLowerCase().replace(" ", "_");
                String displayName = arenaObj.get("name").getAsString();
                // The source stores a disabled flag, so it is inverted to get the enabled state.
                boolean enabled = !arenaObj.get("disabled").getAsBoolean();
                String[] kits = new Gson().fromJson(arenaObj.getAsJsonArray("kits"), String[].class);
                List<Location> locations = new ArrayList<>();

                // Parse locations
                JsonObject positions = arenaObj.getAsJsonObject("positions");
                // Positions are optional, and any position whose world is not loaded is dropped,
                // so the list can end up holding zero, one or two locations.
                if (positions.has("1")) {
                    Map<String, Object> location = new Gson().fromJson(positions.getAsJsonObject("1"), mapType);
                    Location loc = deserializeLocation(location);
                    if (loc != null) locations.add(loc);
                }
                if (positions.has("2")) {
                    Map<String, Object> location = new Gson().fromJson(positions.getAsJsonObject("2"), mapType);
                    Location loc = deserializeLocation(location);
                    if (loc != null) locations.add(loc);
                }

                // Store arena
                com.norsavo.phoenixduels.managers.maps.Map map = new com.norsavo.phoenixduels.managers.maps.Map(PhoenixDuels.getLegacyInstance());
                map.setIdentifier(id);
                map.setDisplayName(displayName);
                map.setEnabled(enabled);
                // Allowed kit names are normalised with the same lowercase and underscore rule as
                // the kit identifiers, so they match migrated mode ids.
                map.setAllowedModeIds(Arrays.stream(kits).map(s -> s.toLowerCase().replace(" ", "_")).collect(Collectors.toList()));

                // Both team positions are needed to place the arena
                if(locations.size() >= 2) {
                    // The origin comes from LocationUtil.center over the two points. Each team
                    // position is then stored as an offset from that origin, and the arena
                    // instance is placed at the origin itself.
                    Location origin = LocationUtil.center(locations);
                    MapTemplate template = map.getTemplate();
                    Location firstTeamLocation = subtractLocation(locations.get(0), origin);
                    Location secondTeamLocation = subtractLocation(locations.get(1), origin);
                    // This requires the new map's template to already contain at least two teams,
                    // because indices 0 and 1 are accessed directly.
                    template.getTeams().get(0).setPositions(Lists.newArrayList(MapTemplate.DirectionalVector.from(firstTeamLocation)));
                    template.getTeams().get(1).setPositions(Lists.newArrayList(MapTemplate.DirectionalVector.from(secondTeamLocation)));
                    map.getArenas().add(new VirtualArena(ArenaLocation.from(origin)));
                }

                Duels.getMapsManager().registerMap(map, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the offset of globalLocation from origin while keeping its world, yaw and pitch. For
     * example, global (110, 65, -20) with origin (100, 64, -20) gives (10, 1, 0).
     */
    private static Location subtractLocation(Location globalLocation, Location origin) {
        double x = globalLocation.getX() - origin.getX();
        double y = globalLocation.getY() - origin.getY();
        double z = globalLocation.getZ() - origin.getZ();

        float yaw = globalLocation.getYaw();
        float pitch = globalLocation.getPitch();

        return new Location(globalLocation.getWorld(), x, y, z, yaw, pitch);
    }

    /**
     * Returns null when the named world is not currently loaded. Otherwise each coordinate is cast
     * directly, so x, y, z, yaw and pitch must all be present as Doubles, which is how Gson parses
     * them; a missing key fails when it is unboxed.
     */
    private Location deserializeLocation(Map<String, Object> map) {
        World world = Bukkit.getWorld((String) map.get("world"));
        if(world == null) return null;
        return new Location(
                world,
                (double) map.get("x"),
                (double) map.get("y"),
                (double) map.get("z"),
                ((Double) map.get("yaw")).floatValue(),
                ((Double) map.get("pitch")).floatValue()
        );
    }

    /**
     * Builds the info button for the other plugin; its lore is rebuilt each time it renders, so
     * the found or not-found markers track the files on disk.
     */
    private DisplayableComponent prepareStrikePracticeMigrationComponent() {
        return new DummyComponent(createData(5, 2, Material.GOLD_INGOT, "Migrate from \"StrikePractice\" plugin")) {
            @Override
            public void onRender(RenderViewContext context) {
                List<String> lore = Lists.newArrayList(
                        "§8(https://www.spigotmc.org/resources/strikepractice-...)",
                        "",
                        "§7Clicking here will migrate some StrikePractice",
                        "§7plugin configurations to phoenixduels.",
                        "",
                        "§7The components that can be migrated are:"
                );

                boolean allowForMigration = false;
                // The compound assignment sits inside the condition, so the branch tests the
                // updated flag, which at this point equals whether kits.yml exists.
                if(allowForMigration |= new File(Duels.getDataFolder().getParentFile(), "StrikePractice/kits.yml").exists()) {
                    lore.add("§7- §fkits.yml §2(Found)");
                } else {
                    lore.add("§7- §fkits.yml §c(Not Found)");
                }
                // The arenas check is done as a separate boolean so that the flag accumulates with
                // |= while the branch still tests only this file.
                boolean arenasFound = new File(Duels.getDataFolder().getParentFile(), "StrikePractice/arenas.yml").exists();
                allowForMigration |= arenasFound;
                if(arenasFound) {
                    lore.add("§7- §farenas.yml §2(Found)");
                } else {
                    lore.add("§7- §farenas.yml §c(Not Found)");
                }

                lore.add("");

                lore.add("§6Left-Click: §eMigrate from this plugin.");

                lore.add("§cMigration from StrikePractice is not supported yet.");

                // The item is drawn at the raw slot from InventoryUtil.getPositionRaw(6, 2), using
                // the lore assembled above.
                VirtualItem.from(Material.GOLD_INGOT)
                        .withSlot(InventoryUtil.getPositionRaw(6, 2))
                        .withDisplayName("§aMigrate from §e\"StrikePractice\"")
                        .withLore(lore)
                        .render(context);
            }

            @Override
            public void onClick(ClickViewContext context) {
            }
        };
    }

}
