/*
 * Builds the screen where an inviter sets up a one-on-one challenge against a target player,
 * either as a chest container or, through openForm, as a Bedrock custom form. Each render step
 * places one clickable item per setting, and each click changes an instance field (mode, map,
 * rounds, betting, wager, spectators) and then either re-renders through updateView or reopens
 * through open. Those fields are the state shared between renders, the mode and map sub-menus
 * whose callbacks write back into this instance, and the form handler. Sending turns the fields
 * into a ChallengeMatchProfile and passes it to the onProfileCreate consumer, and a mode must be
 * chosen first.
 */
package com.norsavo.phoenixduels.registry.menus.generic.duel;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.bedrock.Bedrock;
import com.norsavo.phoenixduels.bedrock.BedrockForms;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.groups.SingletonGroup;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFactory;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixduels.lib.common.utils.utility.MoneyFormatterUtil;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.SoundRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.CustomForm;

/**
 * Holds the challenge settings for the whole time the menu is open, across reopenings, so a value
 * picked in a sub-menu survives the return to this screen.
 */
public class DuelPlayerLayoutMenu extends GenericConfigurableLayout<DuelPlayerLayoutMenu.DuelPlayerConfiguration> {

    /**
     * The challenger, and the only player placed into the profile's group by sendRequest.
     */
    @Getter
    private Player inviter;
    /**
     * Used here only to fill the %player% text in the container title and the form label.
     */
    @Getter
    private Player target;
    /**
     * Receives the finished profile and is the menu's only output; the menu itself does not start
     * or store the challenge.
     */
    @Getter
    private final Consumer<ChallengeMatchProfile> onProfileCreate;

    /**
     * Null until a mode is chosen; the map picker and both send paths refuse to go on while it is
     * null, because sendRequest reads its identifier.
     */
    @Getter
    protected Mode selectedMode;
    /**
     * Null stands for a random map and becomes null again whenever the chosen mode does not allow
     * the current map.
     */
    @Getter
    protected Map selectedMap;
    @Getter
    private boolean itemBettingEnabled;
    /**
     * Zero means no wager; parsed values are clamped to zero or more, and a right-click on the
     * wager item resets it to zero.
     */
    @Getter
    private double moneyWager;
    @Getter
    private boolean externalSpectatorEnabled = true;
    /**
     * Starts at 1; the container buttons keep it between 1 and 20, and the form clamps it between
     * 1 and the configured maximum.
     */
    @Getter
    @Setter
    private int roundsToWin = 1;

    public DuelPlayerLayoutMenu(DuelPlayerConfiguration configuration, Player inviter, Player target, Consumer<ChallengeMatchProfile> onProfileCreate) {
        super(configuration);
        this.inviter = inviter;
        this.target = target;
        this.onProfileCreate = onProfileCreate;
    }

    private ActionsFactory factory() {
        return Actions.getFactory();
    }

    @Override
    public void onOpen(OpenViewContext openViewContext) {
        // The configured title has its %player% text paired with the target's name, and colour
        // codes are translated only after that.
        openViewContext.setContainerTitle(Utilities.getNMSFactory().translateColorCodes(r(this.configuration.getSettings().getTitle(), "%player%", this.target.getName())));
        // The row count goes through Bedrock.rows with the viewer, so the container size is
        // decided per viewer and not taken straight from the settings.
        openViewContext.setContainerType(ContainerType.fromRows(Bedrock.rows(openViewContext.getViewer(), this.configuration.getSettings().getRows())));
        // Runs the configured on-open actions with the viewer as the player they act on.
        ActionsFacade.executeSerializedActions(
                this.actionsFactory,
                this.plugin,
                this.configuration.getSettings().getOnOpenActions(),
                openViewContext.getViewer());
    }

    @Override
    public void onPrepare(ContainerView containerView) {

    }

    @Override
    public void onRender(RenderViewContext renderViewContext) {
        // The parent render runs first, and this class then places its own items on top of it.
        super.onRender(renderViewContext);

        prepareMap(renderViewContext);
        prepareMode(renderViewContext);
        prepareRoundsToWin(renderViewContext);
        prepareExternalSpectatorAllowed(renderViewContext);

        // Betting items are placed only when betting is enabled globally; otherwise the matching
        // fields keep their defaults (false, 0) and go into the profile unchanged.
        if (Duels.getConfiguration().isItemsBettingEnabled()) {
            prepareItemsBetting(renderViewContext);
        }

        if (Duels.getConfiguration().isMoneyBettingEnabled()) {
            prepareMoneyBetting(renderViewContext);
        }

        prepareCancelRequest(renderViewContext);
        prepareSendRequest(renderViewContext);
    }

    private void prepareMap(RenderViewContext renderViewContext) {
        // Three labels: no mode gives the "select a mode first" text, a mode with a null map gives
        // "Random", and otherwise the map's display name is shown.
        String mapName = this.selectedMode == null ? "&cSelect a mode first" : (this.selectedMap == null ? "&eRandom" : this.selectedMap.getDisplayName());
        ContainerItemsConfiguration.ItemConfiguration mapI = r(getConfiguration().getMapItem(), "%map%", mapName);
        setItem(renderViewContext, mapI, ctx -> {
            // The map picker is built from selectedMode, so it cannot open without one; the click
            // is refused with a message and a denied sound.
            if (this.selectedMode == null) {
                Translations.send(ctx.getViewer(), t("match.errors.select-mode-first"));
                SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, ctx.getViewer());
                return;
            }

            // The first callback stores the picked map and reopens this menu in the same view; the
            // last argument only reopens it, leaving the map as it was.
            SelectMapMenu mapMenu = new SelectMapMenu((SelectMapMenu.SelectMapMenuConfiguration) MenuRegistry.getInstance().getConfiguration("select_map"), m -> {
                // A null result is the random map; going back keeps the previous map.
                this.selectedMap = m;
                open(ctx.getContainerView());
            }, selectedMode, () -> open(ctx.getContainerView()));
            mapMenu.open(ctx.getViewer());
        });
    }

    private void prepareCancelRequest(RenderViewContext renderViewContext) {
        // Cancelling only closes the inventory; no profile is built and the consumer is never
        // called.
        setItem(renderViewContext, getConfiguration().getCancelRequestItem(), ctx -> ctx.getViewer().closeInventory());
    }

    private void prepareSendRequest(RenderViewContext renderViewContext) {
        setItem(renderViewContext, getConfiguration().getSendRequestItem(), ctx -> {
            // Guard needed because sendRequest reads selectedMode's identifier, which would fail
            // on null.
            if (this.selectedMode == null) {
                ctx.getViewer().sendMessage(t("match.errors.no-mode-selected"));
                return;
            }

            sendRequest();
            // The inventory closes only after the profile has been handed to the consumer.
            renderViewContext.getViewer().closeInventory();
        });
    }

    /**
     * Copies the current settings into a new profile; the caller must have checked that
     * selectedMode is not null. The target is not passed to the profile in this method.
     */
    private void sendRequest() {
        ChallengeMatchProfile profile = new ChallengeMatchProfile(new SingletonGroup(inviter, true), null);
        profile.setSelectedModeId(this.selectedMode.getIdentifier());
        // A null map identifier carries the random map choice.
        profile.setSelectedMapId(this.selectedMap == null ? null : this.selectedMap.getIdentifier());
        profile.setFreeForAllEnabled(false);
        // A zero rounds value falls back to the mode's own value, e.g. 0 becomes
        // selectedMode.getRoundsToWin() while 3 stays 3.
        profile.setRoundsToWin(this.roundsToWin == 0 ? this.selectedMode.getRoundsToWin() : this.roundsToWin);
        profile.setItemsBettingEnabled(this.itemBettingEnabled);
        profile.setMoneyWager(this.moneyWager);
        profile.setExternalSpectatorEnabled(this.externalSpectatorEnabled);
        // Called once per successful send; whatever registers the challenge happens inside this
        // consumer.
        this.onProfileCreate.accept(profile);
    }
    @Override
    protected boolean openForm(ContainerView containerView) {
        Player viewer = containerView.getViewer();
        List<Mode> modes = new ArrayList<>();
        for (Mode mode : Duels.getModesManager().getModes()) {
            // Only modes the viewer may use for a solo challenge are offered.
            if (MatchFacade.isModeAvailableTo(mode, PlayerMode.SOLO_CHALLENGE, viewer)) {
                modes.add(mode);
            }
        }
        // An empty list would leave the mode dropdown with nothing to pick and break the index
        // clamp below.
        if (modes.isEmpty()) {
            return false;
        }

        List<Map> maps = new ArrayList<>();
        // A map is offered if at least one available mode allows it; break stops the same map
        // being added twice when several modes allow it.
        for (Map map : Duels.getMapsManager().getMaps()) {
            for (Mode mode : modes) {
                if (map.getAllowedModeIds().contains(mode.getIdentifier())) {
                    maps.add(map);
                    break;
                }
            }
        }

        List<String> modeNames = new ArrayList<>();
        List<String> mapNames = new ArrayList<>();
        for (Mode mode : modes) {
            modeNames.add(BedrockForms.text(viewer, mode.getDisplayName()));
        }
        // The first map entry is the random option, so map indices are shifted by one
        mapNames.add(BedrockForms.line("bedrock.maps.random"));
        for (Map map : maps) {
            mapNames.add(BedrockForms.text(viewer, map.getDisplayName()));
        }

        // Never below 1, so a configured maximum of 0 or less acts as 1; the slider only appears
        // when the maximum is above 1, e.g. 5 gives a slider from 1 to 5.
        int maxRounds = Math.max(1, Duels.getConfiguration().getMatchMaximumAllowedRounds());
        boolean rounds = isShown(getConfiguration().getRoundsItem()) && maxRounds > 1;
        boolean items = Duels.getConfiguration().isItemsBettingEnabled() && isShown(getConfiguration().getItemsBettingItem());
        boolean money = Duels.getConfiguration().isMoneyBettingEnabled() && isShown(getConfiguration().getMoneyWageItem());
        boolean spectators = isShown(getConfiguration().getExternalSpectatorItem());

        // Default picks: indexOf returns -1 for a null or missing mode, which clamps to 0. For
        // maps the index is shifted by one, e.g. the map at index 2 defaults to entry 3, and a map
        // missing from the list gives -1 + 1 = 0, the random entry.
        CustomForm.Builder form = CustomForm.builder()
                .title(BedrockForms.text(viewer, r(getConfiguration().getSettings().getTitle(), "%player%", target.getName())))
                .label(BedrockForms.line("bedrock.duel.content", "%player%", target.getName()))
                .dropdown(BedrockForms.line("bedrock.duel.mode"), modeNames, Math.max(0, modes.indexOf(selectedMode)))
                .dropdown(BedrockForms.line("bedrock.duel.map"), mapNames, selectedMap == null ? 0 : Math.max(0, maps.indexOf(selectedMap) + 1));
        if (rounds) {
            // The default is clamped into the slider's range, e.g. roundsToWin 7 with a maximum of
            // 5 starts at 5.
            form.slider(BedrockForms.line("bedrock.duel.rounds"), 1F, maxRounds, 1F, Math.max(1, Math.min(maxRounds, roundsToWin)));
        }
        if (items) {
            form.toggle(BedrockForms.line("bedrock.duel.items-betting"), itemBettingEnabled);
        }
        if (money) {
            // An empty prefill stands for no wager; a wager above zero is shown formatted.
            form.input(BedrockForms.line("bedrock.duel.money-wager"), BedrockForms.line("bedrock.duel.money-placeholder"), moneyWager > 0D ? MoneyFormatterUtil.formatMoney(moneyWager) : "");
        }
        if (spectators) {
            form.toggle(BedrockForms.line("bedrock.duel.external-spectators"), externalSpectatorEnabled);
        }

        // Answers are read in the same order the components were added, and each conditional read
        // matches a conditional component, so the reads stay in step. The label is not read.
        form.validResultHandler(response -> {
            int modeIndex = response.asDropdown();
            int mapIndex = response.asDropdown();
            // When a component was not shown, the current field value is kept instead of reading
            // an answer.
            int roundsValue = rounds ? Math.round(response.asSlider()) : roundsToWin;
            boolean itemsValue = items ? response.asToggle() : itemBettingEnabled;
            String moneyValue = money ? response.asInput() : null;
            boolean spectatorsValue = spectators ? response.asToggle() : externalSpectatorEnabled;
            // All field writes and the send happen inside the callback given to BedrockForms.sync,
            // not directly in the response handler.
            BedrockForms.sync(viewer, () -> {
                // Clamped into the list's range; the list is known not to be empty from the check
                // above.
                selectedMode = modes.get(Math.max(0, Math.min(modes.size() - 1, modeIndex)));
                // Entry 0 is random, giving null; entries 1 to maps.size() map to maps.get(index -
                // 1), e.g. entry 1 gives maps.get(0).
                selectedMap = mapIndex > 0 && mapIndex <= maps.size() ? maps.get(mapIndex - 1) : null;
                // Clamped to between 1 and maxRounds, so with no slider shown a stored 0 or an
                // oversized value is also brought into range.
                roundsToWin = Math.max(1, Math.min(maxRounds, roundsValue));
                itemBettingEnabled = itemsValue;
                externalSpectatorEnabled = spectatorsValue;

                // Null only when the wager input was not shown, in which case the wager stays
                // unchanged.
                if (moneyValue != null) {
                    // Colour codes and spaces are removed before parsing; blank input clears the
                    // wager to zero.
                    String input = ChatColor.stripColor(moneyValue).replace(" ", "");
                    if (input.isEmpty()) {
                        moneyWager = 0D;
                    } else {
                        try {
                            // Negative amounts are clamped to zero.
                            moneyWager = Math.max(0D, MoneyFormatterUtil.convertToNumber(input));
                        } catch (Exception e) {
                            // The mode, map, rounds and toggles written above stay changed, but
                            // the request is not sent and the form opens again for correction.
                            Translations.send(viewer, t("bedrock.duel.bad-money", "%input%", input));
                            open(viewer);
                            return;
                        }
                    }
                }

                // The map list holds maps allowed by any available mode, so the chosen map may not
                // fit the chosen mode; it is reset to random, the form reopens, and nothing is
                // sent.
                if (selectedMap != null && !selectedMap.getAllowedModeIds().contains(selectedMode.getIdentifier())) {
                    selectedMap = null;
                    Translations.send(viewer, t("match.errors.map-not-allowed-for-mode"));
                    open(viewer);
                    return;
                }

                // Reached only after every check has passed; submitting the form sends the request
                // directly.
                sendRequest();
            });
        });
        return BedrockForms.send(viewer, form.build());
    }

    private void prepareMode(RenderViewContext renderViewContext) {
        // Without a mode the empty-mode item is shown; it shares its slot with the selected-mode
        // item, so only one of them is ever placed.
        if (this.selectedMode == null) {
            setItem(renderViewContext, getConfiguration().getEmptyModeItem(), ctx -> {
                SelectModeMenu selectModeMenu = new SelectModeMenu((SelectModeMenu.SelectModeMenuConfiguration) MenuRegistry.getInstance().getConfiguration("select_mode"), m -> {
                    // A null result leaves the mode unset, and the menu reopens either way.
                    if (m != null) this.selectedMode = m;
                    open(ctx.getContainerView());
                });
                selectModeMenu.open(ctx.getViewer());
            });
            return;
        }

        // The selected mode's name and description are put into the item text.
        ContainerItemsConfiguration.ItemConfiguration modeI = r(getConfiguration().getSelectedModeItem(), "%name%", selectedMode.getDisplayName(), "%description%", selectedMode.getDisplayDescription());
        setItem(renderViewContext, modeI, ctx -> {
            SelectModeMenu selectModeMenu = new SelectModeMenu((SelectModeMenu.SelectModeMenuConfiguration) MenuRegistry.getInstance().getConfiguration("select_mode"), (m -> {
                if (m != null) {
                    this.selectedMode = m;
                    // Changing the mode clears a map the new mode does not allow, turning it back
                    // to random, and tells the viewer why before reopening.
                    if (this.selectedMap != null && !this.selectedMap.getAllowedModeIds().contains(this.selectedMode.getIdentifier())) {
                        this.selectedMap = null;
                        Translations.send(ctx.getViewer(), t("match.errors.map-not-allowed-for-mode"));
                    }
                }
                open(ctx.getContainerView());
            }));
            selectModeMenu.open(ctx.getViewer());
        });
    }

    private void prepareExternalSpectatorAllowed(RenderViewContext renderViewContext) {
        // The %state% text is filled from the current spectator flag.
        ContainerItemsConfiguration.ItemConfiguration isSpectatorAllowedI = r(getConfiguration().getExternalSpectatorItem(), "%state%", f(this.externalSpectatorEnabled));
        setItem(renderViewContext, isSpectatorAllowedI, ctx -> {
            // Toggles, then re-renders the same view instead of reopening the menu.
            this.externalSpectatorEnabled = !this.externalSpectatorEnabled;
            updateView(ctx.getContainerView());
        });
    }

    private void prepareMoneyBetting(RenderViewContext renderViewContext) {
        ContainerItemsConfiguration.ItemConfiguration moneyBettingI = r(getConfiguration().getMoneyWageItem(), "%money%", MoneyFormatterUtil.formatMoney(this.moneyWager));

        setItem(renderViewContext, moneyBettingI, ctx -> {
            // A left-click asks for a new amount, and a right-click clears the wager.
            if (ctx.isLeftClick()) {
                Consumer<String> onAnswer = input -> {
                    // A null answer means nothing was entered; the menu reopens with the wager
                    // unchanged.
                    if (input == null) {
                        open(ctx.getContainerView());
                        return;
                    }

                    // Colour codes and spaces are removed before parsing.
                    input = ChatColor.stripColor(input).replace(" ", "");
                    try {
                        // Negative amounts become zero.
                        this.moneyWager = Math.max(0.0, MoneyFormatterUtil.convertToNumber(input));
                    } catch (Exception e) {
                        // On a parse failure the viewer sees the exception message, the wager
                        // keeps its previous value, and the menu is not reopened here.
                        ctx.getViewer().sendMessage(new String[] {"§cAn error has occurred:", e.getMessage()});
                        return;
                    }
                    open(ctx.getContainerView());
                };
                // When askValue returns true, the answer is collected through a Bedrock prompt and
                // onAnswer handles it later; the prefill here is the raw double, e.g. 150.0.
                if (BedrockForms.askValue(ctx.getViewer(), "bedrock.input.money-wager", this.moneyWager > 0D ? String.valueOf(this.moneyWager) : "", onAnswer)) {
                    return;
                }

                // Otherwise the inventory is closed so the viewer can answer through TextReader,
                // which calls the same onAnswer.
                renderViewContext.getViewer().closeInventory();
                TextReader.askForInput(Translations.getProvider(), ctx.getViewer(), onAnswer);
            } else if (ctx.isRightClick()) {
                // Right-click turns the wager off by setting it to zero.
                this.moneyWager = 0;
                updateView(ctx.getContainerView());
            }
        });
    }

    private void prepareItemsBetting(RenderViewContext renderViewContext) {
        ContainerItemsConfiguration.ItemConfiguration itemsBettingI = r(getConfiguration().getItemsBettingItem(),
                "%state%", f(this.itemBettingEnabled));
        setItem(renderViewContext, itemsBettingI, ctx -> {
            // Flips the item-betting flag and re-renders in place.
            this.itemBettingEnabled = !this.itemBettingEnabled;
            updateView(ctx.getContainerView());
        });
    }

    private void prepareRoundsToWin(RenderViewContext renderViewContext) {
        // Fills the raw rounds count and the configured description of that count into the item
        // text.
        ContainerItemsConfiguration.ItemConfiguration roundsI = r(getConfiguration().getRoundsItem(),
                "%rounds%", this.roundsToWin,
                "%rounds_format%", Duels.getConfiguration().getMatchRoundsFormat().describe(this.roundsToWin));
        // Read at render time and captured by the click handler, so a changed config only applies
        // after the next render.
        int maxRounds = Duels.getConfiguration().getMatchMaximumAllowedRounds();
        setItem(renderViewContext, roundsI, ctx -> {
            if (ctx.isLeftClick()) {
                // At the maximum a left-click is refused with a message and a sound, e.g. a
                // maximum of 5 with rounds at 5; at 4 it rises to 5, and it never goes above 20.
                if (this.roundsToWin == maxRounds) {
                    Translations.send(ctx.getViewer(), t("match.errors.max-rounds", "%rounds%", maxRounds));
                    SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, ctx.getViewer());
                    return;
                }
                this.roundsToWin = Math.min(this.roundsToWin + 1, 20);
            } else if (ctx.isRightClick()) {
                // Right-click lowers the count but never below 1, so 1 stays 1.
                this.roundsToWin = Math.max(this.roundsToWin - 1, 1);
            }

            // Re-renders after a change, and also after a click that is neither left nor right,
            // with the value unchanged.
            updateView(ctx.getContainerView());
        });
    }

    /**
     * Each item is loaded from its config path, and the constructor supplies the defaults used
     * when a path holds no value.
     */
    @Getter
    public static class DuelPlayerConfiguration extends ContainerConfiguration {

        @ConfigField(path = "mode.selected")
        private ContainerItemsConfiguration.ItemConfiguration selectedModeItem;
        @ConfigField(path = "mode.empty")
        private ContainerItemsConfiguration.ItemConfiguration emptyModeItem;
        @ConfigField(path = "map")
        private ContainerItemsConfiguration.ItemConfiguration mapItem;
        @ConfigField(path = "rounds")
        private ContainerItemsConfiguration.ItemConfiguration roundsItem;
        @ConfigField(path = "external-spectator")
        private ContainerItemsConfiguration.ItemConfiguration externalSpectatorItem;
        @ConfigField(path = "money-wage")
        private ContainerItemsConfiguration.ItemConfiguration moneyWageItem;
        @ConfigField(path = "items-betting")
        private ContainerItemsConfiguration.ItemConfiguration itemsBettingItem;
        @ConfigField(path = "cancel-request")
        private ContainerItemsConfiguration.ItemConfiguration cancelRequestItem;
        @ConfigField(path = "send-request")
        private ContainerItemsConfiguration.ItemConfiguration sendRequestItem;

        public DuelPlayerConfiguration() {
            // Defaults: a three-row container whose %player% title is filled in by onOpen, with
            // periodic refresh turned off.
            this.settings.setType("DUEL_PLAYER");
            this.settings.setTitle(Ui.smallCaps("&8Create Duel -") + " %player%");
            this.settings.setRows(3);
            this.settings.setRefreshEnabled(false);
            this.settings.setRefreshRate(20);
            // The empty and selected mode items share slot (3, 2) because prepareMode places only
            // one of them at a time.
            this.emptyModeItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(3, 2),
                    new ComplexMaterial(Material.IRON_CHESTPLATE), 1, 0, 
                    true, Ui.smallCaps("&aMode"), 
                    Lists.newArrayList("&7Use this option to define", "&7the mode you will play.", "", "&fMode:", "&8(Not Selected)", "",
                            Ui.smallCaps("&6Left-Click: &eSelect mode.")), 
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            this.selectedModeItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(3, 2),
                    new ComplexMaterial(Material.IRON_CHESTPLATE), 1, 0,
                    true, Ui.smallCaps("&aMode"),
                    Lists.newArrayList("&7Use this option to define", "&7the mode you will play.", "", "&fMode: &7%name%",
                            "&7%description%", "", Ui.smallCaps("&6Left-Click: &eSelect mode.")),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            // The %map% text is filled by prepareMap with the random, not-selected or map-name
            // label.
            this.mapItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(4, 2),
                    new ComplexMaterial(Material.CHEST_MINECART), 1, 0,
                    true, Ui.smallCaps("&aMap"),
                    Lists.newArrayList("&7By clicking here you will be able", "&7to define which map you want to play.", "", "&fMap: &7%map%", "",
                        Ui.smallCaps("&6Left-Click: &eSelect map.")),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            // The lore includes %rounds_format% and %rounds%, which prepareRoundsToWin fills in.
            this.roundsItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(5, 2),
                    new ComplexMaterial(Material.FIRE_CHARGE), 1, 0, "", false,
                    Ui.smallCaps("&aRounds"),
                    Lists.newArrayList("&7Click here to define the rounds value", "&7used to decide the match winner.", "%rounds_format%", "", "&fRounds: &7%rounds%", "",
                            Ui.smallCaps("&6Left-Click: &eAdd 1."), Ui.smallCaps("&6Right-Click: &eRemove 1.")),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            // The %money% text is filled with the formatted wager.
            this.moneyWageItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(6, 2),
                    new ComplexMaterial(Material.GOLD_INGOT), 1, 0,
                    false, Ui.smallCaps("&aMoney Wage"),
                    Lists.newArrayList("&7Click here to set the amount", "&7of money that a player will have to pay", "&7to play this match.", "",
                            "&fMoney Betting: &7%money%$", "", Ui.smallCaps("&6Left-Click: &eChange."),
                            Ui.smallCaps("&6Right-Click: &eDisable.")), 
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            // The %state% text reflects the item-betting flag.
            this.itemsBettingItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(7, 2),
                    new ComplexMaterial(Material.LEATHER), 1, 0, "", false,
                    Ui.smallCaps("&aItems Betting"),
                    Lists.newArrayList("&7Click here to toggle whether this match", "&7will accept items betting.", "", "&fIs Enabled: &7%state%", "",
                            Ui.smallCaps("&6Left-Click: &eSwitch state.")),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            this.externalSpectatorItem = new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(-1),
                    new ComplexMaterial(Material.ENDER_EYE), 1, 0, false,
                    Ui.smallCaps("&aExternal Spectator"),
                    Lists.newArrayList("&7Click here to toggle where this game", "&7accepts external spectators who are", "&7not playing in the match or not.", "",
                            "&fIs Enabled: &7%state%", "", Ui.smallCaps("&6Left-Click: &eSwitch state.")),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            // Cancel and send sit at either end of the same row, on both sides of the setting
            // items.
            this.cancelRequestItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(2, 2),
                    new ComplexMaterial(Material.RED_STAINED_GLASS_PANE), 1, 0, false,
                    Ui.smallCaps("&cCancel"),
                    Lists.newArrayList("&7Click to cancel request."),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            this.sendRequestItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(8, 2),
                    new ComplexMaterial(Material.LIME_STAINED_GLASS_PANE), 1, 0, false,
                    Ui.smallCaps("&aSend"),
                    Lists.newArrayList("&7Click to send request."),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
        }

        /**
         * Returns a new instance built by the constructor, so it holds the defaults above and none
         * of the values loaded into this one.
         */
        @Override
        public DuelPlayerConfiguration clone() {
            return new DuelPlayerConfiguration();
        }

    }
}
