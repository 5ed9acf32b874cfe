package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.ClickableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DummyComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.PaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * A menu: what it shows (components placed in {@link #onPrepare}, items drawn in
 * {@link #onRender}) and what a click does. Each player who opens it gets a
 * {@link ContainerView}, the holder of the chest inventory shown to them. A click is routed by
 * its slot, first to the click consumer drawn there, then to the topmost component on that slot;
 * a click never moves an item (the menu listener cancels it before routing).
 */
public abstract class ContainerLayout {
    /** Where the go-back button sits: the first column of the last row. */
    private static final int BACK_COLUMN = 1;

    protected final ServerPlugin plugin;
    @Getter
    private final PluginTranslationsProvider translationsProvider;
    /** The title; a layout may change it, and the views opened after that show the new one. */
    protected Translatable title;
    @Getter
    private final ContainerLayout parent;
    /**
     * Whether going back from this layout returns to the very view it was opened from (keeping
     * that view's data) rather than to a fresh view of the parent.
     */
    @Getter
    @Setter
    private boolean viewPersistentOnGoBack;
    /**
     * Concurrent, so views can be added or removed while another thread walks the set; updateViews
     * still iterates a copy.
     */
    private final Set<ContainerView> openViews = ConcurrentHashMap.newKeySet();

    protected ContainerLayout(ServerPlugin plugin, PluginTranslationsProvider translationsProvider, Translatable title, ContainerLayout parent) {
        this.plugin = plugin;
        this.translationsProvider = translationsProvider;
        this.title = title;
        this.parent = parent;
    }

    public ServerPlugin getPlugin() {
        return plugin;
    }

    public Translatable getTitle() {
        return title;
    }

    /**
     * The lines of a text as this layout's translations render it.
     */
    public String[] t(Translatable text) {
        if (text == null) {
            // A null text still yields one empty line, so callers can always read index 0.
            return new String[]{""};
        }
        // Without a provider, a literal's own lines are used, and for a key the key itself is
        // used.
        String[] lines = translationsProvider == null ? literalLines(text) : translationsProvider.translate(text);
        return lines == null || lines.length == 0 ? new String[]{""} : lines;
    }

    public String[] t(String path, Object... values) {
        return t(Translatable.key(path, values));
    }

    private static String[] literalLines(Translatable text) {
        String[] lines = text.isLiteral() ? text.getLines() : new String[]{text.getKey()};
        for (int i = 0; i < lines.length; i++) {
            // Writes each post-processed line back into the array that getLines returned.
            lines[i] = text.postProcess(lines[i]);
        }
        return lines;
    }

    // ===== What subclasses fill in =====

    /**
     * Places the components of a view; runs each time the view opens.
     */
    public abstract void onPrepare(ContainerView view);

    /**
     * Sets the title and size of a view about to open; both start with this layout's title and
     * the rows its components need.
     */
    public void onOpen(OpenViewContext context) {
    }

    /**
     * Draws a view: the go-back button when there is a parent, then every component in the order
     * they were added, so a later one covers an earlier one on the same slot.
     */
    public void onRender(RenderViewContext context) {
        ContainerView view = context.getContainerView();
        if (parent != null) {
            renderBackButton(context);
        }
        // A copy, so components added or replaced while drawing do not disturb these loops.
        List<DisplayableComponent> components = snapshot(view);
        // Lists read their items first, so a list drawn early can already count them.
        for (DisplayableComponent component : components) {
            if (component instanceof PaginatedList) {
                ((PaginatedList<?>) component).prepare(context);
            }
        }
        for (DisplayableComponent component : components) {
            component.onRender(context);
        }
    }

    /**
     * Called for every item just before it is placed, to adjust it for the viewer.
     */
    public void onRenderSlot(RenderViewContext context, VirtualItem item) {
    }

    /**
     * Routes a click: to the consumer drawn on the slot if any, otherwise to the topmost
     * clickable component on it.
     */
    public void onClick(ClickViewContext context) {
        ContainerView view = context.getContainerView();
        int rawSlot = context.getRawSlot();
        Consumer<ClickViewContext>[] consumers = view.getConsumers();
        // A negative raw slot, or one past the end of the consumers array, is ignored.
        if (rawSlot < 0 || rawSlot >= consumers.length) {
            return;
        }
        // A consumer drawn on the slot wins even over a component placed there.
        if (consumers[rawSlot] != null) {
            consumers[rawSlot].accept(context);
            return;
        }
        List<DisplayableComponent> components = snapshot(view);
        // Last added is drawn on top, so it is asked first and takes the click.
        Collections.reverse(components);
        for (DisplayableComponent component : components) {
            if (component instanceof ClickableComponent && ((ClickableComponent<?>) component).isClicking(context)) {
                ((ClickableComponent<?>) component).onClick(context);
                return;
            }
        }
    }

    /**
     * Called once the viewer closed a view.
     */
    public void onClose(CloseViewContext context) {
    }

    /**
     * The rows a view needs: down to its lowest component, plus one for the go-back button when
     * the first column of that row is taken.
     */
    protected int getNeededRows(ContainerView view) {
        // Starting at 0 means a view with no components still gets one row.
        int lastSlot = 0;
        for (DisplayableComponent component : snapshot(view)) {
            for (int slot : component.getSlot().asArray()) {
                lastSlot = Math.max(lastSlot, slot);
            }
        }
        // Slot 20, for example, gives 20 / 9 + 1 = 3 rows.
        int rows = lastSlot / 9 + 1;
        // When the go-back slot of the last row is taken, one more row is added. With 3 rows, a
        // component on slot 18 makes it 4 rows. At 6 rows nothing is added.
        if (parent != null && rows < 6 && isTaken(view, (rows - 1) * 9 + BACK_COLUMN - 1)) {
            rows++;
        }
        // A chest has 1 to 6 rows, so a component on slot 60 (7 rows) is capped at 6.
        return Math.max(1, Math.min(6, rows));
    }

    private boolean isTaken(ContainerView view, int slot) {
        for (DisplayableComponent component : snapshot(view)) {
            for (int taken : component.getSlot().asArray()) {
                if (taken == slot) {
                    return true;
                }
            }
        }
        return false;
    }

    // ===== Opening, drawing, closing =====

    /**
     * Opens a fresh view of this layout for the player.
     */
    public void open(Player viewer) {
        open(new CustomLayoutView(this, viewer));
    }

    /**
     * Opens a view. A view of another layout is the one this layout is opened from: a fresh view
     * of this layout opens for its viewer, and going back returns there.
     */
    public void open(ContainerView view) {
        // A view of another layout is only the origin. It is kept as the previous view of a fresh
        // view of this layout.
        if (view.getContainer() != this) {
            ContainerView own = new CustomLayoutView(this, view.getViewer());
            own.setPreviousView(view);
            open(own);
            return;
        }
        Player viewer = view.getViewer();
        // onPrepare runs again on every open, so reopening a view, as going back does, rebuilds
        // its components instead of adding them twice.
        view.getComponents().clear();
        onPrepare(view);
        // The default title is the first line of the translated title, and the default size comes
        // from the rows the components need.
        OpenViewContext context = new OpenViewContext(view, t(getTitle())[0], ContainerType.fromRows(getNeededRows(view)));
        onOpen(context);
        // A cancelled open creates no inventory and leaves the view untracked.
        if (context.isCancelled()) {
            return;
        }
        // A layout that set the type to null falls back to the needed rows.
        ContainerType type = context.getContainerType() == null ? ContainerType.fromRows(getNeededRows(view)) : context.getContainerType();
        String containerTitle = context.getContainerTitle() == null ? "" : context.getContainerTitle();
        view.setContainerType(type);
        view.setContainerTitle(containerTitle);
        // The view is the inventory's holder, which is how the clicked inventory leads back to
        // this view.
        Inventory inventory = Bukkit.createInventory(view, type.getSize(), containerTitle);
        view.setInventory(inventory);
        // Drawn before the player sees the inventory, so the first frame already shows the items
        // and their click consumers.
        render(view);
        // Tracked and registered as the player's view before openInventory, so the events it fires
        // can already find the view.
        openViews.add(view);
        view.setOpen(true);
        UiComponents.setPlayerView(viewer.getUniqueId(), view);
        viewer.openInventory(inventory);
    }

    /**
     * Draws a view again from scratch.
     */
    public void render(ContainerView view) {
        Inventory inventory = view.getInventory();
        // A view that was never opened has no inventory and cannot be drawn.
        if (inventory == null) {
            return;
        }
        // Both the items and the consumers of the last drawing are cleared, so nothing stale stays
        // clickable.
        inventory.clear();
        Arrays.fill(view.getConsumers(), null);
        onRender(new RenderViewContext(view));
    }

    /**
     * Draws a view of this layout again.
     */
    public void updateView(ContainerView view) {
        view.updateView();
    }

    /**
     * Draws the player's open view again, when it is a view of this layout.
     */
    public void updateView(Player viewer) {
        ContainerView view = UiComponents.getPlayerView(viewer.getUniqueId());
        if (view != null && view.getContainer() == this) {
            view.updateView();
        }
    }

    /**
     * Draws every open view of this layout again.
     */
    public void updateViews() {
        for (ContainerView view : new ArrayList<>(openViews)) {
            view.updateView();
        }
    }

    /**
     * Ends a view its viewer closed.
     */
    public void close(ContainerView view) {
        // Only the first close of a tracked view goes on. A repeated or unknown close does
        // nothing.
        if (!openViews.remove(view)) {
            return;
        }
        view.setOpen(false);
        UiComponents.removePlayerView(view.getViewer().getUniqueId(), view);
        // The temporary metadata is cleared even when onClose throws.
        try {
            onClose(new CloseViewContext(view));
        } finally {
            view.clearTemporaryMetadata();
        }
    }

    public Set<ContainerView> getOpenViews() {
        return Collections.unmodifiableSet(openViews);
    }

    /**
     * Goes back from a view: to the view it was opened from when this layout keeps it, else to a
     * fresh view of the parent; without a parent the menu closes.
     */
    public void goBack(ContainerView view) {
        ContainerView previous = view.getPreviousView();
        if (parent == null) {
            view.getViewer().closeInventory();
        } else if (viewPersistentOnGoBack && previous != null && previous.getContainer() == parent) {
            parent.open(previous);
        } else {
            parent.open(view.getViewer());
        }
    }

    private void renderBackButton(RenderViewContext context) {
        // The type is normally set before the first draw; the needed rows are only a fallback.
        int rows = context.getContainerView().getContainerType() == null ? getNeededRows(context.getContainerView())
                : context.getContainerView().getContainerType().getRows();
        VirtualItem.from(Material.ARROW)
                .withSlot((rows - 1) * 9 + BACK_COLUMN - 1)
                .withDisplayName("§6" + t(Translatable.label("go-back"))[0])
                .whenClick(click -> goBack(click.getContainerView()))
                .render(context);
    }

    // ===== Components =====

    /**
     * Places a component on a view, under its id (a component with the same id is replaced).
     */
    public void addComponent(ContainerView view, DisplayableComponent component) {
        // Attached first, so the component knows its layout and view while it is stored and
        // prepared.
        component.attach(this, view);
        view.getComponents().put(component.getId(), component);
        component.onPrepare(view);
    }

    /**
     * Places a component on a view under the given id.
     */
    public void addComponent(ContainerView view, String id, DisplayableComponent component) {
        // linkView already stores the component under this id. addComponent then stores it again
        // under the same id and prepares it.
        component.linkView(view, id);
        addComponent(view, component);
    }

    /**
     * The raw slot at a column and row, both counted from 1.
     */
    protected int getSlot(int x, int y) {
        return InventoryUtil.getPositionRaw(x, y);
    }

    /**
     * The components placed on a view, by id, in the order they were added (a synchronized map).
     */
    public Map<String, DisplayableComponent> getComponents(ContainerView view) {
        return view.getComponents();
    }

    @SuppressWarnings("unchecked")
    public <T extends DisplayableComponent> T getComponentOrNull(ContainerView view, String id) {
        // The cast is unchecked. A wrong T only fails with a ClassCastException where the caller
        // uses the result.
        return (T) view.getComponents().get(id);
    }

    private static List<DisplayableComponent> snapshot(ContainerView view) {
        Map<String, DisplayableComponent> components = view.getComponents();
        // Iterating a synchronized map's values must hold its lock. The copy lets callers loop
        // without holding it.
        synchronized (components) {
            return new ArrayList<>(components.values());
        }
    }

    /**
     * A component that only shows its data, at the slot the data names.
     */
    public DummyComponent createComponent(ComponentData data) {
        return new DummyComponent(data);
    }

    public DummyComponent createComponent(SlotCompound slot, ComponentData data) {
        return new DummyComponent(slot, data);
    }

    /**
     * A component that shows its data with the actions in its lore, and runs the consumer on any
     * of those clicks.
     */
    public DummyComponent createComponent(SlotCompound slot, ComponentData data, List<ClickAction> actions, Consumer<ClickViewContext> consumer) {
        DummyComponent component = new DummyComponent(slot, data);
        for (ClickAction action : actions) {
            component.setClickAction(action, consumer);
        }
        return component;
    }

    public DummyComponent createComponent(ComponentData data, List<ClickAction> actions, Consumer<ClickViewContext> consumer) {
        return createComponent(new SlotCompound(data.getSlot()), data, actions, consumer);
    }

    // ===== Opening with data =====

    /**
     * Opens views of this layout that start with the given view data.
     */
    public DataOpener withData(String key, Object value) {
        return new DataOpener(this).withData(key, value);
    }

    public DataOpener withData(Map<String, Object> data) {
        return new DataOpener(this).withData(data);
    }

    /**
     * Opens a view of a layout with data already stored on it.
     */
    public static class DataOpener {
        private final ContainerLayout layout;
        private final Map<String, Object> data = new HashMap<>();

        private DataOpener(ContainerLayout layout) {
            this.layout = layout;
        }

        public DataOpener withData(String key, Object value) {
            data.put(key, value);
            return this;
        }

        public DataOpener withData(Map<String, Object> values) {
            data.putAll(values);
            return this;
        }

        public void open(Player viewer) {
            ContainerView view = new CustomLayoutView(layout, viewer);
            // The data is stored before open, so onPrepare and onOpen can already read it.
            data.forEach((key, value) -> view.setMetadata(key, value, true));
            layout.open(view);
        }
    }

    /**
     * A plain view of any layout.
     */
    public static class CustomLayoutView extends ContainerView {
        public CustomLayoutView(ContainerLayout layout, Player viewer) {
            super(layout, viewer);
        }
    }
}
