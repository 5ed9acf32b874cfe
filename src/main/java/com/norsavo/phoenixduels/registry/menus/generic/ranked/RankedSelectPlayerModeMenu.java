/*
 * Offers a viewer a choice of ranked team size (solo, duo, trio or quad), both as a chest menu and
 * as a Bedrock form. onRender and openForm each look up the viewer's party once, then build the
 * four entries through a shared helper. The helper gets the largest party size the mode allows (1
 * to 4) and the PlayerMode to pass on. A click from a party with more participants than that size
 * only sends the "party.errors.many-members" message. Otherwise the click runs the item's
 * configured actions and opens the "ranked_select_arena_mode" menu with the mode stored under
 * "playerMode".
 */
package com.norsavo.phoenixduels.registry.menus.generic.ranked;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.bedrock.BedrockForms;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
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

public class RankedSelectPlayerModeMenu extends GenericConfigurableLayout<RankedSelectPlayerModeMenu.RankedSelectPlayerModeMenuConfiguration> {
    public RankedSelectPlayerModeMenu(RankedSelectPlayerModeMenuConfiguration configuration) {
        super(configuration);
    }

    /**
     * Nothing is prepared here; every mode item is set during onRender.
     */
    @Override
    public void onPrepare(ContainerView containerView) {

    }

    @Override
    public void onRender(RenderViewContext context) {
        // The base rendering runs first, and the four mode items are set after it.
        super.onRender(context);

        // A null party means the viewer is not in one, so no size check applies and every mode can
        // be chosen.
        PartyImpl party = Duels.getPartyManager().getPartyOrNull(context.getViewer().getUniqueId());

        // Example: with a 3-participant party, solo (1) and duo (2) get the warning lore and
        // refuse clicks, while trio (3) and quad (4) accept them, since the check is strictly
        // greater-than.
        setupModeItem(context, party, getConfiguration().getSoloItem(), 1, PlayerMode.RANKED_SOLO);
        setupModeItem(context, party, getConfiguration().getDuoItem(), 2, PlayerMode.RANKED_DUO);
        setupModeItem(context, party, getConfiguration().getTrioItem(), 3, PlayerMode.RANKED_TRIO);
        setupModeItem(context, party, getConfiguration().getQuadItem(), 4, PlayerMode.RANKED_QUAD);

    }

    @Override
    protected boolean openForm(ContainerView view) {
        Player viewer = view.getViewer();
        PartyImpl party = Duels.getPartyManager().getPartyOrNull(viewer.getUniqueId());
        BedrockForms.Buttons buttons = BedrockForms.buttons();
        addModeButton(buttons, viewer, party, getConfiguration().getSoloItem(), 1, PlayerMode.RANKED_SOLO);
        addModeButton(buttons, viewer, party, getConfiguration().getDuoItem(), 2, PlayerMode.RANKED_DUO);
        addModeButton(buttons, viewer, party, getConfiguration().getTrioItem(), 3, PlayerMode.RANKED_TRIO);
        addModeButton(buttons, viewer, party, getConfiguration().getQuadItem(), 4, PlayerMode.RANKED_QUAD);
        // Any further form items come after the four mode buttons, and the back button is added
        // last, so it is always the final button.
        addFormItems(buttons, viewer);
        buttons.add(BedrockForms.line("bedrock.back"), () -> MenuRegistry.getInstance().getMenu("queue").open(viewer));
        // The result of send is returned as this method's result.
        return buttons.send(viewer, formTitle(viewer), BedrockForms.line("bedrock.player-mode.content"), null);
    }

    /**
     * Adds one form button per shown mode item; requiredPartySize is the largest participant count
     * the mode accepts.
     */
    private void addModeButton(BedrockForms.Buttons buttons, Player viewer, PartyImpl party, ContainerItemsConfiguration.ItemConfiguration itemConfig, int requiredPartySize, PlayerMode playerMode) {
        if (!isShown(itemConfig)) {
            return;
        }

        buttons.add(BedrockForms.text(viewer, itemConfig.getDisplayName()), iconOf(itemConfig), () -> {
            // The party object is the one found when the form was built, but countParticipants is
            // read at click time, so a party that grew since then is still rejected.
            if (party != null && party.countParticipants() > requiredPartySize) {
                viewer.sendMessage(t("party.errors.many-members")[0]);
                // Reopening this menu after the message lets the player choose a
                // smaller-restriction mode instead of being left with no form.
                open(viewer);
                return;
            }
            // Configured actions, such as the default click sound, run before the arena menu
            // opens.
            runActions(viewer, itemConfig.getActions());
            MenuRegistry.getInstance().getMenu("ranked_select_arena_mode")
                    .withData("playerMode", playerMode)
                    .open(viewer);
        });
    }

    /**
     * Builds the chest item for one mode; the warning lore is added to the result of clone(), and
     * that item, not itemConfig, is rendered.
     */
    private void setupModeItem(RenderViewContext context, PartyImpl party, ContainerItemsConfiguration.ItemConfiguration itemConfig, int requiredPartySize, PlayerMode playerMode) {
        ContainerItemsConfiguration.ItemConfiguration item = itemConfig.clone();
        if(party != null && party.countParticipants() > requiredPartySize)
            item.getLore().add(t("party.errors.many-members")[0]);

        setItem(context, item, ctx -> {
            // The same size check is repeated at click time with a fresh participant count. Unlike
            // the form path, a rejected click does not reopen the menu.
            if(party != null && party.countParticipants() > requiredPartySize) {
                ctx.getViewer().sendMessage(t("party.errors.many-members")[0]);
                return;
            }

            // Actions come from itemConfig, so they are the configured ones whatever was added to
            // the rendered item.
            ActionsFacade.executeSerializedActions(
                    Actions.getFactory(),
                    PhoenixDuels.getLegacyInstance(),
                    itemConfig.getActions(),
                    ctx.getViewer()
            );

            MenuRegistry.getInstance().getMenu("ranked_select_arena_mode")
                    .withData("playerMode", playerMode)
                    .open(ctx.getViewer());
        });
    }

    /**
     * Holds this menu's layout and the four mode items; the generated getters back the
     * getSoloItem-style calls above.
     */
    @Getter
    public static class RankedSelectPlayerModeMenuConfiguration extends ContainerConfiguration {

        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration soloItem;

        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration duoItem;

        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration trioItem;

        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration quadItem;

        /**
         * Builds the default layout: four rows, refresh turned off, and only the two entries below
         * in items, because the inherited entries are cleared first.
         */
        public RankedSelectPlayerModeMenuConfiguration() {
            this.settings.setType("RANKED_PLAYER_MODE");
            this.settings.setTitle("Select player mode");
            this.settings.setRows(4);
            this.settings.setRefreshEnabled(false);
            this.settings.setRefreshRate(20);

            this.items.clear();

            // A black pane filler spanning positions (1,4) to (9,4), with no lore and no actions.
            this.items.put("bottom-filler", new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(1, 4), InventoryUtil.getPositionRaw(9, 4)),
                    new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE),
                    1,
                    0,
                    false,
                    "&a",
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ));

            // A red "Cancel" range from (4,4) to (6,4), inside the filler's span; its only action
            // is [CLOSE_INVENTORY].
            this.items.put("selected-section", new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(4, 4), InventoryUtil.getPositionRaw(6, 4)),
                    new ComplexMaterial(Material.RED_STAINED_GLASS_PANE),
                    1,
                    0,
                    false,
                    "&cCancel",
                    Lists.newArrayList(
                            "&7Click here to cancel and go back.",
                            "",
                            "&6Left-Click: &eCancel."
                    ),
                    Lists.newArrayList("[CLOSE_INVENTORY]")
            ));

            // Each of the four mode items differs only in slot, sword material, name and lore.
            // Each runs a single UI_BUTTON_CLICK sound action.
            soloItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(2, 2),
                    new ComplexMaterial(Material.WOODEN_SWORD),
                    1,
                    0,
                    null,
                    false,
                    true,
                    "&aPlay Solo",
                    Lists.newArrayList(
                            "&7Click here to play 1v1 game.",
                            "",
                            "&fHow this works?",
                            "&7You will fight random players and",
                            "&7in case your &f/party &7is not full,",
                            "&7random players will fill your team.",
                            "",
                            "&6Left-Click: &eSelect solo mode."
                    ),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
            );

            duoItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(4, 2),
                    new ComplexMaterial(Material.STONE_SWORD),
                    1,
                    0,
                    null,
                    false,
                    true,
                    "&aPlay Duo",
                    Lists.newArrayList(
                            "&7Click here to play 2v2 game.",
                            "",
                            "&fHow this works?",
                            "&7You will fight random players and",
                            "&7in case your &f/party &7is not full,",
                            "&7random players will fill your team.",
                            "",
                            "&6Left-Click: &eSelect duo mode."
                    ),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
            );

            trioItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(6, 2),
                    new ComplexMaterial(Material.IRON_SWORD),
                    1,
                    0,
                    null,
                    false,
                    true,
                    "&aPlay Trio",
                    Lists.newArrayList(
                            "&7Click here to play 3v3 game.",
                            "",
                            "&fHow this works?",
                            "&7You will fight random players and",
                            "&7in case your &f/party &7is not full,",
                            "&7random players will fill your team.",
                            "",
                            "&6Left-Click: &eSelect trio mode."
                    ),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
            );

            quadItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(8, 2),
                    new ComplexMaterial(Material.DIAMOND_SWORD),
                    1,
                    0,
                    null,
                    false,
                    true,
                    "&aPlay Quad",
                    Lists.newArrayList(
                            "&7Click here to play 4v4 game.",
                            "",
                            "&fHow this works?",
                            "&7You will fight random players and",
                            "&7in case your &f/party &7is not full,",
                            "&7random players will fill your team.",
                            "",
                            "&6Left-Click: &eSelect quad mode."
                    ),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
            );
        }

        /**
         * Returns a new default instance, so values set on this object are not carried into the
         * clone.
         */
        @Override
        public RankedSelectPlayerModeMenuConfiguration clone() {
            return new RankedSelectPlayerModeMenuConfiguration();
        }
    }
}
