/*
 * Builds the player settings container and a Bedrock form that offers the same choices, both
 * reading and writing the viewer's cached PlayerData. onRender draws the duel-request and
 * party-request toggles. When ping ranges are enabled and the item has a slot, it also draws a
 * ping range selector; each click runs the item's configured actions, flips or advances the stored
 * value and calls updateView so the items are drawn again. openForm shows the same settings as
 * toggles and a dropdown, and applies only the ones the player changed. SettingsMenuConfiguration
 * supplies the default layout, item texts and choice formats that these methods read through
 * getConfiguration().
 */
package com.norsavo.phoenixduels.registry.menus.generic;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.bedrock.BedrockForms;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.ItemConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.SingleSlotItemConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.players.PlayerData;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.CustomForm;

/**
 * The player settings menu.
 */
public class SettingsLayoutMenu extends GenericConfigurableLayout<SettingsLayoutMenu.SettingsMenuConfiguration> {
    public SettingsLayoutMenu(SettingsMenuConfiguration configuration) {
        super(configuration);
    }

    @Override
    public void onPrepare(ContainerView containerView) {
        // All content is dynamic.
    }

    /**
     * Runs the parent rendering first, then places the dynamic items on top from the viewer's
     * current PlayerData.
     */
    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);
        Player viewer = context.getViewer();
        // Unlike openForm, this path does not check playerData for null before reading it.
        PlayerData playerData = Duels.getPlayersManager().getCachedDataNow(viewer);
        boolean rejectingDuels = playerData.isRejectingDuelsRequest();
        boolean rejectingParties = playerData.isRejectingPartyRequest();

        // Only the lore gets the %state% replacement; the display name is used as configured.
        setItem(context, r(getConfiguration().getDuelsRequestItem(), "%state%", f(rejectingDuels)), ctx -> {
            ActionsFacade.executeSerializedActions(Actions.getFactory(), getPlugin(), getConfiguration().getDuelsRequestItem().getActions(), ctx.getViewer());
            // The handler negates the value captured when the item was drawn, not a fresh read, so
            // updateView is called to draw the item again with the new state before the next
            // click.
            playerData.setRejectingDuelsRequest(!rejectingDuels);
            updateView(viewer);
        });
        setItem(context, r(getConfiguration().getPartyRequestItem(), "%state%", f(rejectingParties)), ctx -> {
            ActionsFacade.executeSerializedActions(Actions.getFactory(), getPlugin(), getConfiguration().getPartyRequestItem().getActions(), ctx.getViewer());
            playerData.setRejectingPartyRequest(!rejectingParties);
            updateView(viewer);
        });

        SingleSlotItemConfiguration pingRangeItem = pingRangeItem();
        if (pingRangeItem != null) {
            int pingRange = playerData.getPingRange();
            // Shows every allowed range, with the current one highlighted.
            setItem(context, withPingRanges(pingRangeItem, pingRange), ctx -> {
                // Other click types are ignored, so they neither run actions nor change the range.
                if (!ctx.isLeftClick()) {
                    return;
                }
                runActions(ctx.getViewer(), pingRangeItem.getActions());
                // Moves on to the next allowed range.
                playerData.setPingRange(MatchFacade.nextPingRange(pingRange));
                updateView(viewer);
            });
        }
    }

    /**
     * The ping range item, or null when ping ranges are disabled or the item is
     * missing or has no slot.
     */
    private SingleSlotItemConfiguration pingRangeItem() {
        SingleSlotItemConfiguration item = getConfiguration().getPingRangeItem();
        // A negative slot means the item is not placed; a null item happens when the configuration
        // built it with ping ranges disabled.
        return !MatchFacade.isPingRangeEnabled() || item == null || item.getSlot() < 0 ? null : item;
    }

    /**
     * Builds the ping range item, expanding the {@code %choices%} placeholder lines into
     * the list of every allowed range, with the current choice highlighted so it stands out.
     */
    private SingleSlotItemConfiguration withPingRanges(SingleSlotItemConfiguration item, int selected) {
        // Works on a clone so the configured item keeps its placeholder line for the next render.
        SingleSlotItemConfiguration clone = item.clone();
        List<String> lore = new ArrayList<>();
        for (String line : item.getLore()) {
            // The match ignores surrounding spaces, and the placeholder line itself is dropped in
            // favour of the generated lines; all other lines are copied unchanged.
            if (!line.trim().equals("%choices%")) {
                lore.add(line);
                continue;
            }

            // For allowed ranges 50, 100 and 150 with 100 selected, one placeholder line becomes
            // three lines, and only the middle one uses the selected format. If the stored range
            // is not in the list, no line is highlighted.
            for (int range : MatchFacade.getPingRanges()) {
                String format = range == selected ? getConfiguration().getPingRangeChoiceSelected() : getConfiguration().getPingRangeChoice();
                lore.add(r(format, "%choice%", MatchFacade.formatPingRange(range)));
            }
        }

        clone.setLore(lore);
        return clone;
    }

    /**
     * Returns false, sending nothing, when there is no cached data or no setting to show;
     * otherwise the result of BedrockForms.send.
     */
    @Override
    protected boolean openForm(ContainerView view) {
        Player viewer = view.getViewer();
        PlayerData playerData = Duels.getPlayersManager().getCachedDataNow(viewer);
        if (playerData == null) {
            return false;
        }

        SingleSlotItemConfiguration duelsRequestItem = getConfiguration().getDuelsRequestItem();
        SingleSlotItemConfiguration partyRequestItem = getConfiguration().getPartyRequestItem();
        // A negative slot hides a setting in both the container and the form.
        boolean hasDuels = duelsRequestItem.getSlot() >= 0;
        boolean hasParty = partyRequestItem.getSlot() >= 0;

        SingleSlotItemConfiguration pingRangeItem = pingRangeItem();
        List<Integer> pingRanges = MatchFacade.getPingRanges();
        if (!hasDuels && !hasParty && pingRangeItem == null) {
            return false;
        }

        var form = CustomForm.builder()
                .title(formTitle(viewer))
                .label(BedrockForms.line("bedrock.settings.content"));

        if (hasDuels) {
            form.toggle(BedrockForms.line("bedrock.settings.duel-requests"), !playerData.isRejectingDuelsRequest());
        }
        if (hasParty) {
            form.toggle(BedrockForms.line("bedrock.settings.party-requests"), !playerData.isRejectingPartyRequest());
        }
        if (pingRangeItem != null) {
            List<String> options = new ArrayList<>();
            for (int range : pingRanges) {
                options.add(MatchFacade.formatPingRange(range));
            }
            // The form shows accepting, the inverse of the stored rejecting flags; if the stored
            // range is not in the list, indexOf gives -1 and Math.max picks the first entry.
            form.dropdown(BedrockForms.line("bedrock.settings.ping-range"), options, Math.max(0, pingRanges.indexOf(playerData.getPingRange())));
        }

        form.validResultHandler(response -> {
            // Response values are read in the order the components were added, so these reads must
            // follow the same conditions and order as the toggles and dropdown above.
            boolean acceptingDuels = hasDuels ? response.asToggle() : !playerData.isRejectingDuelsRequest();
            boolean acceptingParties = hasParty ? response.asToggle() : !playerData.isRejectingPartyRequest();
            // The dropdown lists exactly MatchFacade.getPingRanges(), entry by entry.
            int pingRange = pingRangeItem != null ? pingRanges.get(response.asDropdown()) : playerData.getPingRange();

            // Applies only the settings that changed, running their configured actions.
            BedrockForms.sync(viewer, () -> {
                // Equal values mean a change: for example, rejecting is true and the player
                // switched the toggle on, so acceptingDuels is true, the actions run and rejecting
                // becomes false. An untouched toggle gives opposite values and is skipped.
                if (acceptingDuels == playerData.isRejectingDuelsRequest()) {
                    runActions(viewer, duelsRequestItem.getActions());
                    playerData.setRejectingDuelsRequest(!acceptingDuels);
                }
                if (acceptingParties == playerData.isRejectingPartyRequest()) {
                    runActions(viewer, partyRequestItem.getActions());
                    playerData.setRejectingPartyRequest(!acceptingParties);
                }
                // Without a dropdown, pingRange was copied from playerData when the answer
                // arrived.
                if (pingRange != playerData.getPingRange()) {
                    runActions(viewer, pingRangeItem.getActions());
                    playerData.setPingRange(pingRange);
                }

                // The confirmation is sent whether or not anything changed.
                Translations.send(viewer, t("bedrock.settings.saved"));
            });
        });

        return BedrockForms.send(viewer, form.build());
    }

    /**
     * Items with a negative slot are skipped, which is how the configuration hides a setting.
     */
    private void setItem(RenderViewContext context, SingleSlotItemConfiguration item, java.util.function.Consumer<ClickViewContext> consumer) {
        if (item.getSlot() < 0) {
            return;
        }

        // An empty name is swapped for the reset code §r, so a blank name is still set explicitly.
        String displayName = item.getDisplayName().length() == 0 ? "§r" : item.getDisplayName();
        VirtualItem virtualItem = VirtualItem.from(item.getMaterial())
                .withCustomModelData(item.getCustomModelData())
                .withDisplayName(displayName)
                .withLore(item.getLore())
                .withFlag(com.norsavo.phoenixduels.internal.Constants.ITEM_FLAGS);

        context.setSlot(item.getSlot(), virtualItem.getItemBuilder(), consumer);
    }

    /**
     * Clones before replacing so placeholders such as %state% survive in the configuration; values
     * are placeholder and replacement pairs handed to Translations.r.
     */
    private SingleSlotItemConfiguration r(SingleSlotItemConfiguration item, Object... values) {
        SingleSlotItemConfiguration clone = item.clone();
        clone.setLore(Translations.r(item.getLore(), values));
        return clone;
    }

    /**
     * Both string forms delegate to Translations.r, which withPingRanges relies on for %choice%.
     */
    @Override
    public String r(String rawMessage, Object... values) {
        return Translations.r(rawMessage, values);
    }

    @Override
    public List<String> r(List<String> rawMessage, Object... values) {
        return Translations.r(rawMessage, values);
    }

    /**
     * Default settings layout; the ConfigField paths name where each extra item and choice format
     * is read in the menu's configuration.
     */
    public static class SettingsMenuConfiguration extends ContainerConfiguration {
        @Getter
        @ConfigField(path = "duels-request-item")
        private final SingleSlotItemConfiguration duelsRequestItem;
        @Getter
        @ConfigField(path = "party-request-item")
        private final SingleSlotItemConfiguration partyRequestItem;
        @Getter
        @ConfigField(path = "ping-range-item")
        private final SingleSlotItemConfiguration pingRangeItem;
        @Getter
        @ConfigField(path = "ping-range-choice")
        private final String pingRangeChoice;
        @Getter
        @ConfigField(path = "ping-range-choice-selected")
        private final String pingRangeChoiceSelected;

        public SettingsMenuConfiguration() {
            // Refresh is disabled, so the menu changes only through the updateView calls made in
            // the click handlers.
            this.settings.setType("SETTINGS");
            this.settings.setTitle("Your Settings");
            this.settings.setRows(4);
            this.settings.setRefreshEnabled(false);
            this.settings.setRefreshRate(20);

            // Clears the inherited items so only the filler and the close button below remain as
            // static items.
            items.clear();
            // Fills the range from (1, 4) to (9, 4) in the last of the four rows, with a coloured
            // display name so it is not blank.
            items.put("bottom-filler", new ItemConfiguration(
                    SlotCompound.fromRange(1, 4, 9, 4),
                    new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE),
                    1, 0, false, "&a", Lists.newArrayList(), Lists.newArrayList()
            ));
            // The close button's only action is the serialized [CLOSE_INVENTORY] entry.
            items.put("close", new ItemConfiguration(
                    SlotCompound.from(5, 4),
                    new ComplexMaterial(Material.FEATHER),
                    1, 0, false, "&aClose", Lists.newArrayList(), Lists.newArrayList("[CLOSE_INVENTORY]")
            ));

            // Duels at (4, 2), ping range at (5, 2) and party at (6, 2) sit side by side in the
            // second row; the duel and party items replace %state% and play a click sound as their
            // action.
            this.duelsRequestItem = new SingleSlotItemConfiguration(
                    InventoryUtil.getPositionRaw(4, 2),
                    new ComplexMaterial(Material.OAK_SIGN),
                    0, false, "&aDuels Request", Lists.newArrayList(
                    "&7Click here to toggle duel requests.",
                    "&7By having this option enabled",
                    "&7players will not be able to invite you.",
                    "",
                    "&fIs Rejecting: &7%state%",
                    "",
                    "&6Left-Click: &eSwitch state."
            ), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            this.partyRequestItem = new SingleSlotItemConfiguration(
                    InventoryUtil.getPositionRaw(6, 2),
                    new ComplexMaterial(Material.NETHER_STAR),
                    0, false, "&aParty Request", Lists.newArrayList(
                    "&7Click here to toggle party requests.",
                    "&7By having this option enabled",
                    "&7players will not be able to invite you.",
                    "",
                    "&fIs Rejecting: &7%state%",
                    "",
                    "&6Left-Click: &eSwitch state."
            ), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            // The ping range item and its choice formats only exist when ping ranges are
            // enabled; '%choices%' is expanded into one line per allowed range.
            boolean premium = MatchFacade.isPingRangeEnabled();
            // When ping ranges are disabled the item is null, and pingRangeItem() then hides it in
            // both the container and the form.
            this.pingRangeItem = premium ? new SingleSlotItemConfiguration (
                    InventoryUtil.getPositionRaw(5, 2),
                    new ComplexMaterial(Material.CLOCK),
                    0, false, "&aPing Range", Lists.newArrayList(
                    "&7Queues only match you against",
                    "&7opponents whose ping is within",
                    "&7this limit.",
                    "",
                    "%choices%",
                    "",
                    "&6Left-Click: &eSwitch range."
            ), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")) : null;
            // The two formats differ only in colour code; %choice% receives
            // MatchFacade.formatPingRange for each range.
            this.pingRangeChoice = premium ? "&7▪ %choice%" : null;
            this.pingRangeChoiceSelected = premium ? "&a▪ %choice%" : null;
        }

        /**
         * Returns a new instance built from the constructor defaults, not a copy of this
         * instance's field values.
         */
        @Override
        public SettingsMenuConfiguration clone() {
            return new SettingsMenuConfiguration();
        }
    }
}
