/*
 * Shows the entry menu for parties. A viewer who already belongs to a party is redirected to the
 * "party_info" menu, and the opening of this container is cancelled. Everyone else gets the
 * configured chest, or a Bedrock form, with a create-party entry. In both views, clicking that
 * entry calls getOrCreateParty, runs the item's configured actions and then opens "party_info".
 * PartyMenuConfiguration supplies the default four-row, refreshing layout with a filler row, a
 * close button, a grey placeholder pane and the create item.
 */
package com.norsavo.phoenixduels.registry.menus.generic.party;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.bedrock.BedrockForms;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.registry.MenuRegistry;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Party menu offering a "create party" entry; players already in a party
 * are sent to the party info menu instead.
 */
public class PartyLayoutMenu extends GenericConfigurableLayout<PartyLayoutMenu.PartyMenuConfiguration> {

    public PartyLayoutMenu(PartyMenuConfiguration configuration) {
        super(configuration);
    }

    @Override
    public void onPrepare(ContainerView containerView) {
    }

    @Override
    public void onOpen(OpenViewContext context) {
        Player viewer = context.getViewer();
        // getPartyOrNull gives null for a viewer with no party, and only a non-null result
        // triggers the redirect below.
        PartyImpl party = Duels.getPartyManager().getPartyOrNull(viewer.getUniqueId());
        // Players already in a party get the party info menu instead
        if (party != null) {
            MenuRegistry.getInstance().getMenu("party_info").open(viewer);
            // Cancelling keeps this container from opening on top of party_info, and the return
            // skips the parent's open handling and the title update.
            context.setCancelled(true);
            return;
        }

        super.onOpen(context);

        // The title is set after the parent's open handling, with placeholders resolved against
        // this viewer.
        context.setContainerTitle(Placeholders.setPlaceholders(getConfiguration().getSettings().getTitle(), viewer));
    }

    /**
     * Builds the Bedrock form version of this menu and repeats the party check from onOpen,
     * returning true right after redirecting to party_info; otherwise it returns whatever
     * buttons.send reports.
     */
    @Override
    protected boolean openForm(ContainerView view) {
        Player viewer = view.getViewer();

        if (Duels.getPartyManager().getPartyOrNull(viewer.getUniqueId()) != null) {
            MenuRegistry.getInstance().getMenu("party_info").open(viewer);
            return true;
        }

        BedrockForms.Buttons buttons = BedrockForms.buttons();
        ContainerItemsConfiguration.ItemConfiguration item = getConfiguration().getCreatePartyItem();
        // When isShown rejects the create item, the form still gets the other configured items and
        // the switch-to-chest button.
        if (isShown(item)) {
            buttons.add(BedrockForms.text(viewer, item.getDisplayName()), iconOf(item),
                    () -> {
                        // Same order as the chest click in onRender: create or fetch the party,
                        // run the item's actions, then open party_info.
                        Duels.getPartyManager().getOrCreateParty(viewer);
                        runActions(viewer, item.getActions());
                        MenuRegistry.getInstance().getMenu("party_info").open(viewer);
                    });
        }
        addFormItems(buttons, viewer);

        // Lets a Bedrock player fall back to the chest view of this same menu.
        buttons.addSwitchToChest(viewer, () -> open(viewer));

        return buttons.send(viewer,
                BedrockForms.text(viewer, getConfiguration().getSettings().getTitle()),
                BedrockForms.line("bedrock.party.content"), null);
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);

        Player viewer = context.getViewer();
        // Mirrors the form button, but runs the actions through ActionsFacade with this plugin.
        // The party is created for the viewer captured at render time, while actions and the next
        // menu target ctx.getViewer().
        setItem(context, getConfiguration().getCreatePartyItem(), (ctx) -> {
            Duels.getPartyManager().getOrCreateParty(viewer);
            ActionsFacade.executeSerializedActions(Actions.getFactory(), getPlugin(), getConfiguration().getCreatePartyItem().getActions(), ctx.getViewer());
            MenuRegistry.getInstance().getMenu("party_info").open(ctx.getViewer());
        });
    }

    /**
     * Default layout for this menu. createPartyItem is a separate field rather than an entry in
     * items, and it is the item that onRender and openForm bind to party creation.
     */
    public static class PartyMenuConfiguration extends ContainerConfiguration {
        @ConfigField
        @Getter
        private final ContainerItemsConfiguration.ItemConfiguration createPartyItem;

        public PartyMenuConfiguration() {
            this.settings.setType("PARTY");
            this.settings.setTitle("Party");
            this.settings.setRows(4);
            this.settings.setRefreshEnabled(true);
            this.settings.setRefreshRate(20);

            // Drops whatever the parent constructor put in items, so only the three entries below
            // form the default layout.
            this.items.clear();
            // A black pane spanning (1,4) to (9,4), the last of the four rows, with no lore and no
            // actions.
            this.items.put("bottom-filler", new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.fromRange(1, 4, 9, 4),
                    new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE),
                    1,
                    0,
                    false,
                    "&a",
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ));
            // Column 5 of the bottom row; its single action closes the inventory.
            this.items.put("close", new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(5, 4)),
                    new ComplexMaterial(Material.FEATHER),
                    1,
                    0,
                    false,
                    "&cClose",
                    Lists.newArrayList(
                            "&7Click here to close."
                    ),
                    Lists.newArrayList("[CLOSE_INVENTORY]")
            ));

            this.items.put("unknown", new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(6, 2),
                    new ComplexMaterial(Material.GRAY_STAINED_GLASS_PANE),
                    1,
                    0,
                    false,
                    "&7",
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ));

            // The configured action list only plays a click sound; creating the party and opening
            // party_info are done in code, not in config.
            this.createPartyItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(4, 2),
                    new ComplexMaterial(Material.NETHER_STAR),
                    1,
                    0,
                    false,
                    "&aCreate Party",
                    Lists.newArrayList(
                            "&7Click here to create a party.",
                            "&7This party will allow you to play",
                            "&7dueling games together with friends.",
                            "",
                            "&6Left-Click: &eCreate Party."
                    ),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
            );
        }

        /**
         * Builds a new instance with the constructor defaults, not a copy of this object's current
         * field values.
         */
        @Override
        public PartyMenuConfiguration clone() {
            return new PartyMenuConfiguration();
        }
    }
}
