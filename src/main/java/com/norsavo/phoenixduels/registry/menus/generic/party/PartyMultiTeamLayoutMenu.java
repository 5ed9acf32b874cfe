/*
 * Lets a party's leader sort members into teams and spectators before a multi-team match, then
 * continue to match creation. The parent AbstractPartyTeamPickerMenu receives the party's stored
 * multi-team assignments and spectators. It owns the teamMembers and spectators fields and handles
 * selection, moving and locking. This class renders the grid and wires clicks to those parent
 * handlers. Each render reconciles members first, then draws one row per team: a coloured pane,
 * member heads and a trailing filler, followed by the spectators eye, the lock icon and the start
 * and back items. Configured numbers of zero or below fall back to built-in defaults.
 */
package com.norsavo.phoenixduels.registry.menus.generic.party;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.internal.groups.Group;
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
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.SoundRegistry;
import com.norsavo.phoenixduels.registry.menus.generic.duel.CreateMatchLayoutMenu;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.Skulls;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Team builder for a multi-team party fight. Each team has its own row with a
 * coloured pane, the heads of its members and a trailing filler; a spectators
 * item and a lock toggle sit in the right column.
 *
 * <p>Left-click a member head to select it, then click a team pane or the
 * spectators item to move the selected player. Right-clicking the spectators
 * item opens the spectators list.</p>
 */
public class PartyMultiTeamLayoutMenu extends AbstractPartyTeamPickerMenu<PartyMultiTeamLayoutMenu.PartyMultiTeamMenuConfiguration> {

    private static final int MAX_TEAMS = 4; // 9x6 container → up to 4 team rows (rows 2..5)
    private static final int TEAM_ROW_OFFSET = 2;
    private static final int MAX_MEMBERS_PER_TEAM = 6; // columns 2..7 in the body

    public PartyMultiTeamLayoutMenu(PartyMultiTeamMenuConfiguration configuration,
                                     PartyImpl party,
                                     PartyTeamGroup[] initialTeams,
                                     Consumer<ChallengeMatchProfile> onProfileCreate) {
        // party is dereferenced here for its stored assignments and spectators, so it must not be
        // null; they are handed to the parent together with initialTeams.
        super(configuration, party, party.getMultiTeamAssignments(), party.getMultiTeamSpectators(),
                initialTeams, onProfileCreate);
    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);
        context.setContainerTitle(Placeholders.setPlaceholders(getConfiguration().getSettings().getTitle(), context.getViewer()));
    }

    @Override
    protected int getMaxMembersPerTeam() {
        // Zero or a negative value means unset and gives MAX_MEMBERS_PER_TEAM, 6. A configured 3
        // limits each row to three heads and shows "/3" in the pane label.
        int configured = getConfiguration().getMaxMembersPerTeam();
        return configured <= 0 ? MAX_MEMBERS_PER_TEAM : configured;
    }

    private int teamPaneColumn() {
        int configured = getConfiguration().getTeamPaneColumn();
        // Columns count from 1, so zero or below falls back to column 1.
        return configured <= 0 ? 1 : configured;
    }

    private int teamRowOffset() {
        int configured = getConfiguration().getTeamRowOffset();
        // With the fallback offset 2, team 0 sits on row 2 and team 3 on row 5.
        return configured <= 0 ? TEAM_ROW_OFFSET : configured;
    }

    private ComplexMaterial paneMaterial(int index) {
        java.util.List<ComplexMaterial> panes = getConfiguration().getTeamPanes();
        if (panes != null && !panes.isEmpty()) {
            // Indexes past the end reuse the last entry. With two configured panes, teams 2 and 3
            // both get the second pane.
            return panes.get(Math.min(index, panes.size() - 1));
        }
        // Without configured panes, the parent's getPaneMaterial picks one for the team index.
        return new ComplexMaterial(getPaneMaterial(index));
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);
        // Called after the parent's render and before any row is drawn, so the team sets read
        // below already include its changes.
        reconcileNewMembers();

        ContainerView view = context.getContainerView();
        Player viewer = context.getViewer();
        boolean viewerIsLeader = party.isLeader(viewer);
        boolean locked = isLocked();
        // Read once per render; it drives head glow, name colour and the lore of panes, heads and
        // the spectators item.
        UUID selectedPlayer = getSelectedPlayer(view);

        // Per-team panes + filler at the trailing column
        for (int i = 0; i < teamMembers.size(); i++) {
            // Team i goes on row i plus the offset, and the number of rows follows
            // teamMembers.size().
            int row = i + teamRowOffset();
            // The click lambda needs an effectively final copy of the loop index.
            final int teamIndex = i;
            Set<UUID> members = teamMembers.get(i);

            // The label shows size against limit, for example "(2/6)" for two members with the
            // default limit.
            VirtualItem.from(paneMaterial(i))
                    .withDisplayName(getTeamLabel(i) + " &7(" + members.size() + "/" + getMaxMembersPerTeam() + ")")
                    .withLore(buildPaneLore(viewerIsLeader, selectedPlayer, locked))
                    .withSlot(teamPaneColumn(), row)
                    .whenClick(ctx -> onTeamPaneClick(ctx.getViewer(), view, teamIndex))
                    .render(context);

            // Placed one column past the last head slot; with defaults that is 1 + 6 + 1 = column
            // 8.
            VirtualItem.from(getConfiguration().getTeamFiller())
                    .withDisplayName("&a")
                    .withSlot(teamPaneColumn() + getMaxMembersPerTeam() + 1, row)
                    .render(context);

            // Heads fill the columns right of the pane, columns 2 to 7 with defaults.
            int col = teamPaneColumn() + 1;
            for (UUID uuid : members) {
                // Members beyond the slot limit still count in the pane label but get no head.
                if (col > teamPaneColumn() + getMaxMembersPerTeam()) break;
                Participant participant = party.getMembers().get(uuid);
                // A UUID missing from the party's member map is skipped without using up a column.
                if (participant == null) continue;

                // The selected head gets a green name and a glow; the others show grey names.
                boolean selected = uuid.equals(selectedPlayer);
                VirtualItem.from(Skulls.getPlayerHead(Bukkit.getOfflinePlayer(uuid)))
                        .withDisplayName((selected ? "&a" : "&7") + participant.getName())
                        .withLore(buildHeadLore(uuid, participant, viewerIsLeader, selected))
                        .withSlot(col, row)
                        .withGlow(selected)
                        .whenClick(ctx -> selectPlayer(ctx.getViewer(), view, uuid))
                        .render(context);
                col++;
            }
        }

        // Spectator group eye
        VirtualItem.from(getConfiguration().getSpectatorsMaterial())
                .withTooltipStyle(getConfiguration().getSpectatorsTooltipStyle())
                .withDisplayName(t("party.multiteam.spectators-title")[0])
                .withLore(buildSpectatorLore(viewerIsLeader, selectedPlayer, viewer))
                .withSlots(getConfiguration().getSpectatorsSlot())
                .whenClick(ctx -> {
                    // A right click only opens the spectators list; any other click is passed to
                    // onSpectatorEyeClick, which handles moving the selection.
                    if (ctx.isRightClick()) {
                        openSpectatorsListMenu(ctx.getViewer());
                        return;
                    }
                    onSpectatorEyeClick(ctx.getViewer(), view);
                })
                .render(context);

        // Lock-status icon; clicking it toggles the lock
        java.util.List<String> lockLore = new java.util.ArrayList<>();
        // The lore is a blank line, the description lines, a blank, the status line and, for
        // leaders only, a blank and the toggle hint.
        lockLore.add("");
        lockLore.addAll(java.util.Arrays.asList(t("party.multiteam.lock-description")));
        lockLore.add("");
        // t returns message lines; [0] takes the first, and the "%status%" pair fills in the
        // locked or unlocked word.
        lockLore.add(t("party.multiteam.lock-status",
                "%status%", locked
                        ? t("party.multiteam.lock-status-locked")[0]
                        : t("party.multiteam.lock-status-unlocked")[0])[0]);
        if (viewerIsLeader) {
            lockLore.add("");
            lockLore.add(t("party.multiteam.lock-toggle")[0]);
        }
        // Every viewer's click goes to onLockToggleClick; only the hint in the lore depends on
        // being leader.
        VirtualItem.from(getConfiguration().getLockMaterial())
                .withTooltipStyle(getConfiguration().getLockTooltipStyle())
                .withDisplayName(t("party.multiteam.lock-title")[0])
                .withLore(lockLore)
                .withSlots(getConfiguration().getLockSlot())
                .whenClick(ctx -> onLockToggleClick(ctx.getViewer(), view))
                .render(context);

        // Action items: start + back
        setItem(context, getConfiguration().getStartItem(), (ctx) -> {
            // Non-leaders get a denied sound and an error message, and nothing else happens.
            if (!party.isLeader(ctx.getViewer())) {
                SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, ctx.getViewer());
                ctx.getViewer().sendMessage(t("party.multiteam.error-not-leader"));
                return;
            }
            // Only non-empty teams take part; at least two are required
            java.util.List<Group> finalTeams = new java.util.ArrayList<>();
            // Empty teams are dropped. Sizes 3, 0, 2, 0 build two groups and may proceed.
            for (Set<UUID> members : teamMembers) {
                if (!members.isEmpty()) {
                    finalTeams.add(new PartyTeamGroup(party, members, true));
                }
            }
            // Everyone on one team leaves a single group, so the start is refused.
            if (finalTeams.size() < 2) {
                SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, ctx.getViewer());
                ctx.getViewer().sendMessage(t("party.multiteam.error-need-two-teams"));
                return;
            }
            // A new match menu is built on each click from the "create_match" configuration. The
            // cast fails if that entry holds a different configuration type. onProfileCreate is
            // passed on, so the callback given to this menu reaches match setup.
            CreateMatchLayoutMenu menu = new CreateMatchLayoutMenu(
                    (CreateMatchLayoutMenu.CreateMatchConfiguration)
                            com.norsavo.phoenixduels.registry.MenuRegistry.getInstance()
                                    .getConfiguration("create_match"),
                    finalTeams, onProfileCreate);
            menu.open(ctx.getViewer());
        });

        setItem(context, getConfiguration().getBackItem(), (ctx) -> {
            com.norsavo.phoenixduels.registry.MenuRegistry.getInstance()
                    .getMenu("party_info").open(ctx.getViewer());
        });
    }

    @Override
    protected void openSpectatorsListMenu(Player viewer) {
        // The list menu gets these same teamMembers and spectators collection references, the
        // member limit and this menu.
        PartySpectatorsListMenu menu = new PartySpectatorsListMenu(
                (PartySpectatorsListMenu.PartySpectatorsListMenuConfiguration)
                        MenuRegistry.getInstance().getConfiguration("party_multiteam_spectators"),
                party, teamMembers, spectators, getMaxMembersPerTeam(), this);
        menu.open(viewer);
    }

    /**
     * Field values of zero or below are replaced by defaults in the menu's accessor methods, not
     * here.
     */
    @Getter
    public static class PartyMultiTeamMenuConfiguration extends ContainerConfiguration {
        @ConfigField(path = "max-members-per-team")
        private int maxMembersPerTeam;

        @ConfigField(path = "team-pane-column")
        private int teamPaneColumn;

        @ConfigField(path = "team-row-offset")
        private int teamRowOffset;

        /** Per-team pane materials. When empty, a default pane for the team index is used. */
        @ConfigField(path = "team-panes")
        private List<ComplexMaterial> teamPanes;

        @ConfigField(path = "team-filler")
        private ComplexMaterial teamFiller;

        @ConfigField(path = "spectators-slot")
        private SlotCompound spectatorsSlot;

        /** Slot of the lock-status icon, which also toggles the lock. */
        @ConfigField(path = "lock-slot")
        private SlotCompound lockSlot;

        @ConfigField(path = "spectators-item.material")
        private ComplexMaterial spectatorsMaterial;

        @ConfigField(path = "spectators-item.tooltip-style")
        private String spectatorsTooltipStyle;

        @ConfigField(path = "lock-item.material")
        private ComplexMaterial lockMaterial;

        @ConfigField(path = "lock-item.tooltip-style")
        private String lockTooltipStyle;

        @ConfigField(path = "start")
        private ContainerItemsConfiguration.ItemConfiguration startItem;

        @ConfigField(path = "back")
        private ContainerItemsConfiguration.ItemConfiguration backItem;

        public PartyMultiTeamMenuConfiguration() {
            this.settings.setType("PARTY_MULTI_TEAM");
            this.settings.setTitle("Party - Multi Team Fight");
            this.settings.setRows(6);
            this.settings.setRefreshEnabled(false);
            this.settings.setRefreshRate(20);

            this.teamPanes = Lists.newArrayList(
                    new ComplexMaterial(Material.RED_STAINED_GLASS_PANE),
                    new ComplexMaterial(Material.BLUE_STAINED_GLASS_PANE),
                    new ComplexMaterial(Material.GREEN_STAINED_GLASS_PANE),
                    new ComplexMaterial(Material.YELLOW_STAINED_GLASS_PANE)
            );
            this.maxMembersPerTeam = MAX_MEMBERS_PER_TEAM;
            this.teamPaneColumn = 1;
            this.teamRowOffset = TEAM_ROW_OFFSET;
            this.teamFiller = new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE);

            // Spectators at (9,4) and lock at (9,6) in the right column, alongside start at (9,3).
            this.spectatorsSlot = new SlotCompound(InventoryUtil.getPositionRaw(9, 4));
            this.lockSlot = new SlotCompound(InventoryUtil.getPositionRaw(9, 6));
            this.spectatorsMaterial = new ComplexMaterial(Material.ENDER_EYE);
            this.spectatorsTooltipStyle = "";
            this.lockMaterial = new ComplexMaterial(Material.REDSTONE);
            this.lockTooltipStyle = "";

            // Clears the parent's default entries, so the ring built below is the only configured
            // item.
            this.items.clear();

            // Rows 1 and 6 are filled across all nine columns and columns 1 and 9 on rows 2 to 5,
            // giving 18 + 8 = 26 slots. This ring shares slots with the default team panes in
            // column 1 and with the start, spectators, lock and back items.
            List<Integer> fillerSlots = new ArrayList<>();
            for (int x = 1; x <= 9; x++) {
                fillerSlots.add(InventoryUtil.getPositionRaw(x, 1));
                fillerSlots.add(InventoryUtil.getPositionRaw(x, 6));
            }
            for (int row = 2; row < 6; row++) {
                fillerSlots.add(InventoryUtil.getPositionRaw(1, row));
                fillerSlots.add(InventoryUtil.getPositionRaw(9, row));
            }
            this.items.put("filler", new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(fillerSlots),
                    new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE),
                    1, 0, "", false, "&a",
                    Lists.newArrayList(), Lists.newArrayList()
            ));

            // The action list only plays a click sound; the leader and two-team checks and opening
            // the match menu happen in onRender.
            this.startItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(9, 3),
                    new ComplexMaterial(Material.IRON_SWORD),
                    1, 0, "", false, "&aStart Match",
                    Lists.newArrayList(
                            "&7Click here to pick a mode and",
                            "&7arena for this multi-team fight.",
                            "",
                            "&6Left-Click: &eContinue."
                    ),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
            );

            // Bottom-centre slot (5,6); the click handler in onRender opens party_info.
            this.backItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(5, 6),
                    new ComplexMaterial(Material.ARROW),
                    1, 0, "", false, "&cBack",
                    Lists.newArrayList(
                            "&7Return to the party menu.",
                            "",
                            "&6Left-Click: &eBack."
                    ),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
            );
        }

        /**
         * Builds a new instance with the constructor defaults, not a copy of this object's current
         * values.
         */
        @Override
        public PartyMultiTeamMenuConfiguration clone() {
            return new PartyMultiTeamMenuConfiguration();
        }
    }
}
