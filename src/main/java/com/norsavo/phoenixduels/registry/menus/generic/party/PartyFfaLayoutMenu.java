/*
 * Builds the party free-for-all setup screen. The constructor hands the base picker the party's
 * stored FFA roster and spectator sets plus one team group made of the current members. Each
 * render first pulls new members into the roster, then draws up to 28 member heads in a 7-by-4
 * grid along with the spectator eye, Start and Back. Clicking a head selects that player; the eye
 * either moves players through the base class or opens the spectators list, which is given the
 * same teamMembers and spectators objects. Start requires the leader and at least two roster
 * players, then opens the create-match menu with a team built from the roster set.
 */
package com.norsavo.phoenixduels.registry.menus.generic.party;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.internal.groups.PartyTeamGroup;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.registry.SoundRegistry;
import com.norsavo.phoenixduels.registry.menus.generic.duel.CreateMatchLayoutMenu;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.Skulls;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Free-for-all layout menu for a party. All partymates start in a single
 * roster team. The leader can move selected players to the spectators list,
 * then Start (which hands off to the create-match menu). Back returns to the
 * party menu.
 */
public class PartyFfaLayoutMenu extends AbstractPartyTeamPickerMenu<PartyFfaLayoutMenu.PartyFfaMenuConfiguration> {

    /** Team index used for the FFA roster (only one team in this menu). */
    private static final int ROSTER_INDEX = 0;

    /**
     * Default first row (1-indexed) where the roster grid is rendered. Row 1
     * holds the top filler, so players start on row 2.
     */
    private static final int ROSTER_ROW_OFFSET = 2;

    /** Number of grid rows reserved for the player-holoid roster. */
    private static final int ROSTER_ROWS = 4;

    /**
     * Player-holoid columns — the inner 7 cols between the left and right
     * filler columns.
     */
    private static final int[] ROSTER_COLS = {2, 3, 4, 5, 6, 7, 8};

    /** Maximum number of players that can be placed in the FFA roster. */
    private static final int MAX_ROSTER_SIZE = ROSTER_ROWS * ROSTER_COLS.length;

    /**
     * The group array holds exactly one element, matching ROSTER_INDEX 0, and its members are the
     * party's member keys at the moment the menu is constructed.
     */
    public PartyFfaLayoutMenu(PartyFfaMenuConfiguration configuration, PartyImpl party,
            Consumer<ChallengeMatchProfile> onProfileCreate) {
        super(configuration, party,
                party.getFfaRoster(),
                party.getFfaSpectators(),
                new PartyTeamGroup[] {new PartyTeamGroup(party, party.getMembers().keySet(), true)},
                onProfileCreate);
    }

    @Override
    public void onOpen(OpenViewContext context) {
        // The title is set after the base open logic, with placeholders resolved against the
        // viewer who is opening the menu.
        super.onOpen(context);
        String title = com.norsavo.phoenixduels.internal.Placeholders
                .setPlaceholders(getConfiguration().getSettings().getTitle(), context.getViewer());
        context.setContainerTitle(title);
    }

    @Override
    protected int getMaxMembersPerTeam() {
        // Four rows times seven columns gives 28. The render loop and the spectators list menu use
        // this same cap.
        return MAX_ROSTER_SIZE;
    }

    @Override
    String getTeamLabel(int teamIndex) {
        // There is only one team, so teamIndex is ignored and the first line of the translated
        // roster label is returned.
        return t("party.multiteam.ffa-roster-label")[0];
    }

    @Override
    protected void reconcileNewMembers() {
        // This is the roster set itself, so the additions below change the roster that later
        // renders and Start read.
        Set<java.util.UUID> rosterView = teamMembers.get(ROSTER_INDEX);
        // known is a fresh copy, so adding the roster to it leaves spectators unchanged. A member
        // already in either list is skipped, and nothing is ever removed here.
        Set<java.util.UUID> known = new java.util.LinkedHashSet<>(spectators);
        known.addAll(rosterView);
        for (java.util.UUID uuid : party.getMembers().keySet()) {
            if (!known.contains(uuid)) {
                rosterView.add(uuid);
            }
        }
    }

    /** Returns the effective roster row offset, falling back to the default. */
    private int rosterRowOffset() {
        int configured = getConfiguration().getRosterRowOffset();
        // Zero or negative configured values fall back to the default. For example, a config left
        // at 0 yields row 2.
        return configured <= 0 ? ROSTER_ROW_OFFSET : configured;
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);
        // This runs on every render, so members who joined after construction get a head before
        // the grid is drawn.
        reconcileNewMembers();

        ContainerView view = context.getContainerView();
        Player viewer = context.getViewer();
        boolean isLeader = party.isLeader(viewer);
        java.util.UUID selected = getSelectedPlayer(view);

        // Player-holoid roster.
        Set<java.util.UUID> rosterSet = teamMembers.get(ROSTER_INDEX);
        // i counts only heads actually drawn and advances after rendering. A roster id missing
        // from the member map is skipped by continue without leaving a gap.
        int i = 0;
        for (java.util.UUID uuid : rosterSet) {
            // Roster entries beyond the 28th are not drawn.
            if (i >= MAX_ROSTER_SIZE) break;
            Participant p = party.getMembers().get(uuid);
            if (p == null) continue;
            // Worked example: the tenth drawn head has i = 9, giving column ROSTER_COLS[9 % 7] = 4
            // and row offset + 9 / 7, which is 2 + 1 = 3 with the default offset.
            int col = ROSTER_COLS[i % ROSTER_COLS.length];
            int row = rosterRowOffset() + (i / ROSTER_COLS.length);
            boolean isSelected = uuid.equals(selected);
            // The same isSelected flag drives the green name and the glow. Unselected players show
            // in gray.
            String nameColor = isSelected ? "&a" : "&7";
            OfflinePlayer offline = org.bukkit.Bukkit.getOfflinePlayer(uuid);

            // Clicking a head passes its uuid and this view to selectPlayer. The next render reads
            // the selection back through getSelectedPlayer.
            VirtualItem.from(Skulls.getPlayerHead(offline))
                    .withDisplayName(nameColor + p.getName())
                    .withLore(buildHeadLore(uuid, p, isLeader, isSelected))
                    .withSlot(col, row)
                    .withGlow(isSelected)
                    .whenClick(c -> selectPlayer(c.getViewer(), view, uuid))
                    .render(context);
            i++;
        }

        // Spectator eye button.
        VirtualItem.from(getConfiguration().getSpectatorsMaterial())
                .withTooltipStyle(getConfiguration().getSpectatorsTooltipStyle())
                .withDisplayName(t("party.multiteam.spectators-title")[0])
                .withLore(buildSpectatorLore(isLeader, selected, viewer))
                .withSlots(getConfiguration().getSpectatorsSlot())
                .whenClick(c -> {
                    // A right click opens the spectators list. Any other click is handed to
                    // onSpectatorEyeClick with the current view.
                    if (c.isRightClick()) {
                        openSpectatorsListMenu(c.getViewer());
                    } else {
                        onSpectatorEyeClick(c.getViewer(), view);
                    }
                }).render(context);

        // Start button.
        this.setItem(context, getConfiguration().getStartItem(), c -> {
            // Leadership is checked against the clicking viewer at click time, not taken from the
            // isLeader value computed during render.
            if (!party.isLeader(c.getViewer())) {
                SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, c.getViewer());
                c.getViewer().sendMessage(t("party.multiteam.error-not-leader"));
                return;
            }
            // The roster is read again at click time, so players moved after the last render are
            // counted.
            Set<java.util.UUID> rosterSetV = teamMembers.get(ROSTER_INDEX);
            // A free-for-all needs at least two roster players. Zero or one is refused with a
            // denied sound and a message.
            if (rosterSetV.size() < 2) {
                SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, c.getViewer());
                c.getViewer().sendMessage(t("party.multiteam.error-need-two-players"));
                return;
            }
            CreateMatchLayoutMenu.CreateMatchConfiguration menuConfig =
                    (CreateMatchLayoutMenu.CreateMatchConfiguration)
                            com.norsavo.phoenixduels.registry.MenuRegistry.getInstance().getConfiguration("create_match"); //FIXME: Hardcoded menu ID
            // Only the roster set becomes the single team passed on, so players moved to
            // spectators are left out of the match team.
            CreateMatchLayoutMenu nextMenu = new CreateMatchLayoutMenu(menuConfig,
                    new PartyTeamGroup(party, rosterSetV, true),
                    true, onProfileCreate);
            nextMenu.open(c.getViewer());
        });

        // Back button.
        this.setItem(context, getConfiguration().getBackItem(), c -> {
            // Back opens the menu registered as party_info for the clicking viewer.
            com.norsavo.phoenixduels.registry.MenuRegistry.getInstance()
                    .getMenu("party_info").open(c.getViewer()); //FIXME: Hardcoded menu ID
        });
    }

    @Override
    protected void openSpectatorsListMenu(Player viewer) {
        PartySpectatorsListMenu.PartySpectatorsListMenuConfiguration config =
                (PartySpectatorsListMenu.PartySpectatorsListMenuConfiguration)
                        com.norsavo.phoenixduels.registry.MenuRegistry.getInstance()
                                .getConfiguration("party_multiteam_spectators"); //FIXME: Hardcoded menu ID
        // The spectators menu receives the shared team and spectator sets, the 28-player cap and
        // this menu instance.
        new PartySpectatorsListMenu(config, party, teamMembers, spectators, MAX_ROSTER_SIZE, this).open(viewer);
    }

    // ---------------------------------------------------------------------
    // Configuration
    // ---------------------------------------------------------------------

    @Getter
    public static class PartyFfaMenuConfiguration extends ContainerConfiguration {

        /**
         * This is the 1-indexed first grid row. Values of 0 or less are replaced by 2 in
         * rosterRowOffset().
         */
        @ConfigField(path = "roster-row-offset")
        private int rosterRowOffset;

        @ConfigField(path = "spectators-slot")
        private SlotCompound spectatorsSlot;

        @ConfigField(path = "spectators-item.material")
        private ComplexMaterial spectatorsMaterial;

        @ConfigField(path = "spectators-item.tooltip-style")
        private String spectatorsTooltipStyle;

        @ConfigField(path = "start")
        private ContainerItemsConfiguration.ItemConfiguration startItem;

        @ConfigField(path = "back")
        private ContainerItemsConfiguration.ItemConfiguration backItem;

        public PartyFfaMenuConfiguration() {
            this.settings.setType("PARTY_FFA");
            this.settings.setTitle("Party - Free For All");
            this.settings.setRows(6);
            this.settings.setRefreshEnabled(false);
            this.settings.setRefreshRate(20);

            this.rosterRowOffset = ROSTER_ROW_OFFSET;
            // By default the eye goes at column 7 of the bottom row.
            this.spectatorsSlot = new SlotCompound(InventoryUtil.getPositionRaw(7, 6));
            this.spectatorsMaterial = new ComplexMaterial(Material.ENDER_EYE);
            this.spectatorsTooltipStyle = "";

            // Inherited items are removed so the generic item map holds only the filler below.
            // Start and Back live in their own fields and are drawn explicitly in onRender.
            this.items.clear();

            // Border filler — frames the inventory on all four sides, leaving
            // the interior free for the player grid.
            List<Integer> fillerSlots = new ArrayList<>();
            // Top and bottom rows (y = 1 and y = 6).
            for (int x = 1; x <= 9; x++) {
                fillerSlots.add(InventoryUtil.getPositionRaw(x, 1));
                fillerSlots.add(InventoryUtil.getPositionRaw(x, 6));
            }
            // Left and right columns (x = 1 and x = 9), rows 2-5. Interior
            // (x = 2-8) stays empty for the player-holoid grid.
            for (int y = 2; y < 6; y++) {
                // Rows 2 to 5 only, because the corners came from the loop above. Together the
                // loops add 9 × 2 + 4 × 2 = 26 filler slots.
                fillerSlots.add(InventoryUtil.getPositionRaw(1, y));
                fillerSlots.add(InventoryUtil.getPositionRaw(9, y));
            }
            this.items.put("filler", new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(fillerSlots),
                    new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE),
                    1, 0, "", false, "&a",
                    Lists.newArrayList(),
                    Lists.newArrayList())
            );

            // Start and Back carry only a click-sound action here. Their permission checks and
            // navigation come from the handlers set in onRender.
            this.startItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(5, 1),
                    new ComplexMaterial(Material.IRON_SWORD),
                    1, 0, "", false, "&aStart Match",
                    Lists.newArrayList("&7Click here to pick a mode and", "&7arena for this free-for-all.", "",
                            "&6Left-Click: &eContinue."),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));

            this.backItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(5, 6),
                    new ComplexMaterial(Material.ARROW),
                    1, 0, "", false, "&cBack",
                    Lists.newArrayList("&7Return to the party menu.", "", "&6Left-Click: &eBack."),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
        }

        @Override
        public PartyFfaMenuConfiguration clone() {
            return new PartyFfaMenuConfiguration();
        }
    }
}
