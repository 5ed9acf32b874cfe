/*
 * Holds one kit's settings as @ConfigField fields, each with a default used until configuration
 * supplies a value, plus its items as a list of slot-tagged KitItem entries. Identifiers are
 * normalised whenever setIdentifier is called, and buildDefault picks a random unused one when
 * none is given. The slot helpers treat the slot as a lookup key over the list. clone copies every
 * field into a new Kit bound to the same manager.
 */
package com.norsavo.phoenixduels.managers.kits;

import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixduels.managers.KitsManager;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

@Getter
public class Kit extends Configuration {
    private final KitsManager manager;

    @Setter private boolean registered;

    @ConfigField @Setter private int sortOrder = 1000;
    /**
     * This default skips setIdentifier, so it is never normalised, though "kit_<millis>" already
     * has no spaces or capitals.
     */
    @ConfigField private String identifier = String.format("kit_%s", System.currentTimeMillis());
    @ConfigField @Setter private String displayName = "&aCustom Kit";

    @ConfigField(path = "display") @Setter private ItemStack displayIcon = ItemBuilder.of(Material.DIAMOND_SWORD)
            .addItemFlags(Constants.ITEM_FLAGS)
            .build();

    @ConfigField @Setter private List<PremadeKitLoadout.KitItem> items = new ArrayList<>();
    @ConfigField @Setter private boolean allowedCustomKitLayouts = true;
    @ConfigField(path = "permission.required") @Setter private boolean permissionRequired = false;
    @ConfigField(path = "permission.permission") @Setter private String permission = "phoenixduels.kit.example";

    @ConfigField(path = "extended.enabled") @Setter private boolean extended = false;
    @ConfigField(path = "extended.categories") @Setter private List<String> extendedCategories = new ArrayList<>();
    @ConfigField(path = "extended.max-items") @Setter private int extendedMaxItems = 9;

    /**
     * With a null identifier, draws "kit_" plus MathUtil.random(1000, 9999) until the result is
     * missing from the manager's identifiers. An identifier that is passed in is not checked
     * against existing ones.
     */
    public static Kit buildDefault(KitsManager manager, String identifier) throws Exception {
        if(identifier == null) {
            Set<String> identifiers = manager.getKitIdentifiers();
            do {
                identifier = String.format("kit_%s", MathUtil.random(1000, 9999));
            } while(identifiers.contains(identifier));
        }

        Kit kit = new Kit(manager);
        kit.setIdentifier(identifier);
        return kit;
    }

    public Kit(KitsManager manager) {
        this.manager = manager;
    }

    public void setIdentifier(String identifier) {
        this.identifier = formatIdentifier(identifier);
    }

    /**
     * Spaces become underscores and the text is lowercased before colour codes are stripped, e.g.
     * "Pro Kit" gives "pro_kit". The identifier must be non-null.
     */
    private String formatIdentifier(String identifier) {
        return ChatColor.stripColor(identifier.replace(" ", "_").toLowerCase());
    }

    public void markRegistered() {
        this.registered = true;
    }

    /**
     * Returns the first entry with that slot in list order, or null when none matches.
     */
    public PremadeKitLoadout.KitItem getItemBySlot(int slot) {
        return items.stream().filter(k -> k.getSlot() == slot).findFirst().orElse(null);
    }

    /**
     * Removes at most the first entry with this slot, then appends the new one, so a replaced slot
     * moves to the end of the list.
     */
    public PremadeKitLoadout.KitItem setItemBySlot(int slot, ItemStack item) {
        PremadeKitLoadout.KitItem kitItem = getItemBySlot(slot);
        if(kitItem != null) {
            items.remove(kitItem);
        }

        kitItem = new PremadeKitLoadout.KitItem(slot, item);
        items.add(kitItem);
        return kitItem;
    }

    /**
     * False when no entry has the slot.
     */
    public boolean removeItemBySlot(int slot) {
        PremadeKitLoadout.KitItem item = getItemBySlot(slot);
        return item != null && items.remove(item);
    }

    /**
     * Slots come in item list order, and a repeated slot appears once per entry.
     */
    public List<Integer> getSlots() {
        List<Integer> slots = new ArrayList<>();
        for(PremadeKitLoadout.KitItem item : items) {
            slots.add(item.getSlot());
        }
        return slots;
    }

    @Override
    public Kit clone() {
        Kit kit = new Kit(manager);
        kit.registered = registered;
        kit.sortOrder = sortOrder;
        kit.identifier = identifier;
        kit.displayName = displayName;
        kit.displayIcon = displayIcon != null ? displayIcon.clone() : null;
        kit.items = new ArrayList<>(items);
        kit.allowedCustomKitLayouts = allowedCustomKitLayouts;
        kit.permissionRequired = permissionRequired;
        kit.permission = permission;
        kit.extended = extended;
        kit.extendedCategories = new ArrayList<>(extendedCategories);
        kit.extendedMaxItems = extendedMaxItems;
        return kit;
    }
}
