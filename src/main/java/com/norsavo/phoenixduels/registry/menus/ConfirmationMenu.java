/*
 * Asks a player a yes/no question and reports the answer through an accept callback or a decline
 * callback. Java viewers get a container with a configured decline item and confirm item, and the
 * confirm item shows the optional description as extra lore. openForm instead passes the same
 * title, description and button labels to a Bedrock confirm form. Every path shares the done flag:
 * a click or a form answer sets it, and closing without it set counts as a decline.
 */
package com.norsavo.phoenixduels.registry.menus;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class ConfirmationMenu extends GenericConfigurableLayout<ConfirmationMenu.ConfirmationMenuConfiguration> {

    private final String title;
    private final List<String> description;
    private final Runnable onAccept;
    private final Runnable onDecline;

    /**
     * Set once a choice has been handled. The form callbacks and onClose check it, so a later
     * close or a second answer does not also decline.
     */
    private boolean done;

    /**
     * An empty description means no extra lore, and the form falls back to its default content
     * line.
     */
    public ConfirmationMenu(ConfirmationMenuConfiguration config, String title, Runnable onAccept, Runnable onDecline) {
        this(config, title, new ArrayList<>(), onAccept, onDecline);
    }

    public ConfirmationMenu(ConfirmationMenuConfiguration config, String title, List<String> description, Runnable onAccept, Runnable onDecline) {
        super(config);

        this.title = title;
        this.description = description;

        this.onAccept = onAccept;
        this.onDecline = onDecline;
    }

    @Override
    public void onPrepare(ContainerView view) {}

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);

        // The title has placeholders resolved for this viewer. The configured row count passes
        // through Bedrock.rows for this viewer before it becomes the container type.
        context.setContainerTitle(Placeholders.setPlaceholders(r(title), context.getViewer()));
        context.setContainerType(ContainerType.fromRows(
                com.norsavo.phoenixduels.bedrock.Bedrock.rows(context.getViewer(), getConfiguration().getSettings().getRows())
        ));
    }

    @Override
    protected boolean openForm(ContainerView view) {
        Player viewer = view.getViewer();
        // A null description is treated as empty, which selects the "bedrock.confirm.content" line
        // as the body instead of the description lines.
        List<String> content = description == null ? new ArrayList<>() : description;

        return com.norsavo.phoenixduels.bedrock.BedrockForms.confirm(
                viewer,
                Placeholders.setPlaceholders(r(title), viewer),
                content.isEmpty()
                        ? com.norsavo.phoenixduels.bedrock.BedrockForms.line("bedrock.confirm.content")
                        : com.norsavo.phoenixduels.bedrock.BedrockForms.text(viewer, content),
                com.norsavo.phoenixduels.bedrock.BedrockForms.text(viewer, getConfiguration().getConfirmItem().getDisplayName()),
                com.norsavo.phoenixduels.bedrock.BedrockForms.text(viewer, getConfiguration().getDeclineItem().getDisplayName()),
                () -> {
                    // Each form answer runs its callback only if no choice has been handled yet,
                    // so a second answer runs nothing.
                    if (!done) {
                        done = true;
                        onAccept.run();
                    }
                },
                () -> {
                    if (!done) {
                        done = true;
                        onDecline.run();
                    }
                });
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);

        // Each click sets done before running its callback and closing the inventory, so a later
        // onClose finds done set and does not decline a second time.
        setItem(context, getConfiguration().getDeclineItem(), __ -> {
            done = true;
            onDecline.run();
            context.getViewer().closeInventory();
        });

        // Only the confirm item gets the description appended as lore.
        setItem(context, withExtraLore(getConfiguration().getConfirmItem()), __ -> {
            done = true;
            onAccept.run();
            context.getViewer().closeInventory();
        });
    }

    /**
     * With no description, the configured item is returned as it is. Otherwise a new lore list is
     * set on item.clone(): the existing lore followed by each description line. For example, lore
     * [A] with description [B, C] gives [A, B, C].
     */
    private ContainerItemsConfiguration.NonActionsItemConfiguration withExtraLore(ContainerItemsConfiguration.NonActionsItemConfiguration item) {
        if (description == null || description.isEmpty())
            return item;

        ContainerItemsConfiguration.NonActionsItemConfiguration clone = item.clone();
        List<String> lore = new ArrayList<>(clone.getLore());
        lore.addAll(description);

        clone.setLore(lore);
        return clone;
    }

    @Override
    public void onClose(CloseViewContext context) {
        super.onClose(context);

        // Closing with no choice made counts as a decline. The flag stops decline from running
        // twice when this follows a click.
        if (done)
            return;

        done = true;
        onDecline.run();
    }

    @Getter
    public static class ConfirmationMenuConfiguration extends ContainerConfiguration {

        @ConfigField(path = "decline")
        protected ContainerItemsConfiguration.NonActionsItemConfiguration declineItem;

        @ConfigField(path = "confirm")
        protected ContainerItemsConfiguration.NonActionsItemConfiguration confirmItem;

        /**
         * Defaults: a 3-row container titled "Are you sure?" with refresh off. The decline item is
         * a red pane grid labelled "&cDecline", and the confirm item is a green pane grid labelled
         * "&aConfirm", each placed with SlotCompound.fromGrid.
         */
        public ConfirmationMenuConfiguration() {
            settings.setType("CONFIRMATION");
            settings.setTitle("Are you sure?");
            settings.setRows(3);
            settings.setRefreshEnabled(false);
            settings.setRefreshRate(20);

            declineItem = new ContainerItemsConfiguration.NonActionsItemConfiguration(
                    SlotCompound.fromGrid(InventoryUtil.getPositionRaw(1, 1), 3, 3),
                    new ComplexMaterial(Material.RED_STAINED_GLASS_PANE),
                    1, 0, "", false,
                    "&cDecline", Lists.newArrayList());

            confirmItem = new ContainerItemsConfiguration.NonActionsItemConfiguration(
                    SlotCompound.fromGrid(InventoryUtil.getPositionRaw(7, 1), 3, 3),
                    new ComplexMaterial(Material.GREEN_STAINED_GLASS_PANE),
                    1, 0, "", false,
                    "&aConfirm", Lists.newArrayList());
        }

        /**
         * Returns a new instance holding the constructor defaults, not this object's current
         * values.
         */
        @Override
        public ConfirmationMenuConfiguration clone() {
            return new ConfirmationMenuConfiguration();
        }
    }
}
