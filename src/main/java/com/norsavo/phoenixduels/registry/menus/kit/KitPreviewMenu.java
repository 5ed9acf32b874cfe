/*
 * Shows a read-only preview of a premade kit as a chest-style menu laid out like a player
 * inventory. On open, the title goes through placeholders for the viewer, and the configured row
 * count, passed through Bedrock.rows with the viewer, sets the container type. On render, rows 1
 * and 6 are first filled with filler panes. The go-back button and the kit items are then drawn
 * over them, so later writes win in shared cells. Hotbar items land in row 5, storage items in
 * rows 2 to 4, and armor plus the extra slot in row 1.
 */
package com.norsavo.phoenixduels.registry.menus.kit;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.bedrock.Bedrock;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;

import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class KitPreviewMenu extends GenericConfigurableLayout<KitPreviewMenu.KitPreviewMenuConfiguration> {
    /**
     * May be null; when it is, no go-back button is drawn at all.
     */
    private final ContainerLayout parent;
    private final PremadeKitLoadout kit;
    /**
     * Optional; when null, the go-back click reopens the parent layout instead.
     */
    private final Consumer<Player> goBackAction;

    public KitPreviewMenu(KitPreviewMenuConfiguration configuration, ContainerLayout parent, PremadeKitLoadout kit, Consumer<Player> goBackAction) {
        super(configuration);

        this.parent = parent;
        this.kit = kit;
        this.goBackAction = goBackAction;
    }

    public KitPreviewMenu(KitPreviewMenuConfiguration configuration, ContainerLayout parent, PremadeKitLoadout kit) {
        // Passes a null action, so going back always reopens the parent.
        this(configuration, parent, kit, null);
    }

    @Override
    public void onPrepare(ContainerView view) {

    }

    @Override
    public void onOpen(OpenViewContext context) {
        // The superclass runs first so the title and type set here are the values that stick.
        super.onOpen(context);

        context.setContainerTitle(Placeholders.setPlaceholders(getConfiguration().getSettings().getTitle(), context.getViewer()));
        context.setContainerType(ContainerType.fromRows(Bedrock.rows(context.getViewer(), getConfiguration().getSettings().getRows())));
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);

        ComplexMaterial fillerMaterial = getConfiguration().getFillerMaterial();
        String fillerDisplayName =getConfiguration().getFillerDisplayName();
        // Cells use 1-based (x, y) with x 1 to 9. Filler comes first because the go-back item and
        // kit items written afterwards replace panes in the same cells, such as the default
        // go-back at (5,6) or armor at (2..5,1).
        for (int x = 1; x <= 9; x++) {
            // Each cell parses the material again, so every slot gets its own item stack.
            context.setSlot(x, 1, ItemBuilder.of(fillerMaterial.parseItem()).setDisplayName(fillerDisplayName));
            context.setSlot(x, 6, ItemBuilder.of(fillerMaterial.parseItem()).setDisplayName(fillerDisplayName));
        }
        // The parent check alone decides whether the button exists; a go-back action supplied
        // without a parent is never used.
        if (parent != null)
            setItem(context, getConfiguration().getGoBackItem(), __ -> {
                if (goBackAction != null) {
                    goBackAction.accept(context.getViewer());
                } else {
                    parent.open(context.getViewer());
                }
            });

        // Kit slots are 1-based: 1-9 hotbar, 10-36 contents, 37-40 armor, 41 extra slot.
        for (PremadeKitLoadout.KitItem item : kit.getItems()) {
            // The extra slot is shown in the top row at column 8, next to the armor.
            if (item.getSlot() == 41) {
                // The item's own display name is read before it is overwritten, so the label wraps
                // it. t returns an array and only its first line is used.
                ItemBuilder builder = ItemBuilder.of(item.getItem());
                context.setSlot(8, 1, builder.setDisplayName(t("layout.actions.kit-editor.slot-name",
                        "%item%", builder.getDisplayName(),
                        "%slot%", t("labels.extra-slot")[0])[0]));
            }
            else if (item.getSlot() >= 37 && item.getSlot() <= 40) {
                ItemBuilder builder = ItemBuilder.of(item.getItem());
                // Armor 37 to 40 maps to columns 2 to 5 of row 1; for example, slot 39 gives 2 + 2
                // = column 4.
                context.setSlot(2 + (item.getSlot() - 37), 1, builder.setDisplayName(t("layout.actions.kit-editor.slot-name",
                        "%item%", builder.getDisplayName(),
                        "%slot%", t("labels.armor-slot")[0])[0]));
            }
            else if (item.getSlot() >= 9 * 3 + 1 && item.getSlot() <= 9 * 4) {
                ItemBuilder builder = ItemBuilder.of(item.getItem());
                // Slots 28 to 36 fill row 4. The column is ((slot - 1) % 9) + 1, so 28 gives 27 %
                // 9 + 1 = 1 and 36 gives 35 % 9 + 1 = 9.
                context.setSlot(((item.getSlot() - 1) % 9) + 1, 4, builder.setDisplayName(t("layout.actions.kit-editor.slot-name",
                        "%item%", builder.getDisplayName(),
                        "%slot%", t("labels.content-slot")[0])[0]));
            }
            else if (item.getSlot() >= 9 * 2 + 1 && item.getSlot() <= 9 * 3) {
                ItemBuilder builder = ItemBuilder.of(item.getItem());
                context.setSlot(((item.getSlot() - 1) % 9) + 1, 3, builder.setDisplayName(t("layout.actions.kit-editor.slot-name",
                        "%item%", builder.getDisplayName(),
                        "%slot%", t("labels.content-slot")[0])[0]));
            }
            else if (item.getSlot() >= 9 + 1 && item.getSlot() <= 9 * 2) {
                ItemBuilder builder = ItemBuilder.of(item.getItem());
                context.setSlot(((item.getSlot() - 1) % 9) + 1, 2, builder.setDisplayName(t("layout.actions.kit-editor.slot-name",
                        "%item%", builder.getDisplayName(),
                        "%slot%", t("labels.content-slot")[0])[0]));
            }
            else if (item.getSlot() >= 1 && item.getSlot() <= 9) {
                ItemBuilder builder = ItemBuilder.of(item.getItem());
                // Hotbar slots 1 to 9 are used directly as the column in row 5, below the storage
                // rows. A slot outside 1 to 41 matches no branch and is simply not shown.
                context.setSlot(item.getSlot(), 5, builder.setDisplayName(t("layout.actions.kit-editor.slot-name",
                        "%item%", builder.getDisplayName(),
                        "%slot%", t("labels.hotbar-slot")[0])[0]));
            }
        }
    }

    @Getter
    public static class KitPreviewMenuConfiguration extends ContainerConfiguration {
        @ConfigField(path = "filler.material")
        protected ComplexMaterial fillerMaterial;
        @ConfigField(path = "filler.display-name")
        protected String fillerDisplayName;
        @ConfigField(path = "go-back")
        protected ContainerItemsConfiguration.NonActionsItemConfiguration goBackItem;

        public KitPreviewMenuConfiguration() {
            // Defaults used until configuration loading overrides the annotated fields and
            // settings: six rows and no periodic refresh.
            this.settings.setType("KIT_PREVIEW");
            this.settings.setTitle("Kit Preview");
            this.settings.setRows(6);
            this.settings.setRefreshEnabled(false);
            this.settings.setRefreshRate(20);

            this.fillerMaterial = new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE);
            this.fillerDisplayName = "&2";

            // The default go-back button is a feather at column 5 of row 6, in the middle of the
            // bottom filler row.
            this.goBackItem = new ContainerItemsConfiguration.NonActionsItemConfiguration(
                    SlotCompound.from(5, 6),
                    new ComplexMaterial(Material.FEATHER),
                    1,
                    0,
                    "",
                    false,
                    "&6Go Back",
                    Lists.newArrayList());
        }

        @Override
        public KitPreviewMenuConfiguration clone() {
            // Builds a fresh instance carrying only the constructor defaults, not the current
            // field values.
            return new KitPreviewMenuConfiguration();
        }
    }
}
