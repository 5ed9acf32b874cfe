/*
 * Draws the team-fight screen for a party: two team panes with member heads, a spectators button,
 * a lock toggle, a start button and a back button. The team member sets and the spectator set come
 * from the party through the super constructor, so choices made here outlast the menu and are also
 * what the spectator list shows. Each render first reconciles new members and then draws both
 * sides from their configured slots. Clicks on heads, panes, the spectators button and the lock
 * are passed to the inherited handlers. Start is allowed only for the leader; it turns each
 * non-empty team into a group and opens match creation only when at least two groups remain.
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
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The "PARTY_TEAM_FIGHT" menu: two team panes with their members, a spectators button and a lock toggle.
 * Shared team picking mechanics live in {@link AbstractPartyTeamPickerMenu}.
 */
public class PartyTeamFightLayoutMenu extends AbstractPartyTeamPickerMenu<PartyTeamFightLayoutMenu.PartyTeamFightMenuConfiguration> {

    private static final int TEAM_ROW_OFFSET = 2; // first member row
    /**
     * In the default layout, 4 member rows times 3 columns give each side 12 slots, matching the
     * per-team maximum below.
     */
    private static final int GRID_ROWS = 4; // member rows available to each team
    private static final int MAX_MEMBERS_PER_TEAM = 12; // max participants (= UI slots) per team

    public PartyTeamFightLayoutMenu(
            PartyTeamFightMenuConfiguration configuration,
            PartyImpl party,
            PartyTeamGroup[] initialTeams,
            Consumer<ChallengeMatchProfile> onProfileCreate
    ) {
        // The party's own team-fight assignment and spectator collections are passed on, so any
        // change made through this menu is kept on the party rather than on the menu.
        super(configuration, party, party.getTeamFightAssignments(), party.getTeamFightSpectators(), initialTeams, onProfileCreate);
    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);
        context.setContainerTitle(Placeholders.setPlaceholders(getConfiguration().getSettings().getTitle(), context.getViewer()));
    }

    @Override
    protected int getMaxMembersPerTeam() {
        return MAX_MEMBERS_PER_TEAM;
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);
        // Reconciliation runs before any team set is read, so this render draws the assignment
        // after new members have been reconciled.
        reconcileNewMembers();

        ContainerView view = context.getContainerView();
        Player viewer = context.getViewer();
        boolean viewerIsLeader = party.isLeader(viewer);
        boolean locked = isLocked();
        // The selected player is looked up per container view; heads and lore use it to mark the
        // current selection.
        UUID selectedPlayer = getSelectedPlayer(view);

        // Team one and team two, each with its own pane and member area from the configuration.
        renderSide(context, view, viewerIsLeader, locked, selectedPlayer, 0, paneMaterial(0), getConfiguration().getTeamOnePane(), getConfiguration().getTeamOneMembers());
        // Team index 0 uses the team-one pane and member slots, and index 1 uses the team-two
        // ones, each with its own pane material.
        renderSide(context, view, viewerIsLeader, locked, selectedPlayer, 1, paneMaterial(1), getConfiguration().getTeamTwoPane(), getConfiguration().getTeamTwoMembers());

        // Spectators button.
        VirtualItem.from(getConfiguration().getSpectatorsMaterial())
                .withTooltipStyle(getConfiguration().getSpectatorsTooltipStyle())
                .withDisplayName(t("party.multiteam.spectators-title")[0])
                .withLore(buildSpectatorLore(viewerIsLeader, selectedPlayer, viewer))
                .withSlots(getConfiguration().getSpectatorsSlot())
                .whenClick(ctx -> {
                    // Right click opens the spectator list; any other click is handled by the eye click.
                    if (ctx.isRightClick()) {
                        // A right click opens the spectator list; other clicks fall through to the
                        // eye-click handler below.
                        openSpectatorsListMenu(ctx.getViewer());
                        return;
                    }
                    onSpectatorEyeClick(ctx.getViewer(), view);
                })
                .render(context);

        // Lock button; only the leader gets the toggle hint.
        List<String> lockLore = new ArrayList<>();
        lockLore.add("");
        // The lock description can span several lines, so every line is added here, while other
        // keys use only their first line.
        lockLore.addAll(Arrays.asList(t("party.multiteam.lock-description")));
        lockLore.add("");
        lockLore.add(t("party.multiteam.lock-status", "%status%",
                locked ? t("party.multiteam.lock-status-locked")[0] : t("party.multiteam.lock-status-unlocked")[0])[0]);
        if (viewerIsLeader) {
            lockLore.add("");
            lockLore.add(t("party.multiteam.lock-toggle")[0]);
        }
        VirtualItem.from(getConfiguration().getLockMaterial())
                .withTooltipStyle(getConfiguration().getLockTooltipStyle())
                .withDisplayName(t("party.multiteam.lock-title")[0])
                .withLore(lockLore)
                .withSlots(getConfiguration().getLockSlot())
                .whenClick(ctx -> onLockToggleClick(ctx.getViewer(), view))
                .render(context);

        // The start button checks leadership inside the click action, since every viewer can click
        // it.
        setItem(context, getConfiguration().getStartItem(), ctx -> {
            if (!party.isLeader(ctx.getViewer())) {
                // A non-leader gets the denied sound and an error message, and nothing else
                // happens.
                SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, ctx.getViewer());
                ctx.getViewer().sendMessage(t("party.multiteam.error-not-leader"));
                return;
            }

            // Build the final groups from the shared assignment, dropping any empty team.
            List<Group> finalTeams = new ArrayList<>();
            for (Set<UUID> members : teamMembers) {
                // Empty teams are dropped rather than sent to match creation as empty groups.
                if (!members.isEmpty()) {
                    // Each group copies the member set, so later changes to the assignment do not
                    // show through.
                    finalTeams.add(new PartyTeamGroup(party, members, true));
                }
            }

            // A match needs at least two non-empty teams. For example, with 3 players on team one
            // and none on team two, one group remains, so the click is refused.
            if (finalTeams.size() < 2) {
                SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, ctx.getViewer());
                ctx.getViewer().sendMessage(t("party.multiteam.error-need-two-teams"));
                return;
            }

            // Match creation receives the built groups and the same profile callback this menu was
            // given.
            CreateMatchLayoutMenu menu = new CreateMatchLayoutMenu(
                    MenuRegistry.getInstance().getConfiguration("create_match"),
                    finalTeams,
                    onProfileCreate
            );
            menu.open(ctx.getViewer());
        });

        // Back opens the party info menu registered in the menu registry.
        setItem(context, getConfiguration().getBackItem(), ctx ->
                MenuRegistry.getInstance().getMenu("party_info").open(ctx.getViewer()));
    }

    /**
     * Pane material for a team: taken from the configured team panes (the last one is reused
     * for higher indexes), falling back to the default pane material when none are configured.
     */
    private ComplexMaterial paneMaterial(int index) {
        List<ComplexMaterial> panes = getConfiguration().getTeamPanes();
        if (panes != null && !panes.isEmpty()) {
            // The index is clamped to the last configured pane. For example, with two panes, index
            // 3 gives min(3, 1) = 1, so the second pane is used.
            return panes.get(Math.min(index, panes.size() - 1));
        }
        // With no team panes configured, the material comes from the inherited getPaneMaterial for
        // that index.
        return new ComplexMaterial(getPaneMaterial(index));
    }

    /**
     * Renders one team's pane and member heads. {@code teamIndex} selects the team in
     * {@code teamMembers}; the pane material and slots come from the configuration.
     */
    private void renderSide(RenderViewContext context, ContainerView view, boolean viewerIsLeader,
                            boolean locked, UUID selectedPlayer, int teamIndex, ComplexMaterial paneMaterial,
                            SlotCompound paneSlot, SlotCompound memberSlots) {
        // The team index must be within the assignment list; index 0 and index 1 are the only ones
        // rendered here.
        Set<UUID> members = teamMembers.get(teamIndex);

        VirtualItem.from(paneMaterial)
                .withDisplayName(getTeamLabel(teamIndex) + " &7(" + members.size() + "/" + MAX_MEMBERS_PER_TEAM + ")")
                .withLore(buildPaneLore(viewerIsLeader, selectedPlayer, locked))
                .withSlots(paneSlot)
                .whenClick(ctx -> onTeamPaneClick(ctx.getViewer(), view, teamIndex))
                .render(context);

        int[] slots = memberSlots.asArray();
        int index = 0;
        for (UUID uuid : members) {
            // Members past the number of configured slots are not drawn; with the default 12
            // slots, a 13th member gets no head.
            if (index >= slots.length) break;

            Participant participant = party.getMembers().get(uuid);
            // A UUID missing from the party's member map is skipped without using a slot, so the
            // next member takes that slot.
            if (participant == null) continue;

            boolean selected = uuid.equals(selectedPlayer);
            // The raw slot is converted to column and row, because the head item is placed by
            // column and row.
            int[] xy = InventoryUtil.getXYPosition(slots[index]);
            int row = xy[1];
            int col = xy[0];

            VirtualItem.from(Skulls.getPlayerHead(Bukkit.getOfflinePlayer(uuid)))
                    .withDisplayName((selected ? "&a" : "&7") + participant.getName())
                    .withLore(buildHeadLore(uuid, participant, viewerIsLeader, selected))
                    .withSlot(col, row)
                    .withGlow(selected)
                    .whenClick(ctx -> selectPlayer(ctx.getViewer(), view, uuid))
                    .render(context);

            index++;
        }
    }

    @Override
    protected void openSpectatorsListMenu(Player viewer) {
        // This menu is passed in as the parent, so the list's back button returns here and its
        // moves go through this menu's assignment logic.
        PartySpectatorsListMenu menu = new PartySpectatorsListMenu(
                MenuRegistry.getInstance().getConfiguration("party_multiteam_spectators"),
                party, teamMembers, spectators, MAX_MEMBERS_PER_TEAM, this
        );
        menu.open(viewer);
    }

    @Getter
    public static class PartyTeamFightMenuConfiguration extends ContainerConfiguration {

        @ConfigField(path = "spectators-slot")
        private SlotCompound spectatorsSlot;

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

        @ConfigField(path = "team-panes")
        private List<ComplexMaterial> teamPanes;

        @ConfigField(path = "team-one.pane")
        private SlotCompound teamOnePane;

        @ConfigField(path = "team-one.members")
        private SlotCompound teamOneMembers;

        @ConfigField(path = "team-two.pane")
        private SlotCompound teamTwoPane;

        @ConfigField(path = "team-two.members")
        private SlotCompound teamTwoMembers;

        @ConfigField(path = "start")
        private ContainerItemsConfiguration.ItemConfiguration startItem;

        @ConfigField(path = "back")
        private ContainerItemsConfiguration.ItemConfiguration backItem;

        public PartyTeamFightMenuConfiguration() {
            settings.setType("PARTY_TEAM_FIGHT");
            settings.setTitle("Party - Team Fight");
            settings.setRows(6);
            settings.setRefreshEnabled(false);
            settings.setRefreshRate(20);

            // The first pane material goes to team index 0 and the second to index 1, as
            // paneMaterial picks them by index.
            this.teamPanes = Lists.newArrayList(
                    new ComplexMaterial(Material.RED_STAINED_GLASS_PANE),
                    new ComplexMaterial(Material.BLUE_STAINED_GLASS_PANE)
            );

            // Bottom row: spectators button on the left, lock toggle on the right.
            this.spectatorsSlot = new SlotCompound(InventoryUtil.getPositionRaw(1, 6));
            // The lock toggle takes column 9 of row 6, and the spectators button takes column 1 of
            // the same row.
            this.lockSlot = new SlotCompound(InventoryUtil.getPositionRaw(9, 6));
            this.spectatorsMaterial = new ComplexMaterial(Material.ENDER_EYE);
            this.spectatorsTooltipStyle = "";
            this.lockMaterial = new ComplexMaterial(Material.REDSTONE);
            this.lockTooltipStyle = "";

            // Team one on the right, team two on the left: 3 pane cells in the top row
            // and 3 member columns over the member rows per side.
            this.teamOnePane = new SlotCompound(new int[]{5, 6, 7});
            this.teamTwoPane = new SlotCompound(new int[]{1, 2, 3});
            List<Integer> one = new ArrayList<>();
            List<Integer> two = new ArrayList<>();
            // The member rows run from row 2 to row 5, that is 4 rows. Each row adds columns 6 to
            // 8 to team one and columns 2 to 4 to team two, giving 12 slots per team.
            for (int row = TEAM_ROW_OFFSET; row < TEAM_ROW_OFFSET + GRID_ROWS; row++) {
                for (int col = 6; col <= 8; col++) {
                    one.add(InventoryUtil.getPositionRaw(col, row));
                }
                for (int col = 2; col <= 4; col++) {
                    two.add(InventoryUtil.getPositionRaw(col, row));
                }
            }
            this.teamOneMembers = new SlotCompound(one);
            this.teamTwoMembers = new SlotCompound(two);

            this.items.clear();
            List<Integer> fillerSlots = new ArrayList<>();
            // Top and bottom rows.
            for (int x = 1; x <= 9; x++) {
                fillerSlots.add(InventoryUtil.getPositionRaw(x, 1));
                fillerSlots.add(InventoryUtil.getPositionRaw(x, 6));
            }
            // Columns 1, 5 and 9 of the member rows, around and between the two teams.
            for (int row = TEAM_ROW_OFFSET; row < TEAM_ROW_OFFSET + GRID_ROWS; row++) {
                fillerSlots.add(InventoryUtil.getPositionRaw(1, row));
                fillerSlots.add(InventoryUtil.getPositionRaw(5, row));
                fillerSlots.add(InventoryUtil.getPositionRaw(9, row));
            }
            this.items.put("filler", new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(fillerSlots),
                    new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE),
                    1, 0, "", false, "&a", Lists.newArrayList(), Lists.newArrayList()
            ));

            // The start sword sits at column 5 of row 1, between the two team panes.
            this.startItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(5, 1), new ComplexMaterial(Material.IRON_SWORD), 1, 0, "", false, "&aStart Match",
                    Lists.newArrayList("&7Click here to pick a mode and", "&7arena for this team fight.", "", "&6Left-Click: &eContinue."),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            // The back arrow sits at column 5 of row 6, between the spectators button and the lock
            // toggle.
            this.backItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(5, 6), new ComplexMaterial(Material.ARROW), 1, 0, "", false, "&cBack",
                    Lists.newArrayList("&7Return to the party menu.", "", "&6Left-Click: &eBack."),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
        }

        @Override
        public PartyTeamFightMenuConfiguration clone() {
            return new PartyTeamFightMenuConfiguration();
        }
    }
}
