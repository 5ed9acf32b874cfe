package com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * One player's open menu: the layout it shows, the inventory it holds (this view is that
 * inventory's holder), the click consumer of each slot, the components placed on it and the data
 * the layout keeps for it between drawings.
 */
public class ContainerView implements InventoryHolder {
    @Getter
    private final ContainerLayout container;
    @Getter
    private final Player viewer;
    @Getter
    @Setter
    private ContainerType containerType;
    @Getter
    @Setter
    private String containerTitle;
    private Inventory inventory;
    @SuppressWarnings("unchecked")
    private Consumer<ClickViewContext>[] consumers = new Consumer[0];
    private final Map<String, Object> metadata = Collections.synchronizedMap(new HashMap<>());
    /**
     * Holds only keys that are also in metadata; setMetadata and removeMetadata keep the two in
     * step.
     */
    private final Set<String> persistentKeys = Collections.synchronizedSet(new HashSet<>());
    @Getter
    private final Map<String, DisplayableComponent> components = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Whether clicks in the player's own inventory below the menu are cancelled too. */
    @Getter
    @Setter
    private boolean cancelOnOtherInventoryClick = true;
    /** Whether the layout's onPrepare has run for this view. */
    @Getter
    @Setter
    private boolean prepared;
    /** The view this one was opened from, which going back may return to. */
    @Getter
    @Setter
    private ContainerView previousView;
    /** Whether this view is the inventory its viewer has open. */
    @Getter
    @Setter
    private boolean open;

    public ContainerView(ContainerLayout container, Player viewer) {
        this.container = container;
        this.viewer = viewer;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Sets the inventory this view shows, with one empty consumer per slot.
     */
    @SuppressWarnings("unchecked")
    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
        // Replacing the inventory drops every consumer, so the next drawing must set them again. A
        // null inventory gives an empty array, so every slot check fails.
        this.consumers = new Consumer[inventory == null ? 0 : inventory.getSize()];
    }

    /**
     * The click consumer of each slot of the chest, null where a click does nothing.
     */
    public Consumer<ClickViewContext>[] getConsumers() {
        return consumers;
    }

    /**
     * Stores a value; a persistent one outlives the view's closing, the others are dropped then.
     * A null value removes the key.
     */
    public void setMetadata(String key, Object value, boolean persistent) {
        if (value == null) {
            removeMetadata(key);
            return;
        }
        metadata.put(key, value);
        // Storing a key again as temporary revokes an earlier persistent flag.
        if (persistent) {
            persistentKeys.add(key);
        } else {
            persistentKeys.remove(key);
        }
    }

    public boolean containsMetadata(String key) {
        return metadata.containsKey(key);
    }

    public void removeMetadata(String key) {
        metadata.remove(key);
        persistentKeys.remove(key);
    }

    /**
     * The value under the key; fails when there is none or it is of another type.
     */
    public <T> T getMetadata(String key, Class<T> type) {
        Object value = metadata.get(key);
        if (value == null) {
            // Absent and null are the same here, because a null value is never stored.
            throw new IllegalStateException("No view data under \"" + key + "\"");
        }
        // Class.cast throws ClassCastException when the value has another type.
        return type.cast(value);
    }

    /**
     * The value under the key, as the caller's type, or null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getMetadata(String key) {
        // Unchecked cast: a wrong type only fails where the caller uses the result.
        return (T) metadata.get(key);
    }

    /**
     * The value under the key, or the given default when there is none.
     */
    @SuppressWarnings("unchecked")
    public <T> T getMetadata(String key, T defaultValue) {
        Object value = metadata.get(key);
        return value == null ? defaultValue : (T) value;
    }

    /**
     * The value under the key, or null when there is none or it is of another type.
     */
    public <T> T getMetadataOrNull(String key, Class<T> type) {
        Object value = metadata.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /**
     * The value under the key, stored (as persistent) from the supplier the first time.
     */
    @SuppressWarnings("unchecked")
    public <T> T computeMetadataIfAbsent(String key, Supplier<T> supplier) {
        // Locking the synchronized map itself makes the check and the store one step. The supplier
        // runs under the lock. A null result stores nothing, so the supplier is asked again next
        // time.
        synchronized (metadata) {
            Object value = metadata.get(key);
            if (value == null) {
                value = supplier.get();
                setMetadata(key, value, true);
            }
            return (T) value;
        }
    }

    /**
     * Drops the values that were not stored as persistent.
     */
    public void clearTemporaryMetadata() {
        synchronized (metadata) {
            // A synchronized map's key set must be iterated with the map's lock held.
            metadata.keySet().removeIf(key -> !persistentKeys.contains(key));
        }
    }

    /**
     * Draws the view again with the layout's current state.
     */
    public void updateView() {
        // Redraws into the current inventory, resetting the consumers of the slots it draws.
        container.render(this);
    }
}
