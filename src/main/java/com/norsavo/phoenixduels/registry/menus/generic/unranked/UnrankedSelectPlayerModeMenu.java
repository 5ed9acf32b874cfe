/*
 * Lets a viewer pick one of four unranked player modes (solo, duo, trio, quad), either as items in
 * a chest-style container or as buttons in a Bedrock form. Both paths look up the viewer's party
 * and pass each mode's team size, 1 to 4, as the most party participants that mode accepts. A
 * choice with too many participants only shows an error. Any other choice runs the item's
 * configured actions and opens the "unranked_select_arena_mode" menu, handing over the chosen
 * PlayerMode as "playerMode" data. The nested configuration class holds the default layout and the
 * four mode items.
 */
package com.norsavo.phoenixduels.registry.menus.generic.unranked;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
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

public class UnrankedSelectPlayerModeMenu extends GenericConfigurableLayout<UnrankedSelectPlayerModeMenu.UnrankedSelectPlayerModeMenuConfiguration> {
    public UnrankedSelectPlayerModeMenu(UnrankedSelectPlayerModeMenuConfiguration configuration) {
        super(configuration);
    }

    @Override
    public void onPrepare(ContainerView containerView) {

    }

    @Override
    public void onRender(RenderViewContext context) {
        // The base layout renders first, then the four mode items are set on the same context.
        super.onRender(context);

        // The party is looked up once per render and is null when the viewer has none; the click
        // handlers below keep this reference.
        final PartyImpl party = Duels.getPartyManager().getPartyOrNull(context.getViewer().getUniqueId());

        // The number is the most participants allowed. With a 3-member party, solo (3 > 1) and duo
        // (3 > 2) are blocked, while trio (3 > 3 is false) and quad stay open.
        setupModeItem(context, party, getConfiguration().getSoloItem(), 1, PlayerMode.UNRANKED_SOLO);
        setupModeItem(context, party, getConfiguration().getDuoItem(), 2, PlayerMode.UNRANKED_DUO);
        setupModeItem(context, party, getConfiguration().getTrioItem(), 3, PlayerMode.UNRANKED_TRIO);
        setupModeItem(context, party, getConfiguration().getQuadItem(), 4, PlayerMode.UNRANKED_QUAD);
    }

    @Override
    protected boolean openForm(ContainerView view) {
        final Player viewer = view.getViewer();
        // The form is built fresh on each open, so the party is read at open time rather than
        // taken from the last container render.
        final PartyImpl party = Duels.getPartyManager().getPartyOrNull(viewer.getUniqueId());
        final BedrockForms.Buttons buttons = BedrockForms.buttons();

        addModeButton(buttons, viewer, party, getConfiguration().getSoloItem(), 1, PlayerMode.UNRANKED_SOLO);
        addModeButton(buttons, viewer, party, getConfiguration().getDuoItem(), 2, PlayerMode.UNRANKED_DUO);
        addModeButton(buttons, viewer, party, getConfiguration().getTrioItem(), 3, PlayerMode.UNRANKED_TRIO);
        addModeButton(buttons, viewer, party, getConfiguration().getQuadItem(), 4, PlayerMode.UNRANKED_QUAD);
        // Further form items are added after the four mode buttons and before the back button,
        // which fixes their order in the form.
        addFormItems(buttons, viewer);
        // The back button opens the "queue" menu instead of just closing the form.
        buttons.add(BedrockForms.line("bedrock.back"), () -> MenuRegistry.getInstance().getMenu("queue").open(viewer));

        // The method returns whatever the send call reports.
        return buttons.send(viewer, formTitle(viewer), BedrockForms.line("bedrock.player-mode.content"), null);
    }

    private void addModeButton(BedrockForms.Buttons buttons, Player viewer, PartyImpl party, ContainerItemsConfiguration.ItemConfiguration itemConfig, int requiredPartySize, PlayerMode playerMode) {
        // Hidden items add no button, so the form can have fewer than four mode buttons.
        if (!isShown(itemConfig)) {
            return;
        }

        buttons.add(BedrockForms.text(viewer, itemConfig.getDisplayName()), iconOf(itemConfig), () -> {
            // The check runs when the button is pressed, against the party captured when the form
            // was built. A viewer who had no party then passes no matter what has changed since.
            if (party != null && party.countParticipants() > requiredPartySize) {
                // Only the first line of the translated message is sent.
                viewer.sendMessage(t("party.errors.many-members")[0]);
                // The form is sent again so the viewer can choose a smaller mode, and the arena
                // menu is not opened.
                open(viewer);
                return;
            }

            // The item's actions run before the next menu opens, so something like the click sound
            // plays on selection.
            runActions(viewer, itemConfig.getActions());
            MenuRegistry.getInstance().getMenu("unranked_select_arena_mode").withData("playerMode", playerMode).open(viewer);
        });
    }

    private void setupModeItem(RenderViewContext context, PartyImpl party, ContainerItemsConfiguration.ItemConfiguration itemConfig, int requiredPartySize, PlayerMode playerMode) {
        // The lore and the item are set up on a clone, while the click handler still reads its
        // actions from the original itemConfig.
        final ContainerItemsConfiguration.ItemConfiguration item = itemConfig.clone();
        // This uses the same participant test as the click handler, so a mode that would refuse
        // the viewer shows the warning in its lore in advance.
        if (party != null && party.countParticipants() > requiredPartySize)
            item.getLore().add(t("party.errors.many-members")[0]);
        setItem(context, item, ctx -> {
            // The test is repeated on click because the lore line is only a hint. A blocked click
            // sends the message and returns without opening the arena menu.
            if (party != null && party.countParticipants() > requiredPartySize) {
                ctx.getViewer().sendMessage(t("party.errors.many-members")[0]);
                return;
            }

            // The configured actions run through the action factory for the viewer who clicked,
            // and only then does the next menu open.
            ActionsFacade.executeSerializedActions(Actions.getFactory(), getPlugin(), itemConfig.getActions(), ctx.getViewer());
            MenuRegistry.getInstance().getMenu("unranked_select_arena_mode").withData("playerMode", playerMode).open(ctx.getViewer());
        });
    }

    @Getter
    public static class UnrankedSelectPlayerModeMenuConfiguration extends ContainerConfiguration {

        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration soloItem;

        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration duoItem;

        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration trioItem;

        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration quadItem;

        public UnrankedSelectPlayerModeMenuConfiguration() {
            super();

            // With four rows, the filler and cancel items below use row 4, and the mode items use
            // row 2.
            settings.setType("UNRANKED_PLAYER_MODE");
            settings.setTitle("Select player mode");
            settings.setRows(4);
            // Refresh is off, so the items, including the party warning lore, reflect the state at
            // render time.
            settings.setRefreshEnabled(false);
            settings.setRefreshRate(20);

            // Inherited default items are cleared, so only the two items below come from this map.
            // The mode items live in their own fields.
            items.clear();
            // The slots run from (1,4) to (9,4), which spans the whole bottom row of the four-row
            // menu.
            items.put("bottom-filler", new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(1, 4), InventoryUtil.getPositionRaw(9, 4)),
                    new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE),
                    1, 0, false, "&a", Lists.newArrayList(),
                    Lists.newArrayList()
            ));
            // This covers (4,4) to (6,4) inside the filler row with a cancel button whose only
            // action closes the inventory.
            items.put("selected-section", new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(4, 4), InventoryUtil.getPositionRaw(6, 4)),
                    new ComplexMaterial(Material.RED_STAINED_GLASS_PANE),
                    1, 0, null, false, true, "&cCancel",
                    Lists.newArrayList(
                            "&7Click here to cancel and go back.",
                            "",
                            "&6Left-Click: &eCancel."
                    ),
                    Lists.newArrayList(
                            "[CLOSE_INVENTORY]"
                    )
            ));

            // The four mode items are placed at columns 2, 4, 6 and 8 of row 2, leaving a gap
            // column between them. Each one plays the same click sound action.
            this.soloItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(2, 2),
                    new ComplexMaterial(Material.WOODEN_SWORD),
                    1,
                    0,
                    null,
                    false,
                    true,
                    "&aSolo",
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
                    Lists.newArrayList(
                            "[SOUND] UI_BUTTON_CLICK;0.1;1"
                    )
            );

            // Except for its slot, material, name and lore, this matches the solo item. The
            // required party size of 2 is passed in by the menu, not stored here.
            this.duoItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(4, 2),
                    new ComplexMaterial(Material.STONE_SWORD),
                    1,
                    0,
                    null,
                    false,
                    true,
                    "&aDuo",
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
                    Lists.newArrayList(
                            "[SOUND] UI_BUTTON_CLICK;0.1;1"
                    )
            );

            // This is the trio default, placed at column 6. Its size limit of 3 also comes from
            // the menu's calls, not from this object.
            this.trioItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(6, 2),
                    new ComplexMaterial(Material.IRON_SWORD),
                    1,
                    0,
                    null,
                    false,
                    true,
                    "&aTrio",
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
                    Lists.newArrayList(
                            "[SOUND] UI_BUTTON_CLICK;0.1;1"
                    )
            );

            // This is the quad default at column 8. A party can pass the quad check only with at
            // most four participants.
            this.quadItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(8, 2),
                    new ComplexMaterial(Material.DIAMOND_SWORD),
                    1,
                    0,
                    null,
                    false,
                    true,
                    "&aQuad",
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
                    Lists.newArrayList(
                            "[SOUND] UI_BUTTON_CLICK;0.1;1"
                    )
            );
        }

        @Override
        public UnrankedSelectPlayerModeMenuConfiguration clone() {
            // This returns a new instance built by the constructor, so it carries the defaults set
            // above, not the field values of this instance.
            return new UnrankedSelectPlayerModeMenuConfiguration();
        }
    }
}
