/*
 * Builds the editor's root menu, a 9x5 container whose title carries the plugin's current version.
 * onOpen sets the title and size, then onPrepare places the tiles. Most tiles navigate to a child
 * editor layout, and each of those children gets this layout as its parent. Other tiles handle the
 * invite link, the plugin list, a reload and a close button, and a row of filler panes runs along
 * the bottom. The two skull items are built once and cached in static fields, so every later
 * prepare reuses clones of them. DummyLayout is an empty child layout with a fixed literal title.
 */
package com.norsavo.phoenixduels.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.menus.EditorMenusLayout;
import com.norsavo.phoenixduels.editor.layouts.settings.elo.EditorSettingsEloCategoryLayout;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorMainLayout extends EditorFacade.EditorLayout {
    private static final String DISCORD_URL = "https://chat.example/invite";
    private static final String DISCORD_TEXTURE = "http://textures.minecraft.net/texture/4d42337be0bdca2128097f1c5bb1109e5c633c17926af5fb6fc20000011aeb53";
    private static final String OUR_PLUGINS_TEXTURE = "http://textures.minecraft.net/texture/141eaa4065e0b5d15f9078a3dc2e6d3449e127d7bcf1a6bb3bfdce8e3b882636";
    /**
     * Shared by all instances; it is filled together with ourPluginsHead on the first onPrepare
     * and is not rebuilt afterwards.
     */
    private static ItemStack discordHead;
    private static ItemStack ourPluginsHead;

    /**
     * The current version is substituted for "%version%" in the title key, and the null second
     * argument means this root layout has no parent to go back to.
     */
    public EditorMainLayout() {
        super(Translatable.key("editor.titles.main",
                        "%version%",
                        PhoenixDuels.getInstance().getCurrentVersion().get()),
                null);
    }

    @Override
    public void onOpen(OpenViewContext context) {
        // t(...) yields an array of lines, and only the first one becomes the container title.
        context.setContainerTitle(t(getTitle())[0]);
        context.setContainerType(ContainerType.CONTAINER_9X5);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Both heads are assigned in the same block, so this one null check stands for both
        // caches.
        if (discordHead == null) {
            discordHead = Utilities.getNMSFactory()
                    .createTexturedSkullFromUrl(DISCORD_TEXTURE);
            ourPluginsHead = Utilities.getNMSFactory()
                    .createTexturedSkullFromUrl(OUR_PLUGINS_TEXTURE);
        }

        // Slot coordinates appear to be column then row, consistent with the loop below that walks
        // columns 1 to 9 on row 5 of a nine-wide container.
        addComponent(view, new NavigableComponent(SlotCompound.from(2, 2),
                createData(Material.MINECART,
                        Translatable.key("editor.main.maps.title"),
                        Translatable.key("editor.main.maps.description")),
                new EditorMapsLayout(this)));

        addComponent(view, new NavigableComponent(SlotCompound.from(3, 2),
                createData(ItemBuilder.of(Material.IRON_SWORD).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.main.modes.title"),
                        Translatable.key("editor.main.modes.description")),
                new EditorModesLayout(this)));

        // A clone of the cached head is handed to each component, because ItemStack.clone gives a
        // separate copy and the static item itself stays untouched. The left click passes the
        // viewer and the invite constant to OurPluginsLayout.sendDiscord.
        addComponent(view, createComponent(SlotCompound.from(7, 2),
                createData(0, 0, discordHead.clone(),
                        Translatable.key("editor.main.discord.title"),
                        Translatable.key("editor.main.discord.description")),
                Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, label("join-discord"))),
                context -> OurPluginsLayout.sendDiscord(context.getViewer(), DISCORD_URL))
                .setFixedPosition(true));

        // Opening the plugin list passes this layout along with the viewer, so that view can lead
        // back here.
        addComponent(view, createComponent(SlotCompound.from(8, 2),
                createData(0, 0, ourPluginsHead.clone(),
                        Translatable.key("editor.main.our-plugins.title"),
                        Translatable.key("editor.main.our-plugins.description")),
                Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, label("view-our-plugins"))),
                context -> OurPluginsLayout.openFor(this, context.getViewer()))
                .setFixedPosition(true));

        addComponent(view, new NavigableComponent(SlotCompound.from(2, 3),
                createData(ItemBuilder.of(Material.DIAMOND_CHESTPLATE).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.main.kits.title"),
                        Translatable.key("editor.main.kits.description")),
                new EditorKitsLayout(this)));


        addComponent(view, new NavigableComponent(SlotCompound.from(3, 3),
                createData(Material.NETHER_STAR,
                        Translatable.key("editor.main.elo.title"),
                        Translatable.key("editor.main.elo.description")),
                new EditorSettingsEloCategoryLayout(this)));

        addComponent(view, new NavigableComponent(SlotCompound.from(5, 2),
                createData(ItemBuilder.of(Material.CAKE).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.main.addons.title"),
                        Translatable.key("editor.main.addons.description")),
                new EditorAddonsLayout(this)));
        addComponent(view, new NavigableComponent(SlotCompound.from(5, 3),
                createData(Material.PAINTING,
                        Translatable.key("editor.main.menu-layouts.title"),
                        Translatable.key("editor.main.menu-layouts.description")),
                new EditorMenusLayout(this)));

        // The dashboard tile has no click handler or target layout; it only displays a coming-soon
        // error line.
        addComponent(view, createComponent(SlotCompound.from(7, 3),
                createData(Material.MAP,
                        Translatable.key("editor.main.dashboard.title"),
                        Translatable.key("editor.main.dashboard.description")))
                .addError(Translatable.key("editor.coming-soon")));

        // Fills columns 1 to 9 of the bottom row with blank-named panes; the changelog, settings,
        // reload and close tiles are added after this loop, three of them on this same row.
        for (int x = 1; x <= 9; x++) {
            addComponent(view, createComponent(SlotCompound.from(x, 5),
                    createData(Material.BLACK_STAINED_GLASS_PANE,
                            Translatable.literal(""),
                            Translatable.literal(new ArrayList<>()))).setFixedPosition(true));
        }
        addComponent(view, new NavigableComponent(SlotCompound.from(8, 3),
                createData(Material.WRITABLE_BOOK, Translatable.key("editor.main.changelog.title"), Translatable.key("editor.main.changelog.description")),
                new EditorChangelogLayout(this))
                .setFixedPosition(true));
        addComponent(view, new NavigableComponent(SlotCompound.from(8, 5),
                createData(Material.COMPARATOR, Translatable.key("editor.main.settings.title"), Translatable.key("editor.main.settings.description")),
                new EditorSettingsMainLayout(this))
                .setFixedPosition(true));

        // Reload tile. It reloads the whole plugin instance from inside this menu.
        addComponent(view, createComponent(SlotCompound.from(7, 5),
                createData(Material.EMERALD, Translatable.key("editor.main.reload.title"), Translatable.key("editor.main.reload.description")),
                Lists.newArrayList(ClickAction.RELOAD),
                context -> {
                    Player player = context.getViewer();
                    // The inventory is closed whether the reload succeeds or throws. On failure
                    // the exception is reported to the viewer in place of the success message.
                    try {
                        PhoenixDuels.getInstance().reload();
                        Translations.send(player, t("plugin-reloaded"));
                        player.closeInventory();
                    } catch (Exception e) {
                        Translations.error(player, e);
                        player.closeInventory();
                    }
                })
                .setFixedPosition(true));
        // Leave tile, placed in the middle column of the bottom row; a left click just closes the
        // viewer's inventory.
        addComponent(view, createComponent(SlotCompound.from(5, 5),
                createData(Material.BARRIER, label("leave"), Translatable.literal(new ArrayList<>())),
                Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Close")),
                context -> context.getViewer().closeInventory())
                .setFixedPosition(true));
    }

    /**
     * Adds no components in onPrepare, so it carries only the literal "Dummy" title and the parent
     * it was given.
     */
    public static class DummyLayout extends EditorFacade.EditorLayout {
        public DummyLayout(EditorFacade.EditorLayout parent) {
            super(Translatable.literal("Dummy"), parent);
        }

        @Override
        public void onPrepare(ContainerView view) {
        }
    }
}
