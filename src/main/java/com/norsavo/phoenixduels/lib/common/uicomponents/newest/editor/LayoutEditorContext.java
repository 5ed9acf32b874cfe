package com.norsavo.phoenixduels.lib.common.uicomponents.newest.editor;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The in-game editor of menu layouts. It opens a copy of a menu's settings as the menu looks,
 * and there: a left click on an item selects it and a left click on a free slot moves the
 * selected item there; a right click renames an item (typed in chat); a shift-right click
 * removes it. Closing the editor saves the layout to the menu when it changed.
 */
public class LayoutEditorContext {
    private static final String SELECTED_KEY = "layout-editor.selected";
    private static final String CHANGED_KEY = "layout-editor.changed";

    private final ServerPlugin plugin;
    private final PluginTranslationsProvider translationsProvider;
    private final Supplier<String> prefix;
    /**
     * Volatile, so a change from enable or disable is seen by any thread calling isEnabled.
     */
    private volatile boolean enabled;

    public LayoutEditorContext(ServerPlugin plugin, PluginTranslationsProvider translationsProvider, Supplier<String> prefix) {
        this.plugin = plugin;
        this.translationsProvider = translationsProvider;
        this.prefix = prefix;
    }

    public void enable() {
        enabled = true;
    }

    /**
     * Closes every open layout editor (saving what changed).
     */
    public void disable() {
        // Turned off before closing, so open refuses to start new editors meanwhile.
        enabled = false;
        for (Player player : Bukkit.getOnlinePlayers()) {
            ContainerView view = UiComponents.getPlayerView(player.getUniqueId());
            if (view != null && view.getContainer() instanceof MenuEditorLayout
                    && ((MenuEditorLayout) view.getContainer()).context == this) {
                player.closeInventory();
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sends the translation under the key, with placeholder/value pairs, after the prefix.
     */
    public void message(Player player, String key, Object... values) {
        for (String line : translationsProvider.translate(Translatable.key(key, values))) {
            // The prefix is read per line, so a changed prefix applies at once.
            player.sendMessage(prefix.get() + line);
        }
    }

    /**
     * Opens a copy of the menu's layout for editing, from the parent menu (null when opened by a
     * command). Nothing opens while the editor is disabled.
     */
    public void open(Player player, MenuLayoutTarget target, ContainerLayout parent) {
        if (!enabled) {
            return;
        }
        // Edits go to this copy, and the menu sees them only when onClose saves it. Null means the
        // menu cannot be edited.
        ContainerConfiguration configuration = target.copy();
        if (configuration == null) {
            message(player, "layout-editor.unavailable", "%menu%", target.getName());
            return;
        }
        new MenuEditorLayout(this, target, configuration, parent).open(player);
    }

    /**
     * The editing view of one menu's layout.
     */
    static class MenuEditorLayout extends ContainerLayout {
        private final LayoutEditorContext context;
        private final MenuLayoutTarget target;
        private final ContainerConfiguration configuration;

        MenuEditorLayout(LayoutEditorContext context, MenuLayoutTarget target, ContainerConfiguration configuration, ContainerLayout parent) {
            super(context.plugin, context.translationsProvider, Translatable.literal(target.getName()), parent);
            this.context = context;
            this.target = target;
            this.configuration = configuration;
        }

        @Override
        public void onPrepare(ContainerView view) {
        }

        @Override
        public void onOpen(OpenViewContext open) {
            open.setContainerTitle("§8Layout: " + target.getName());
            // A row count outside 1 to 6 is clamped by fromRows.
            open.setContainerType(ContainerType.fromRows(configuration.getSettings().getRows()));
        }

        /**
         * The items of the layout: the free items, then the menu's own buttons (the item fields of
         * its settings, named by their path): buttons with slots, with or without actions, and
         * buttons at one slot.
         */
        private Map<String, ContainerItemsConfiguration.NonSlotBasicItemConfiguration> elements() {
            // Copied, so adding the menu's buttons leaves the settings' free items unchanged. Free
            // items go in first, and putIfAbsent keeps them over a button field with the same
            // name.
            Map<String, ContainerItemsConfiguration.NonSlotBasicItemConfiguration> elements = new java.util.LinkedHashMap<>(configuration.getItems());
            // Walks up the superclasses so that button fields declared in parent settings classes
            // count too.
            for (Class<?> type = configuration.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
                for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                    com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField path =
                            field.getAnnotation(com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField.class);
                    if (path == null || !isButton(field.getType())) continue;
                    try {
                        field.setAccessible(true);
                        Object item = field.get(configuration);
                        // An empty path falls back to the field's own name as the key.
                        if (item != null) elements.putIfAbsent(path.path().isEmpty() ? field.getName() : path.path(),
                                (ContainerItemsConfiguration.NonSlotBasicItemConfiguration) item);
                    } catch (IllegalAccessException ignored) {
                        // Not readable: not shown.
                    }
                }
            }
            return elements;
        }

        /**
         * Draws the items as the menu places them, the selected one glowing.
         */
        @Override
        public void onRender(RenderViewContext render) {
            // With nothing selected this is null, which matches no key, so nothing glows for
            // selection.
            String selected = render.getContainerView().getMetadataOrNull(SELECTED_KEY, String.class);
            for (Map.Entry<String, ContainerItemsConfiguration.NonSlotBasicItemConfiguration> entry : elements().entrySet()) {
                ContainerItemsConfiguration.NonSlotBasicItemConfiguration item = entry.getValue();
                SlotCompound slots = slotsOf(item);
                // Buttons that are off (negative first slot) or have no slots are not drawn;
                // removed buttons end up like this.
                if (slots == null || slots.length() == 0 || slots.getFirst() < 0) {
                    continue;
                }
                // A copy, so the editor's hints never reach the settings' own lore.
                List<String> lore = new ArrayList<>(item.getLore());
                lore.add("");
                lore.add("§8" + entry.getKey());
                lore.add("§6Left-Click: §eSelect, then click a free slot to move.");
                lore.add("§6Right-Click: §eRename.");
                lore.add("§6Shift-Right-Click: §eRemove.");
                VirtualItem.from(item.getMaterial())
                        .withSlots(slots)
                        .withDisplayName(item.getDisplayName().isEmpty() ? "§r" + entry.getKey() : item.getDisplayName())
                        .withLore(lore)
                        .withGlow(entry.getKey().equals(selected) || item.isGlow())
                        .whenClick(click -> onItemClick(click, entry.getKey()))
                        .render(render);
            }
        }

        private void onItemClick(ClickViewContext click, String name) {
            ContainerView view = click.getContainerView();
            // The item may have been removed since this drawing.
            ContainerItemsConfiguration.NonSlotBasicItemConfiguration item = elements().get(name);
            if (item == null) {
                return;
            }
            // Shift-right is checked first, because a shift-right click also counts as a right
            // click.
            if (click.isShiftClick() && click.isRightClick()) {
                // A menu's own button (a field of its settings) is taken off the chest by its slots.
                if (configuration.getItems().remove(name) == null) setSlots(item, new SlotCompound());
                view.setMetadata(CHANGED_KEY, true, true);
                view.removeMetadata(SELECTED_KEY);
                view.updateView();
            } else if (click.isRightClick()) {
                Player player = click.getViewer();
                // Marked changed now, so a later close saves the new name.
                view.setMetadata(CHANGED_KEY, true, true);
                // Input is awaited before the inventory closes, so onClose sees the pending answer
                // and does not save in the middle of a rename.
                UiComponents.awaitInput(player, text -> {
                    item.setDisplayName(text);
                    // Reopens this same view, keeping its persistent data: the changed flag and
                    // the selection.
                    open(view);
                });
                player.closeInventory();
                context.message(player, "layout-editor.rename", "%item%", LayoutElements.humanize(name));
            } else if (click.isLeftClick()) {
                // Stored as persistent, so the selection outlives closing for a rename.
                view.setMetadata(SELECTED_KEY, name, true);
                view.updateView();
            }
        }

        /**
         * A click on a free slot moves the selected item there, keeping the shape of its slots
         * when it still fits in the chest.
         */
        @Override
        public void onClick(ClickViewContext click) {
            ContainerView view = click.getContainerView();
            int rawSlot = click.getRawSlot();
            // A free slot is one inside the chest that has no consumer in this drawing. Clicks
            // below the menu, and clicks on items, go elsewhere.
            if (rawSlot >= 0 && rawSlot < view.getConsumers().length && view.getConsumers()[rawSlot] == null && click.isLeftClick()) {
                String selected = view.getMetadataOrNull(SELECTED_KEY, String.class);
                ContainerItemsConfiguration.NonSlotBasicItemConfiguration item = selected == null ? null : elements().get(selected);
                if (item != null) {
                    int[] slots = slotsOf(item).asArray();
                    // For example, slots {10, 11, 12} moved by a click on 20 give offset 10 and
                    // slots {20, 21, 22}. In a 27-slot chest a click on 26 would give {26, 27,
                    // 28}, which does not fit, so the button takes slot 26 alone.
                    int offset = rawSlot - slots[0];
                    int size = view.getConsumers().length;
                    boolean fits = true;
                    for (int i = 0; i < slots.length; i++) {
                        slots[i] += offset;
                        fits &= slots[i] >= 0 && slots[i] < size;
                    }
                    setSlots(item, fits ? new SlotCompound(slots) : new SlotCompound(rawSlot));
                    view.setMetadata(CHANGED_KEY, true, true);
                    view.removeMetadata(SELECTED_KEY);
                    view.updateView();
                }
                // A click on a free slot stops here even with nothing selected; only other clicks
                // reach the layout's default handling.
                return;
            }
            super.onClick(click);
        }

        /**
         * Whether a settings field of that type is a button the editor shows.
         */
        private static boolean isButton(Class<?> type) {
            return ContainerItemsConfiguration.NonActionsItemConfiguration.class.isAssignableFrom(type)
                    || ContainerItemsConfiguration.SingleSlotItemConfiguration.class.isAssignableFrom(type);
        }

        /**
         * A button's slots; a button at one slot has that one (negative when it is off).
         */
        private static SlotCompound slotsOf(ContainerItemsConfiguration.NonSlotBasicItemConfiguration item) {
            if (item instanceof ContainerItemsConfiguration.NonActionsItemConfiguration) {
                return ((ContainerItemsConfiguration.NonActionsItemConfiguration) item).getSlot();
            }
            // Any other item is taken to be a single-slot button, which holds for the types
            // isButton accepts.
            return new SlotCompound(((ContainerItemsConfiguration.SingleSlotItemConfiguration) item).getSlot());
        }

        /**
         * Puts a button at the slots; a button at one slot takes the first, or -1 (off) for none.
         */
        private static void setSlots(ContainerItemsConfiguration.NonSlotBasicItemConfiguration item, SlotCompound slots) {
            if (item instanceof ContainerItemsConfiguration.NonActionsItemConfiguration) {
                ((ContainerItemsConfiguration.NonActionsItemConfiguration) item).setSlot(slots);
            } else {
                ((ContainerItemsConfiguration.SingleSlotItemConfiguration) item).setSlot(slots.length() == 0 ? -1 : slots.getFirst());
            }
        }

        /**
         * Saves a changed layout to the menu; the view stays changed while renaming in chat.
         */
        @Override
        public void onClose(CloseViewContext close) {
            ContainerView view = close.getContainerView();
            // While a rename is pending the inventory was closed only to type, so saving waits for
            // a later close. A view with no changes saves nothing.
            if (UiComponents.isAwaitingInput(close.getViewer()) || !view.getMetadata(CHANGED_KEY, false)) {
                return;
            }
            target.save(configuration);
            // Cleared so a later close without new edits does not save again.
            view.removeMetadata(CHANGED_KEY);
            context.message(close.getViewer(), "layout-editor.saved", "%menu%", target.getName());
        }
    }
}
