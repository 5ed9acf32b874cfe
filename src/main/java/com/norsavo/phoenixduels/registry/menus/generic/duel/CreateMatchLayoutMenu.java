/*
 * Drives an inventory menu in which a solo player, a party or a set of 2 to 4 teams sets up a
 * challenge match and turns those choices into a ChallengeMatchProfile. onPrepare adds a paginated
 * list of modes, filtered by the player mode that the constructor's group, team list and
 * free-for-all flag imply. onRender then draws the map, external-spectator, rounds and create
 * items. The chosen mode, map, spectator flag and rounds are stored as metadata on the
 * ContainerView under the tag constants, so each click writes metadata and calls updateView to
 * redraw. The create item builds the profile from that metadata, calls MatchFacade.notifyChanges,
 * hands the profile to the supplied consumer and closes the viewer's inventory.
 */
package com.norsavo.phoenixduels.registry.menus.generic.duel;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.groups.Group;
import com.norsavo.phoenixduels.internal.groups.PartyGroup;
import com.norsavo.phoenixduels.internal.groups.SingletonGroup;
import com.norsavo.phoenixduels.internal.itemstack.ItemStackLore;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.PaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.SoundRegistry;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.registry.menus.kit.KitPreviewMenu;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

@Getter
public class CreateMatchLayoutMenu extends GenericConfigurableLayout<CreateMatchLayoutMenu.CreateMatchConfiguration> {

    /**
     * Metadata keys on the ContainerView. Menu choices are kept per view under these keys rather
     * than in fields, and the getters and setters below read and write them.
     */
    private static final String SELECTED_MODE_ID_TAG = "match.selected-mode-id";
    private static final String SELECTED_MAP_TAG = "match.selected-map-id";
    private static final String EXTERNAL_SPECTATOR_TAG = "match.external-spectator";
    private static final String ROUNDS_TAG = "match.rounds-to-win";

    private Group group;
    /**
     * Null unless the team-fight constructor ran. When set, it switches the mode filter to a
     * team-fight player mode and makes the create click use the team-list profile constructor.
     */
    private List<Group> teamFightGroups;
    private int rounds;
    /**
     * Left false by the solo and team-fight constructors. When true for a party, only modes with
     * FFA allowed are listed and the profile is flagged free-for-all.
     */
    private boolean freeForAll;
    /**
     * Receives the finished profile after MatchFacade.notifyChanges and before the inventory
     * closes.
     */
    private final Consumer<ChallengeMatchProfile> onProfileCreate;

    /**
     * Solo entry: wraps the inviter in a SingletonGroup, so the mode list is filtered by
     * PlayerMode.SOLO_CHALLENGE.
     */
    public CreateMatchLayoutMenu(CreateMatchConfiguration configuration, Player inviter, Consumer<ChallengeMatchProfile> onProfileCreate) {
        super(configuration);
        this.group = new SingletonGroup(inviter, true);
        this.onProfileCreate = onProfileCreate;
    }

    /**
     * Party entry: wraps the party in a new PartyGroup, and freeForAll picks PARTY_FFA over
     * PARTY_CHALLENGE in the mode filter.
     */
    public CreateMatchLayoutMenu(CreateMatchConfiguration configuration, PartyImpl inviter, boolean freeForAll, Consumer<ChallengeMatchProfile> onProfileCreate) {
        super(configuration);
        this.group = new PartyGroup(inviter, true);
        this.freeForAll = freeForAll;
        this.onProfileCreate = onProfileCreate;
    }

    /**
     * Same as the party entry, but reuses a PartyGroup the caller has already built.
     */
    public CreateMatchLayoutMenu(CreateMatchConfiguration configuration, PartyGroup group, boolean freeForAll, Consumer<ChallengeMatchProfile> onProfileCreate) {
        super(configuration);
        this.group = group;
        this.freeForAll = freeForAll;
        this.onProfileCreate = onProfileCreate;
    }

    /**
     * Team-fight entry. Validate throws with the given message before any field is set unless
     * there are 2 to 4 teams. The first team also becomes group, so the mode filter reaches the
     * team-fight modes only when that team is a PartyGroup. For example, three party teams give
     * PARTY_MULTI_TEAM_FIGHT and two give PARTY_TEAM_FIGHT.
     */
    public CreateMatchLayoutMenu(CreateMatchConfiguration configuration, List<Group> teams, Consumer<ChallengeMatchProfile> onProfileCreate) {
        super(configuration);
        Validate.isTrue(teams.size() >= 2 && teams.size() <= 4, "A team fight needs between 2 and 4 teams.");
        this.group = teams.get(0);
        this.teamFightGroups = teams;
        this.onProfileCreate = onProfileCreate;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The mode list is added once, when the view is prepared; the other items are rebuilt on
        // every render.
        this.addComponent(view, createModesComponent(view));
    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);
    }

    @Override
    public void onRender(RenderViewContext context) {
        // Each render redraws the map, spectator, rounds and create items from the view's current
        // metadata. The create item comes last, so its validation sees the latest mode.
        super.onRender(context);
        this.prepareMap(context);
        this.prepareExternalSpectatorAllowed(context);
        this.prepareRoundsToWin(context);
        this.prepareCreateMatch(context);
    }

    /**
     * Builds the mode list from the pagination section of the configuration. It uses that
     * section's slots and item alignment, and copies the previous and next page controllers field
     * by field from their item configurations.
     */
    private PaginationComponent createModesComponent(ContainerView view) {
        PaginatedContainerConfiguration.PaginationConfiguration config = this.getConfiguration().getPagination();
        ContainerItemsConfiguration.ItemConfiguration previousItem = config.getPreviousItem();
        ContainerItemsConfiguration.ItemConfiguration nextItem = config.getNextItem();

        PaginationComponent component = new PaginationComponent(config.getSlots(), new PagingData(config.getAlignItems(),
                new PagingData.PaginationController(previousItem.getSlot(), previousItem.getMaterial(), previousItem.getCustomModelData(), previousItem.getItemModel(), previousItem.getDisplayName(), previousItem.getLore()),
                new PagingData.PaginationController(nextItem.getSlot(), nextItem.getMaterial(), nextItem.getCustomModelData(), nextItem.getItemModel(), nextItem.getDisplayName(), nextItem.getLore())
        ));

        // Fallback item built from the configured fill item. Clicking it runs that item's
        // serialized actions for the viewer who owns the view.
        component.setFallbackItem(VirtualItem.from(config.getFillItem().getMaterial())
                .withDisplayName(config.getFillItem().getDisplayName())
                .withLore(config.getFillItem().getLore())
                .withCustomModelData(config.getFillItem().getCustomModelData())
                .whenClick(c -> ActionsFacade.executeSerializedActions(this.getActionsFactory(), this.getPlugin(), config.getFillItem().getActions(), view.getViewer())));

        return component;
    }

    private void prepareExternalSpectatorAllowed(RenderViewContext context) {
        // Shows the spectator toggle with %state% filled from the stored flag. A click flips the
        // flag and redraws the view, so the new state shows at once.
        this.setItem(context, r(getConfiguration().getExternalSpectatorItem(), "%state%", f(this.isExternalSpectatorEnabled(context.getContainerView()))), (ctx) -> {
            this.setExternalSpectatorEnabled(ctx.getContainerView(), !this.isExternalSpectatorEnabled(ctx.getContainerView()));
            this.updateView(ctx.getContainerView());
        });
    }

    private void prepareRoundsToWin(RenderViewContext context) {
        // The upper bound comes from the plugin-wide configuration and is read again on each
        // render.
        int maxRounds = Duels.getConfiguration().getMatchMaximumAllowedRounds();
        int currentRounds = this.getRoundsToWin(context.getContainerView());
        // The stack amount mirrors the round count, so the item also shows the number.
        this.prepareItem(r(getConfiguration().getRoundsItem(), "%rounds%", currentRounds, "%rounds_format%", Duels.getConfiguration().getMatchRoundsFormat().describe(currentRounds)), (ctx) -> {
            if (ctx.isLeftClick()) {
                // Left-click adds one unless the count is already at the maximum. With a maximum
                // of 5 and 5 stored, the viewer gets the max-rounds message and a denied sound,
                // and nothing changes.
                if (this.getRoundsToWin(ctx.getContainerView()) == maxRounds) {
                    Translations.send(ctx.getViewer(), t("match.errors.max-rounds", "%rounds%", maxRounds));
                    SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, ctx.getViewer());
                    return;
                }

                this.setRoundsToWin(ctx.getContainerView(), this.getRoundsToWin(ctx.getContainerView()) + 1);
            } else if (ctx.isRightClick()) {
                // Right-click subtracts one but never goes below 1: from 1 it computes max(1, 0)
                // and stays at 1.
                this.setRoundsToWin(ctx.getContainerView(), Math.max(1, this.getRoundsToWin(ctx.getContainerView()) - 1));
            }

            // Reached after either branch and for any other click type too, so the view is redrawn
            // even when nothing changed.
            this.updateView(ctx.getContainerView());
        }).withAmount(currentRounds).render(context);
    }

    private void prepareMap(RenderViewContext context) {
        // The mode is read once here and captured by the click handler below, so the handler acts
        // on the mode as of this render.
        Mode selectedMode = this.getSelectedMode(context.getContainerView());
        Map selectedMap = this.getSelectedMap(context.getContainerView());
        // With no mode the label is a red prompt. With a mode but no map the label is Random, and
        // getSelectedMapId then gives the profile a null map id.
        String mapLabel = selectedMode == null ? "&cSelect a mode first" : (selectedMap == null ? "&eRandom" : selectedMap.getDisplayName());
        this.setItem(context, r(getConfiguration().getMapItem(), "%map%", mapLabel), (ctx) -> {
            // Without a mode the click only sends an error and a denied sound, since the map
            // picker is built for a specific mode.
            if (selectedMode == null) {
                Translations.send(ctx.getViewer(), t("match.errors.select-mode-first"));
                SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, ctx.getViewer());
                return;
            }

            // Opens the map picker for the selected mode. Picking a map stores it, and
            // setSelectedMap also accepts null. The menu then reopens on the same view, whose
            // metadata still holds the other choices. The last callback only reopens this menu and
            // changes nothing.
            SelectMapMenu menu = new SelectMapMenu((SelectMapMenu.SelectMapMenuConfiguration) MenuRegistry.getInstance().getConfiguration("select_map"), map -> {
                this.setSelectedMap(ctx.getContainerView(), map);
                this.open(ctx.getContainerView());
            }, selectedMode, () -> this.open(ctx.getContainerView()));
            menu.open(ctx.getContainerView());
        });
    }

    private void prepareCreateMatch(RenderViewContext context) {
        try {
            // Validation runs on every render. With no mode selected it throws
            // IllegalArgumentException, and the catch below turns that into the disabled item.
            this.validateIfPossibleCreate(context.getContainerView());

            // as(true) picks the state variant used when a match can be created.
            ContainerItemsConfiguration.ItemConfiguration item = this.getConfiguration().getCreateMatchItem().as(true);
            this.setItem(context, item, (ctx) -> {
                try {
                    // Team fights build the profile from the team list; otherwise it is built from
                    // the single group, with null as the second argument. Any
                    // IllegalArgumentException thrown while building or filling the profile is
                    // sent to the viewer in red, and the menu stays open.
                    ChallengeMatchProfile profile = this.teamFightGroups != null ? new ChallengeMatchProfile(this.teamFightGroups) :
                            new ChallengeMatchProfile(this.group, null);
                    // Settings are read from the view's metadata at click time, through the render
                    // context captured when the item was drawn.
                    profile.setSelectedModeId(this.getSelectedModeId(context.getContainerView()));
                    profile.setSelectedMapId(this.getSelectedMapId(context.getContainerView()));
                    profile.setFreeForAllEnabled(this.freeForAll);
                    profile.setExternalSpectatorEnabled(this.isExternalSpectatorEnabled(context.getContainerView()));
                    profile.setRoundsToWin(this.getRoundsToWin(context.getContainerView()));
                    // Notification comes before the consumer, and the inventory closes only after
                    // both return without throwing.
                    MatchFacade.notifyChanges(profile);
                    this.onProfileCreate.accept(profile);
                    ctx.getViewer().closeInventory();
                } catch (IllegalArgumentException e) {
                    ctx.getViewer().sendMessage("§c" + e.getMessage());
                }

            });
        } catch (IllegalArgumentException e) {
            // Failure path: the other state variant, with the validation message appended to its
            // lore in red, and a click that only repeats that message.
            ContainerItemsConfiguration.ItemConfiguration item = this.getConfiguration().getCreateMatchItem().as(false);
            item.getLore().add("§c" + e.getMessage());
            this.setItem(context, item, (ctx) -> {
                ctx.getViewer().sendMessage("§c" + e.getMessage());
            });
        }
    }

    public Mode getSelectedMode(ContainerView view) {
        // Mode ids are stored as strings and resolved through the modes manager on each read. An
        // unset id yields null; otherwise the result is whatever the manager returns for that id.
        String selectedModeId = view.getMetadataOrNull(SELECTED_MODE_ID_TAG, String.class);
        return selectedModeId == null ? null : Duels.getModesManager().getModeOrNull(selectedModeId);
    }

    public String getSelectedModeId(ContainerView view) {
        // Round-trips through getSelectedMode, so the result is the resolved mode's identifier, or
        // null when no mode comes back.
        Mode selectedMode = this.getSelectedMode(view);
        return selectedMode == null ? null : selectedMode.getIdentifier();
    }

    public void setSelectedMode(ContainerView view, Mode mode) {
        // Stores only the identifier. Both overloads write the same key, so the last call wins.
        view.setMetadata(SELECTED_MODE_ID_TAG, mode.getIdentifier(), true);
    }

    public void setSelectedMode(ContainerView view, String modeIdentifier) {
        view.setMetadata(SELECTED_MODE_ID_TAG, modeIdentifier, true);
    }

    public boolean isExternalSpectatorEnabled(ContainerView view) {
        // Reads the flag with true passed as the fallback argument.
        return view.getMetadata(EXTERNAL_SPECTATOR_TAG, true);
    }

    public void setExternalSpectatorEnabled(ContainerView view, boolean externalSpectatorAllowed) {
        view.setMetadata(EXTERNAL_SPECTATOR_TAG, externalSpectatorAllowed, true);
    }

    public Map getSelectedMap(ContainerView view) {
        // Same scheme as the mode: a stored id string, resolved through the maps manager on each
        // read.
        String mapId = view.getMetadataOrNull(SELECTED_MAP_TAG, String.class);
        return mapId == null ? null : Duels.getMapsManager().getMapOrNull(mapId);
    }

    public String getSelectedMapId(ContainerView view) {
        Map selectedMap = this.getSelectedMap(view);
        return selectedMap == null ? null : selectedMap.getIdentifier();
    }

    public void setSelectedMap(ContainerView view, @Nullable Map map) {
        // A null map stores a null id, which getSelectedMap turns back into null and the map item
        // labels Random.
        view.setMetadata(SELECTED_MAP_TAG, map == null ? null : map.getIdentifier(), true);
    }

    public int getRoundsToWin(ContainerView view) {
        // Read with 1 as the fallback argument, which matches the floor that right-clicks keep.
        return view.getMetadata(ROUNDS_TAG, 1);
    }

    public void setRoundsToWin(ContainerView view, int rounds) {
        view.setMetadata(ROUNDS_TAG, rounds, true);
    }

    private void validateIfPossibleCreate(ContainerView view) throws IllegalArgumentException {
        // The only rule checked before creation is that a mode resolves. The exception message is
        // element 0 of the array for the no-mode-selected key.
        Validate.isTrue(this.getSelectedMode(view) != null, t("match.errors.no-mode-selected")[0]);
    }

    /**
     * Paginated list of modes. It reads the outer menu's group, team list and free-for-all flag,
     * as well as the view's selected mode and map.
     */
    public class PaginationComponent extends PaginatedList<Mode> {
        /**
         * Holds the total from the latest onPrepareItems call, which countMaxItems reports. It is
         * 0 until items have been prepared once.
         */
        private int cachedModesCount;

        public PaginationComponent(@NonNull SlotCompound slots, @NonNull PagingData paging) {
            super(slots, paging);
        }

        @Override
        public List<Mode> onPrepareItems(RenderViewContext context, int startIndex, int endIndex) {
            boolean isParty = group instanceof PartyGroup;
            boolean ffa = freeForAll;
            List<Group> teamFightGroups = CreateMatchLayoutMenu.this.teamFightGroups;

            // The player mode follows the group. A non-party group is SOLO_CHALLENGE. A party with
            // a team list is PARTY_TEAM_FIGHT for exactly 2 teams and PARTY_MULTI_TEAM_FIGHT for 3
            // or 4. Any other party is PARTY_FFA or PARTY_CHALLENGE depending on the flag.
            PlayerMode playerMode;
            if (!isParty) {
                playerMode = PlayerMode.SOLO_CHALLENGE;
            } else {
                if (teamFightGroups != null) {
                    playerMode = teamFightGroups.size() == 2 ? PlayerMode.PARTY_TEAM_FIGHT : PlayerMode.PARTY_MULTI_TEAM_FIGHT;
                } else {
                    playerMode = ffa ? PlayerMode.PARTY_FFA : PlayerMode.PARTY_CHALLENGE;
                }
            }

            // Keeps modes whose allowed player types include that player mode and, when
            // free-for-all is on, that also allow FFA. The full filtered list is rebuilt on every
            // page request.
            List<Mode> modes = Duels.getModesManager().getModes().stream()
                    .filter(mode -> mode.getAllowedPlayerType().contains(playerMode))
                    .filter(mode -> !ffa || mode.isFFAAllowed())
                    .collect(Collectors.toList());
            // Indexes are clamped to the filtered size. With 5 modes and a page asking for 8 to
            // 16, both become 5 and the page is empty; a negative start becomes 0.
            startIndex = Math.min(modes.size(), Math.max(0, startIndex));
            endIndex = Math.min(modes.size(), endIndex);

            // Stored so that countMaxItems reports the filtered total rather than the page length.
            this.cachedModesCount = modes.size();
            return modes.subList(startIndex, endIndex);
        }

        @Override
        public int countMaxItems() {
            return cachedModesCount;
        }

        @Override
        public void onPrepare(ContainerView view) {
            super.onPrepare(view);
        }

        @Override
        public void onRender(RenderViewContext context) {
            super.onRender(context);
        }

        @Override
        public void onRenderItem(RenderViewContext context, int index, VirtualItem virtualItem, Mode item) {
            ContainerItemsConfiguration.NonDisplayBasicItemConfiguration config = getConfiguration().getModeItem();

            List<String> kitDisplay = new ArrayList<>();
            // Only premade kits get item lore: each kit item's stack goes into
            // ItemStackLore.generateLore with a two-space prefix. Other modes fill %kit% with an
            // empty list.
            if (item.isPremadeKitLoadout()) {
                kitDisplay = ItemStackLore.generateLore("  ", ((PremadeKitLoadout) item.getLoadout()).getItems().stream()
                        .map(PremadeKitLoadout.KitItem::getItem).toArray(ItemStack[]::new), true);
            }

            Mode selectedMode = getSelectedMode(context.getContainerView());
            // %arenas% is the arena count that MatchFacade reports for this mode at render time.
            List<String> lore = r(config.getLore(), "%description%", item.getDisplayDescription(), "%kit%", kitDisplay,
                    "%arenas%", MatchFacade.countAvailableArenas(item));
            virtualItem.withItem(item.getDisplayIcon());
            String displayName = item.getDisplayName();
            // The selected mode is matched by equals against the mode resolved from metadata, and
            // it gets a suffix plus a glow.
            if (item.equals(selectedMode)) {
                displayName += " §7(" + t("labels.selected")[0] + ")";
                virtualItem.withGlow();
            }
            virtualItem.withDisplayName(r(config.getDisplayName(), "%display_name%", displayName))
                    .withLore(lore)
                    .withFlag(Constants.ITEM_FLAGS);
        }

        @Override
        public void onItemClick(ClickViewContext context, int index, Mode mode) {
            // Left-click selects the mode. The current map is kept only if it lists this mode's id
            // among its allowed mode ids; otherwise it is cleared back to Random and the viewer is
            // told why.
            if (context.isLeftClick()) {
                setSelectedMode(context.getContainerView(), mode);
                Map currentMap = getSelectedMap(context.getContainerView());
                if (currentMap != null && !currentMap.getAllowedModeIds().contains(mode.getIdentifier())) {
                    setSelectedMap(context.getContainerView(), null);
                    Translations.send(context.getViewer(), t("match.errors.map-not-allowed-for-mode"));
                }

                updateView(context.getContainerView());
            } else if (context.isRightClick()) {
                // Right-click opens a kit preview only for premade kit loadouts, passing this menu
                // along; for other modes it does nothing.
                if (mode.isPremadeKitLoadout()) {
                    KitPreviewMenu menu = new KitPreviewMenu((KitPreviewMenu.KitPreviewMenuConfiguration) MenuRegistry.getInstance().getConfiguration("kit_preview"), CreateMatchLayoutMenu.this, (PremadeKitLoadout) mode.getLoadout());
                    menu.open(context.getViewer());
                }
            }
        }
    }

    @Getter
    public static class CreateMatchConfiguration extends PaginatedContainerConfiguration {
        @ConfigField(path = "mode-item")
        private final ContainerItemsConfiguration.NonDisplayBasicItemConfiguration modeItem;
        @ConfigField(path = "external-spectator-item")
        private final ContainerItemsConfiguration.ItemConfiguration externalSpectatorItem;
        @ConfigField(path = "rounds-item")
        private final ContainerItemsConfiguration.ItemConfiguration roundsItem;
        @ConfigField(path = "map")
        private final ContainerItemsConfiguration.ItemConfiguration mapItem;
        @ConfigField(path = "create-game-item")
        private final ContainerItemsConfiguration.ItemStateConfiguration createMatchItem;

        public CreateMatchConfiguration() {
            this.settings.setType("CREATE_MATCH");
            this.settings.setTitle("Creating Match...");
            this.settings.setRows(6);
            this.settings.setRefreshEnabled(false);
            this.settings.setRefreshRate(20);
            this.pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
            this.pagination.setSlots(SlotCompound.fromGrid(InventoryUtil.getPositionRaw(2, 3), 2, 4));
            this.pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(new ComplexMaterial(Material.GRAY_STAINED_GLASS_PANE), 0, false, "&7No modes", Lists.newArrayList(), Lists.newArrayList()));
            this.pagination.setPreviousItem(new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(1, 2)), new ComplexMaterial(Material.ARROW), 1, 0, false, "&aPrevious page", Lists.newArrayList("&8(Page %page%)", "&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"), Lists.newArrayList()));
            this.pagination.setNextItem(new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(9, 2)), new ComplexMaterial(Material.ARROW), 1, 0, false, "&aNext page", Lists.newArrayList("&8(Page %page%)", "&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"), Lists.newArrayList()));
            // Inherited items are cleared first, so only the filler, empty-slot and cancel entries
            // below remain. Cancel carries the serialized action [MENU] party.
            this.items.clear();
            this.items.put("top-filler", new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.fromRange(1, 1, 9, 1), new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE), 1, 0, false, "&a", Lists.newArrayList(), Lists.newArrayList()));
            this.items.put("bottom-filler", new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.fromRange(1, 6, 9, 6), new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE), 1, 0, false, "&a", Lists.newArrayList(), Lists.newArrayList()));
            this.items.put("empty-slot", new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(7, 3), new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE), 1, 0, false, "&a", Lists.newArrayList(), Lists.newArrayList()));
            this.items.put("cancel", new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.fromRange(2, 6, 4, 6), new ComplexMaterial(Material.RED_STAINED_GLASS_PANE), 1, 0, false, "&cCancel", Lists.newArrayList("&7Click here to cancel and go back.", "", "&6Left-Click: &eCancel."), Lists.newArrayList("[MENU] party")));
            // The placeholders in these texts (%display_name%, %description%, %kit%, %arenas%,
            // %state%, %rounds%, %rounds_format%, %map%) are the ones the render methods above
            // fill in.
            this.modeItem = new ContainerItemsConfiguration.NonDisplayBasicItemConfiguration("&aPlay %display_name%", Lists.newArrayList("&7%description%", "", " %kit%", "", "&e%arenas% &aavailable arena(s)!", "", "&6Left-Click: &eSelect mode.", "&6Right-Click: &ePreview kit."));
            this.externalSpectatorItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(8, 4), new ComplexMaterial(Material.GLASS_BOTTLE), 1, 0, false, "&aExternal Spectator", Lists.newArrayList("&7Click here to toggle where this game", "&7accepts external spectators who are", "&7not playing in the match or not.", "", "&fIs Enabled: &7%state%", "", "&6Left-Click: &eSwitch state."), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            this.roundsItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(8, 3), new ComplexMaterial(Material.PAPER), 1, 0, "", false, "&aRounds", Lists.newArrayList("&7Click here to define the rounds value", "&7used to decide the match winner.", "%rounds_format%", "", "&fRounds: &7%rounds%", "", "&6Left-Click: &eAdd 1.", "&6Right-Click: &eRemove 1."), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            this.mapItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(7, 4), new ComplexMaterial(Material.CHEST_MINECART), 1, 0, null, false, true, "&aMap", Lists.newArrayList("&7By clicking here you will be able", "&7to define which map you want to play.", "", "&fMap: &7%map%", "", "&6Left-Click: &eSelect map."), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            // Two materials, one per state; prepareCreateMatch picks between them with as(true)
            // and as(false).
            this.createMatchItem = new ContainerItemsConfiguration.ItemStateConfiguration(SlotCompound.fromRange(6, 6, 8, 6), new ComplexMaterial(Material.LIME_STAINED_GLASS_PANE), 0, false, new ComplexMaterial(Material.YELLOW_STAINED_GLASS_PANE), 0, false, "&aCreate Match", Lists.newArrayList("&7Click here to create a match", "&7with this settings.", "", "&6Left-Click: &eCreate match."), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
        }

        @Override
        public CreateMatchConfiguration clone() {
            return new CreateMatchConfiguration();
        }
    }
}
