/*
 * Shows a player's stored lost items in a chest menu and lets them click an item to move it back
 * into their inventory. Rendering reads the cached PlayerData storage list and places one slot per
 * entry. Each slot's click handler removes that entry, saves the storage asynchronously, and then,
 * on the player's scheduler, either hands the item over or puts it back. The nested configuration
 * supplies the title, rows, a filler bar, a close button and the lore added to every shown item.
 */
package com.norsavo.phoenixduels.registry.menus.duels;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.bedrock.Bedrock;
import com.norsavo.phoenixduels.handler.LostItemsHandler;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.registry.SoundRegistry;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class LostItemsMenu extends GenericConfigurableLayout<LostItemsMenu.LostItemsMenuConfiguration> {

    public LostItemsMenu(LostItemsMenuConfiguration configuration) {
        super(configuration);
    }

    @Override
    public void onPrepare(ContainerView view) {

    }

    @Override
    public void onOpen(OpenViewContext context) {

        super.onOpen(context);
        context.setContainerTitle(r(getConfiguration().getSettings().getTitle()));
        // Rows come from the configuration but pass through Bedrock.rows with the viewer, so the
        // container size can differ per viewer.
        context.setContainerType(ContainerType.fromRows(Bedrock.rows(context.getViewer(), getConfiguration().getSettings().getRows())));
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);

        Player player = context.getViewer();
        PlayerData data = Duels.getPlayersManager().getCachedDataNow(player);

        // i indexes the storage list and advances once per placed slot. The first coordinate runs
        // 1..9 and the second 1..5, so at most 45 items are shown and the sixth row stays free for
        // the filler and close button. The second coordinate fills first: with 7 items, indices
        // 0-4 take (1,1)..(1,5) and indices 5-6 take (2,1) and (2,2).
        int i = 0;
        end:
        for (int x = 1; x <= 9; x++)
            for (int y = 1; y <= 5; y++) {

                // The labelled break leaves both loops as soon as the list is exhausted, which is
                // at once when it is empty.
                if (i >= data.getStorageHolder().getItems().size())
                    break end;

                ItemStack item = data.getStorageHolder().getItems().get(i);
                ItemBuilder builder = ItemBuilder.of(item);

                builder.addLoreLines(getConfiguration().getRecoverLore().toArray(new String[0]));

                // i changes after this point, so the click lambda needs this effectively final
                // copy of the index.
                int index = i;
                context.setSlot(x, y, builder, ctx -> {
                    // With no free inventory slot nothing is removed, and the item stays in
                    // storage.
                    if (!InventoryUtil.hasAvaliableSlot(player)) {
                        Translations.send(player, t("layout.actions.menus.inventory-full"));
                        return;
                    }

                    // The view can be stale after another click, so the entry is only taken if the
                    // very same ItemStack object is still at this index; otherwise the view is
                    // just redrawn.
                    if (data.getStorageHolder().getItems().size() > index && data.getStorageHolder().getItems().get(index) == item) {
                        // The entry is removed before the save starts, so a second click cannot
                        // take it while the save runs, and the view is redrawn straight away.
                        data.getStorageHolder().removeItem(index);

                        updateView(player);
                        // The callback moves onto the player's scheduler before touching the
                        // inventory. Only a save that completed without exception and returned
                        // true counts as success.
                        Duels.getPlayersManager().saveStorageNow(data).whenComplete((v, ex) -> Duels.getScheduler().execute(player, () -> {
                            if (ex == null && Boolean.TRUE.equals(v)) {
                                // If the player left during the save, the item is recorded for
                                // their UUID in LostItemsHandler instead of going into the
                                // inventory.
                                if (!player.isOnline()) {
                                    LostItemsHandler.addLostItem(player.getUniqueId(), item);
                                    return;
                                }

                                // addItem returns what did not fit, and each leftover is recorded
                                // as lost. A clone is handed over rather than the stored
                                // reference.
                                for (ItemStack leftover : player.getInventory().addItem(item.clone()).values()) {
                                    LostItemsHandler.addLostItem(player.getUniqueId(), leftover);
                                }
                                player.saveData();
                                SoundRegistry.produceSound(SoundRegistry.SoundType.LOST_ITEM_RETRIEVED, 0, player);
                                Translations.send(player, t("layout.actions.menus.item-retrieved"));
                                updateView(player);

                                return;
                            }
                            // When the save fails or returns false, the item is put back into
                            // storage and the error is reported; the message is empty when there
                            // was no exception.
                            data.getStorageHolder().addItem(item);
                            Translations.send(player, t("error-processing", "%message%", ex == null ? "" : String.valueOf(ex.getMessage())));
                        }));

                        return;
                    }

                    updateView(player);
                });
                i++;
            }
    }

    @Override
    public void onClick(ClickViewContext context) {
    }

    @Override
    public void onClose(CloseViewContext context) {
    }

    @Getter
    public static class LostItemsMenuConfiguration extends ContainerConfiguration {
        @ConfigField(path = "recover-lore")
        protected List<String> recoverLore;
        /**
         * Defaults are six rows with refresh off, a grey pane filler over row 6 from column 1 to
         * 9, a barrier at (5,6) that runs [CLOSE_INVENTORY], and a two-line recover lore that
         * starts with a blank line.
         */
        public LostItemsMenuConfiguration() {
            settings.setType("LOST_ITEMS");
            settings.setTitle("&cLost Items");
            settings.setRows(6);
            settings.setRefreshEnabled(false);
            settings.setRefreshRate(20);

            // Inherited default items are cleared first, so only the two entries below exist.
            items.clear();
            items.put("bottom-filler", new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.fromRange(1, 6, 9, 6),
                    new ComplexMaterial(Material.GRAY_STAINED_GLASS_PANE),
                    1,
                    0,
                    "",
                    false,
                    "&r",
                    Lists.newArrayList(),
                    Lists.newArrayList()));

            items.put("close", new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(5, 6),
                    new ComplexMaterial(Material.BARRIER),
                    1,
                    0,
                    "",
                    false,
                    "&cClose",
                    Lists.newArrayList(),
                    Lists.newArrayList("[CLOSE_INVENTORY]")));

            this.recoverLore = new ArrayList<>(Lists.newArrayList(
                    "",
                    "&6Left-Click: &eClick to recover."));
        }

        @Override
        public LostItemsMenuConfiguration clone() {
            return new LostItemsMenuConfiguration();
        }
    }
}
