/*
 * Remembers, per player, the editor layout and view they last closed, so openEditor can reopen
 * exactly there until a hold time runs out; after that it opens a fresh EditorMainLayout. Sessions
 * record when they closed and how long to hold them, and expire lazily on the player's next
 * openEditor. keepAfterTeaser sets a one-shot flag that the next setLastClosedMenu or
 * closedOutsideEditor consumes to stretch the hold to at least MILLIS_AFTER_TEASER. The base
 * EditorLayout and its view type route every editor click through PremiumTeasers first.
 */
package com.norsavo.phoenixduels.editor;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.layouts.EditorMainLayout;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AllArgsConstructor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorFacade {

    /**
     * Last closed editor session per player. Entries are removed only when openEditor finds them
     * expired.
     */
    private static final Map<UUID, EditorLastSession> SESSIONS = new ConcurrentHashMap<>();

    /**
     * Minimum time a remembered editor session is kept once the player was sent
     * away from the editor by a premium teaser.
     */
    private static final long MILLIS_AFTER_TEASER = 5 * 60 * 1000L;

    /**
     * Players flagged by {@link #keepAfterTeaser(Player)}. The next close consumes
     * the flag, either in {@link #setLastClosedMenu} or in
     * {@link #closedOutsideEditor(Player)}, and keeps the session for at least
     * {@link #MILLIS_AFTER_TEASER}.
     */
    private static final Set<UUID> TEASED = ConcurrentHashMap.newKeySet();

    public static void openEditor(Player player) {
        EditorLastSession session = SESSIONS.get(player.getUniqueId());
        // Expired once now reaches closedMillis + holdDuration; e.g. closed at time t with a 60000
        // ms hold, the session is dropped from t + 60000.
        if (session != null && System.currentTimeMillis() >= session.closedMillis + session.holdDuration) {
            SESSIONS.remove(player.getUniqueId());
            session = null;
        }
        if (session != null) {
            // The stored view is reused only if its viewer is this same Player object; otherwise
            // the layout opens a new view for the player.
            if (session.view != null && session.view.getViewer() == player) {
                session.layout.open(session.view);
            } else {
                session.layout.open(player);
            }
        } else {
            // Failures building the main layout are reported to the player instead of propagating.
            try {
                EditorMainLayout editorLayout = new EditorMainLayout();
                editorLayout.open(player);
            } catch (Exception e) {
                Translations.error(player, e);
            }
        }
    }

    public static void setLastClosedMenu(Player player, ContainerLayout layout, ContainerView view, long holdDuration) {
        // A pending teaser flag extends a finite hold to at least MILLIS_AFTER_TEASER;
        // a negative hold keeps the session for Integer.MAX_VALUE milliseconds.
        if (TEASED.remove(player.getUniqueId()) && holdDuration >= 0) {
            holdDuration = Math.max(holdDuration, MILLIS_AFTER_TEASER);
        }
        // Example: a 30000 ms hold with the flag pending becomes 300000 ms. Integer.MAX_VALUE
        // milliseconds is about 24.8 days.
        SESSIONS.put(player.getUniqueId(), new EditorLastSession(System.currentTimeMillis(), holdDuration < 0 ? Integer.MAX_VALUE : holdDuration, layout, view));
    }

    public static void keepAfterTeaser(Player player) {
        TEASED.add(player.getUniqueId());
    }

    public static void closedOutsideEditor(Player player) {
        // Without a pending flag this call does nothing, so ordinary closes keep their stored
        // hold.
        if (!TEASED.remove(player.getUniqueId())) return;
        EditorLastSession session = SESSIONS.get(player.getUniqueId());
        // Only shorter holds are raised, and the five minutes count from this close. A negative
        // hold was already stored as Integer.MAX_VALUE and is left alone.
        if (session != null && session.holdDuration < MILLIS_AFTER_TEASER) {
            SESSIONS.put(player.getUniqueId(), new EditorLastSession(System.currentTimeMillis(), MILLIS_AFTER_TEASER, session.layout, session.view));
        }
    }

    /**
     * Base for editor screens. It binds the plugin instance and translation provider, and wraps
     * each open in an EditorLayoutView.
     */
    public static abstract class EditorLayout extends ContainerLayout {

        @Deprecated
        public EditorLayout(String title, ContainerLayout parent) {
            // The string becomes a literal Translatable, so it is shown untranslated.
            this(Translatable.literal(title), parent);
        }

        public EditorLayout(Translatable title, ContainerLayout parent) {
            super(PhoenixDuels.getInstance(), Translations.getProvider(), title, parent);
        }

        @Override
        public void open(Player viewer) {
            this.open(new EditorLayoutView(this, viewer));
        }

        @Override
        public void onClick(ClickViewContext context) {
            // When the teaser handler returns true it has taken the click, and normal component
            // handling is skipped.
            if (PremiumTeasers.handleClick(this, context)) return;
            super.onClick(context);
        }

        @Deprecated
        public boolean shouldEditorLayoutPersist() {
            // Always false here.
            return false;
        }

        @Override
        public abstract void onPrepare(ContainerView inventoryView);

        @Override
        public PhoenixDuels getPlugin() {
            return PhoenixDuels.getInstance();
        }

        @Deprecated
        protected ComponentData createData(int x, int y, Material item, Translatable title, Translatable description) {
            // Grid coordinates are turned into a raw slot index by InventoryUtil.getPositionRaw.
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), item, title, description);
        }

        @Deprecated
        protected ComponentData createData(Material item, Translatable title, Translatable description) {
            return new ComponentData(item, title, description);
        }

        @Deprecated
        protected ComponentData createData(ItemBuilder item, Translatable title, Translatable description) {
            // The item is built immediately and placed at slot 0.
            return new ComponentData(0, item.build(), title, description);
        }

        @Deprecated
        protected ComponentData createData(Material item, String title, String... description) {
            // Delegates to the (x, y, Material, String...) overload at 0, 0, which wraps the
            // strings as literals.
            return createData(0, 0, item, title, description);
        }

        @Deprecated
        protected ComponentData createData(ItemStack item, String title, String... description) {
            return createData(0, 0, item, title, description);
        }

        @Deprecated
        protected ComponentData createData(ItemBuilder item, String title, String... description) {
            return createData(0, 0, item.build(), title, description);
        }

        @Deprecated
        protected ComponentData createData(int x, int y, ItemStack item, Translatable title, Translatable description) {
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), item, title, description);
        }

        @Deprecated
        protected ComponentData createData(int x, int y, ItemBuilder item, Translatable title, Translatable description) {
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), item.build(), title, description);
        }

        @Deprecated
        protected ComponentData createData(int x, int y, ItemStack item, String title, String... description) {
            // Title and description strings are wrapped as literal Translatables, so they are not
            // looked up as keys.
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), item, Translatable.literal(title), Translatable.literal(description));
        }

        @Deprecated
        protected ComponentData createData(int x, int y, ItemBuilder item, String title, String... description) {
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), item.build(), Translatable.literal(title), Translatable.literal(description));
        }

        @Deprecated
        protected ComponentData createData(int x, int y, Material item, String title, String... description) {
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), new ItemStack(item), Translatable.literal(title), Translatable.literal(description));
        }

        @Deprecated
        protected ComponentData createData(int x, int y, Material item) {
            // The description is an empty literal list.
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), new ItemStack(item), Translatable.literal(title), Translatable.literal(new ArrayList<>()));
        }

        @Deprecated
        public Translatable label(String key) {
            // Prefixes the key with "labels.", e.g. label("back") resolves "labels.back".
            return Translatable.key("labels." + key);
        }
    }

    @AllArgsConstructor
    private static class EditorLastSession {
        /**
         * Wall-clock milliseconds when the session was stored. holdDuration is in milliseconds
         * from that point.
         */
        private final long closedMillis;
        private final long holdDuration;
        private final ContainerLayout layout;
        private final ContainerView view;
    }

    public static class EditorLayoutView extends ContainerView {
        public EditorLayoutView(EditorLayout container, Player viewer) {
            super(container, viewer);
        }

        @Override
        public EditorLayout getContainer() {
            // The cast holds because the only constructor accepts an EditorLayout.
            return (EditorLayout) super.getContainer();
        }
    }
}
