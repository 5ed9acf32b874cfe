/*
 * Lets the participants of a challenge bet items from their own inventories before the match,
 * shown as two paginated lists: the viewer's team and the opposing team. A click on a non-empty
 * slot in the player's own inventory puts the player in playersHoldingItemOnCursor. That turns the
 * viewer's team list into one drop target, and a click on it adds a PlayerBet to the shared
 * BettingSession. Adding or removing a bet clears readiness for that player and the opposing side
 * and stops any countdown. When every participant is ready, a repeating task counts down and
 * starts the match. Closing the menu before betting is over cancels the bet.
 */
package com.norsavo.phoenixduels.registry.menus.duels;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.enums.GameTeam;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.configurations.menus.ItemsBettingMenuConfiguration;
import com.norsavo.phoenixduels.facades.BetsFacade;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.handler.LostItemsHandler;
import com.norsavo.phoenixduels.handler.betting.BettingSession;
import com.norsavo.phoenixduels.handler.betting.PlayerBet;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.itemstack.ItemStackLore;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.PaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.registry.SoundRegistry;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Menu that lets the players of a challenge bet their items before the match.
 */
public class ItemsBettingMenu extends GenericConfigurableLayout<ItemsBettingMenuConfiguration> {

	/**
	 * Sides are relative to the viewer: HOUSE resolves to the viewer's own team and OPPONENT to
	 * the other team, so the same component shows different bets to each player.
	 */
	public enum TeamSide {
		HOUSE,
		OPPONENT;
	}

	/**
	 * One paginated list of bets for one side; onPrepareItems records the side's total bet count,
	 * which countMaxItems later reports for paging.
	 */
	public class TeamComponent extends PaginatedList<PlayerBet> {

		private final TeamSide side;
		/**
		 * Total bets on this side as of the last onPrepareItems call; stays 0 until the list has
		 * been prepared once.
		 */
		private int cachedMaxItems;

		public TeamComponent(SlotCompound slots, @NonNull PagingData paging, TeamSide side) {
			super(slots, paging);
			this.side = side;
		}

		@Override
		public List<PlayerBet> onPrepareItems(RenderViewContext context, int startIndex, int endIndex) {
			UUID uniqueId = getContainerView().getViewer().getUniqueId();
			GameTeam team = profile.getParticipantSide(uniqueId);
			// The team is resolved from the viewer on every render, so opposite() gives the other
			// team for the OPPONENT side.
			List<PlayerBet> unfiltered = bettingSession.getBettings(side == TeamSide.HOUSE ? team : team.opposite());

			// Clamps the page window to the list: with 3 bets and a requested window of 4 to 8,
			// end becomes 3 and start becomes 3, so subList returns an empty page instead of
			// throwing.
			endIndex = Math.min(unfiltered.size(), endIndex);
			startIndex = Math.max(0, Math.min(startIndex, endIndex));
			cachedMaxItems = unfiltered.size();
			// Sorting happens after slicing, so the viewer's own bets move to the front of the
			// current page only, not of the whole list.
			return sort(unfiltered.subList(startIndex, endIndex), uniqueId);
		}

		/**
		 * Moves the bets owned by targetUuid to the front and keeps the relative order inside both
		 * groups.
		 */
		private List<PlayerBet> sort(List<PlayerBet> testList, UUID targetUuid) {
			List<PlayerBet> output = new ArrayList<>();
			List<PlayerBet> initialList = new ArrayList<>();

			for (PlayerBet test : testList) {
				if (test.getPlayerUniqueId().equals(targetUuid)) {
					initialList.add(test);
					continue;
				}

				output.add(test);
			}

			// Example: [B1, A1, B2, A2], where the A entries belong to the viewer, becomes [A1,
			// A2, B1, B2].
			output.addAll(0, initialList);
			return output;
		}

		@Override
		public int countMaxItems() {
			return cachedMaxItems;
		}

		@Override
		public void onRender(RenderViewContext context) {
			UUID uniqueId = context.getViewer().getUniqueId();
			// While the viewer holds an item picked from their own inventory, the whole house list
			// is drawn as the configured hover item across all its slots, so any of those slots
			// accepts the drop.
			if (side == TeamSide.HOUSE && playersHoldingItemOnCursor.contains(uniqueId)) {
				new VirtualItem().withSlots(getSlot())
						.withItem(getConfiguration().getTeamHoverItem().getMaterial())
						.withCustomModelData(getConfiguration().getTeamHoverItem().getCustomModelData())
						.withDisplayName(getConfiguration().getTeamHoverItem().getDisplayName())
						.withLore(getConfiguration().getTeamHoverItem().getLore())
						.render(context);
			} else {
				super.onRender(context);
			}
		}

		@Override
		public void onClick(ClickViewContext context) {
			Player viewer = context.getViewer();
			UUID uniqueId = viewer.getUniqueId();
			if (side == TeamSide.HOUSE && playersHoldingItemOnCursor.contains(uniqueId)) {
				// Checks the per-player limit before taking the item; cancelling the click leaves
				// the item on the cursor.
				if (bettingSession.countBettings(viewer.getUniqueId())
						>= Duels.getConfiguration().getItemsBettingMaxItemsPerPlayer()) {
					viewer.sendMessage(t("exceeded-betting-limit"));
					context.setCancelled(true);
					return;
				}
				ItemStack itemStack = context.getCursor();
				// An empty cursor returns without betting and without cancelling the click.
				if (itemStack == null || itemStack.getType() == Material.AIR) return;
				// The cursor is cleared only if the session accepts the bet; otherwise the item
				// stays on the cursor and the player stays in the holding set.
				if (bettingSession.addBetting(new PlayerBet(viewer, itemStack))) {
					context.setCursor(new ItemStack(Material.AIR));

					ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(),
							getConfiguration().getTeamHoverItem().getActions(), viewer);

					// Changing the stakes clears the bettor's own acceptance and every acceptance
					// on the opposing side, and stops a running countdown, so both sides must
					// accept again.
					playersHoldingItemOnCursor.remove(uniqueId);
					cancelCountdown();
					bettingSession.setAcceptingBettings(uniqueId, false);
					bettingSession.setAcceptingBettings(profile.getParticipantSide(uniqueId).opposite(), false);

					// False means views are updated in place without reopening, since the title
					// does not change.
					refreshItemsBettingMenu(false);
				}
			} else {
				super.onClick(context);
			}
		}

		@Override
		public void onRenderItem(RenderViewContext context, int index, VirtualItem virtualItem, PlayerBet item) {
			UUID uniqueId = context.getViewer().getUniqueId();
			ItemStack itemStack = item.getItemStack();
			ItemBuilder wrapper = ItemBuilder.of(itemStack);

			virtualItem.withItem(wrapper);
			List<String> lore = wrapper.getLore();
			// A blank line separates the item's own lore from the template text when the lore is
			// inserted through %lore%.
			if (!lore.isEmpty()) {
				lore.add("");
			}

			// Bets owned by the viewer use the team betting template; everyone else's bets,
			// including teammates' bets on the house side, use the opponent template.
			if (uniqueId.equals(item.getPlayerUniqueId())) {
				virtualItem.withDisplayName(r(getConfiguration().getTeamBettingItem().getDisplayName(),
						"%display_name%", wrapper.getDisplayName(), "%owner%", item.getPlayerName())
					).withLore(r(getConfiguration().getTeamBettingItem().getLore(),
							"%lore%", lore, "%side%", StringUtil.humanize(side), "%owner%", item.getPlayerName()));
			} else {
				virtualItem.withDisplayName(r(getConfiguration().getOpponentBettingItem().getDisplayName(),
						"%display_name%", wrapper.getDisplayName(), "%owner%", item.getPlayerName())
					).withLore(r(getConfiguration().getOpponentBettingItem().getLore(),
						"%lore%", lore, "%side%", StringUtil.humanize(side), "%owner%", item.getPlayerName()));
			}
		}

		@Override
		public void onItemClick(ClickViewContext context, int index, PlayerBet item) {
			UUID uniqueId = context.getViewer().getUniqueId();
			// Only a left click by the bet's owner withdraws a bet; other clicks on a bet do
			// nothing.
			if (!context.isLeftClick() || !uniqueId.equals(item.getPlayerUniqueId())) return;

			if (bettingSession.removeBetting(item)) {
				// addItem returns the stacks that did not fit in the inventory; those are handed
				// to LostItemsHandler so the withdrawn item is not lost.
				for (ItemStack leftover : context.getViewer().getInventory().addItem(item.getItemStack()).values()) {
					LostItemsHandler.addLostItem(uniqueId, leftover);
				}
				// Same readiness reset as when a bet is added, because the stakes changed.
				cancelCountdown();
				bettingSession.setAcceptingBettings(uniqueId, false);
				bettingSession.setAcceptingBettings(profile.getParticipantSide(uniqueId).opposite(), false);

				refreshItemsBettingMenu(false);
			}
		}
	}

	// State
	private final Set<UUID> playersHoldingItemOnCursor = new HashSet<>();

	// Regular objects
	private final @NotNull BettingSession bettingSession;
	/**
	 * Match profile taken from the betting session; it supplies team sides, participants, and the
	 * betting-over flag.
	 */
	private @NotNull ChallengeMatchProfile profile;
	/**
	 * Repeating countdown task; null when no countdown is running, which onOpen uses to choose
	 * between the configured title and the countdown title.
	 */
	private Task countdownTask;
	/**
	 * Makes handleBetCancellation run once per menu instance, even if several viewers close it.
	 */
	private boolean betCancelled;
	
	/**
	 * Both the session and its match profile must be non-null; the title starts as the configured
	 * title.
	 */
	public ItemsBettingMenu(ItemsBettingMenuConfiguration configuration, BettingSession bettingSession) {
		super(configuration);
		this.bettingSession = Objects.requireNonNull(bettingSession);
		this.profile = Objects.requireNonNull(bettingSession.getMatchProfile());
		title = Translatable.literal(this.configuration.getSettings().getTitle());
	}

	@Override
	public void onPrepare(ContainerView view) {
		// Adds the viewer's team list before the opponent list.
		prepareYourTeamComponent(view);
		prepareOpponentTeamComponent(view);
	}

	private void prepareYourTeamComponent(ContainerView view) {
		PaginatedContainerConfiguration.PaginationConfiguration config = getConfiguration().getTeamPagination();
		ContainerItemsConfiguration.ItemConfiguration previousItem = config.getPreviousItem();
		ContainerItemsConfiguration.ItemConfiguration nextItem = config.getNextItem();
		this.addComponent(view, new TeamComponent(config.getSlots(), new PagingData(config.getAlignItems(),
				new PagingData.PaginationController(previousItem.getSlot(), previousItem.getMaterial(),
						previousItem.getCustomModelData(), previousItem.getItemModel(), previousItem.getDisplayName(), previousItem.getLore()),
				new PagingData.PaginationController(nextItem.getSlot(), nextItem.getMaterial(),
						nextItem.getCustomModelData(), nextItem.getItemModel(), nextItem.getDisplayName(), nextItem.getLore())
				), TeamSide.HOUSE));
	}

	private void prepareOpponentTeamComponent(ContainerView view) {
		PaginatedContainerConfiguration.PaginationConfiguration config = getConfiguration().getOpponentPagination();
		ContainerItemsConfiguration.ItemConfiguration previousItem = config.getPreviousItem();
		ContainerItemsConfiguration.ItemConfiguration nextItem = config.getNextItem();
		this.addComponent(view, new TeamComponent(config.getSlots(), new PagingData(config.getAlignItems(),
				new PagingData.PaginationController(previousItem.getSlot(), previousItem.getMaterial(),
						previousItem.getCustomModelData(), previousItem.getItemModel(), previousItem.getDisplayName(), previousItem.getLore()),
				new PagingData.PaginationController(nextItem.getSlot(), nextItem.getMaterial(),
						nextItem.getCustomModelData(), nextItem.getItemModel(), nextItem.getDisplayName(), nextItem.getLore())
				), TeamSide.OPPONENT));
	}
	
	@Override
	public void onOpen(OpenViewContext context) {
		super.onOpen(context);
		// Clicks in the player's own inventory must reach onClick so items can be picked up onto
		// the cursor.
		context.getContainerView().setCancelOnOtherInventoryClick(false);
		// Without a countdown the configured title is shown; during a countdown the title field
		// holds the countdown text written by the task.
		context.setContainerTitle(Utilities.getNMSFactory().translateColorCodes(
				countdownTask == null ? configuration.getSettings().getTitle() : t(title)[0]));
		context.setContainerType(ContainerType
				.fromRows(configuration.getSettings().getRows()));
	}

	@Override
	public void onClose(CloseViewContext context) {
		Player viewer = context.getViewer();

		// When the plugin is no longer enabled, the bet is cancelled immediately with the true
		// flag instead of being deferred by a tick.
		if (PhoenixDuels.getLegacyInstance().isEnabled()) {
			if (profile.isBettingOver()) return;

			// Waits one tick because a close caused by reopening the menu or by moving to another
			// chest menu is followed by a new chest inventory, which the check below detects.
			Duels.getScheduler().runSync(viewer, () -> {
				if (profile.isBettingOver() || !viewer.isOnline()) return;

				// Another chest menu is open one tick later, so the bet is not cancelled
				if (viewer.getOpenInventory().getTopInventory().getType() == InventoryType.CHEST) return;
				handleBetCancellation(context);
			}, 1);
		} else {
			if (profile.isBettingOver()) return;
			BetsFacade.cancelBet(bettingSession, true, context.getViewer());
		}
	}

	private void handleBetCancellation(CloseViewContext context) {
		// A second close by any viewer returns here, so the countdown is stopped and the bet
		// cancelled only once.
		if (betCancelled) return;

		cancelCountdown();
		betCancelled = true;

		BetsFacade.cancelBet(bettingSession, false, context.getViewer());
	}

	@Override
	public void onRender(RenderViewContext context) {
		super.onRender(context);

		UUID uniqueId = context.getViewer().getUniqueId();

		if (bettingSession == null) return;

		// Draws the viewer's team ready item first, then the opponent's status item.
		prepareTeamOptions(context);
		prepareOpponentOptions(context);
	}

	private void prepareTeamOptions(RenderViewContext context) {
		// You
		UUID uniqueId = context.getViewer().getUniqueId();
		GameTeam team = profile.getParticipantSide(uniqueId);
		ItemsBettingMenuConfiguration.TeamStateItemConfiguration stateItem = getConfiguration().getTeamReadyStateItem();
		boolean isAccepting = bettingSession.isAcceptingBettings(uniqueId);
		// Three states: "on" when the viewer and the whole team have accepted, "standby" when only
		// the viewer has, "off" otherwise.
		boolean allAccepting = isAccepting && bettingSession.areAllAcceptingBetting(team);
		ContainerItemsConfiguration.ItemConfiguration configItem = allAccepting
				? stateItem.asOn() : (isAccepting ? stateItem.asStandby() : stateItem.asOff());
		List<String> teamDisplay = new ArrayList<>();
		for (Participant p : profile.getTeam(team).getParticipants().values()) {
			// Null entries in the team's participant map are skipped.
			if (p == null) continue;
			teamDisplay.add(r(getConfiguration().getTeamReadyUpPlayerDisplay(),
					"%player%", p.getName(),
					"%state%", bettingSession.isAcceptingBettings(p)
							? t("layout.actions.menus.ready", "%value%", t("labels.ready")[0])[0]
							: t("layout.actions.menus.not-ready", "%value%", t("labels.not-ready")[0])[0]));
		}

		List<String> bettingDisplay = new ArrayList<>();
		List<ItemStack> bettingItems = bettingSession.getBettings(uniqueId)
				.stream().map(PlayerBet::getItemStack).collect(Collectors.toList());
		// Shows the "empty" label when the viewer has no bets instead of an empty lore block.
		if (bettingItems.isEmpty()) bettingDisplay.add(t("labels.empty")[0]);
		else bettingDisplay.addAll(
				ItemStackLore.generateLore(" ", bettingItems.toArray(new ItemStack[0]), true));

		// A click toggles the viewer's readiness; a player with no bets is refused with a message.
		setItem(context, r(configItem, "%players%", teamDisplay, "%bet%", bettingDisplay, "%state%", f(isAccepting)), ctx -> {
			if (bettingSession.countBettings(uniqueId) == 0) {
				context.getViewer().sendMessage(t("bet-minimum-requirement"));
				return;
			}
			// Toggles the viewer's acceptance; the countdown is then cancelled, and if it was
			// running the views are reopened so the countdown title reverts.
			bettingSession.setAcceptingBettings(uniqueId, !bettingSession.isAcceptingBettings(uniqueId));
			// Cancel last bet counter
			boolean countdownCancelled = cancelCountdown();
			// Update inventories
			refreshItemsBettingMenu(countdownCancelled);
			// Start counter if possible
			if (bettingSession.areAllAcceptingBetting()) {
				// Countdown state lives in one-element arrays because the lambda can only capture
				// effectively final variables.
				int[] delta = {0};
				int[] countdownSeconds = new int[]{5};
				// Runs every 10 ticks after a 10-tick delay, and delta counts elapsed ticks so the
				// body acts every 20 ticks. Trace: at delta 0, 20, 40, 60 and 80 it shows 5, 4, 3,
				// 2 and 1, and at delta 100 the counter is 0 and the match starts.
				countdownTask = Duels.getScheduler().scheduleSync(() -> {
					// If anyone withdraws acceptance mid-countdown, the task stops itself on its
					// next run.
					if (!bettingSession.areAllAcceptingBetting()) {
						cancelCountdown();
						return;
					}
					// Gotta wait 1s, frequency of 10 ticks
					if (delta[0] % 20 == 0) {
						if (countdownSeconds[0] <= 0) {
							// The reserved arena is read before finishBet ends the betting.
							PhysicalArena reservedArena = bettingSession.getReservedArena();
							// Disable betting
							BetsFacade.finishBet(bettingSession);
							// Perform null check in case there is no arena left
							if (reservedArena == null) {
								profile.sendMessage("§c" + t("match.errors.no-arena-available")[0]);
								MatchFacade.abortStart(profile);
								cancelCountdown();
								return;
							}
							// The finally block stops the task whether the start succeeds or
							// fails; IllegalArgumentException messages only go to the players,
							// while other failures are also logged.
							try {
								MatchFacade.startMatch(profile, reservedArena);
							} catch (IllegalArgumentException ex) {
								profile.sendMessage(ex.getMessage());
								return;
							} catch (Exception ex) {
								profile.sendMessage(ex.getMessage());
								Duels.getLogger().error("An error occurred while starting a match from items betting", ex);
								return;
							} finally {
								cancelCountdown();
							}
							return;
						}
						
						// Writes the countdown number into the title;
						// refreshItemsBettingMenu(true) then reopens the views so it appears.
						this.title = Translatable.literal(r(
								getConfiguration().getSettingsCountdownTitle(),
								"%countdown%", countdownSeconds[0]));

						SoundRegistry.produceSound(SoundRegistry.SoundType.BETTING_COUNTDOWN_TICK, 0, profile.getOnlineMembers());
						refreshItemsBettingMenu(true);
						countdownSeconds[0]--;
					}

					delta[0] += 10;
				}, 10, 10);
			}
		});
	}

	private void prepareOpponentOptions(RenderViewContext context) {
		UUID uniqueId = context.getViewer().getUniqueId();
		GameTeam team = profile.getParticipantSide(uniqueId).opposite();
		ContainerItemsConfiguration.ItemConfiguration configItem = getConfiguration().getOpponentReadyStateItem()
				.as(bettingSession.areAllAcceptingBetting(team));
		List<String> opponentDisplay = new ArrayList<>();
		for (Participant p : profile.getTeam(team).getParticipants().values()) {
			opponentDisplay.add(r(getConfiguration().getOpponentReadyUpPlayerDisplay(),
					"%player%", p.getName(),
					"%state%", bettingSession.isAcceptingBettings(p)
							? t("layout.actions.menus.ready", "%value%", t("labels.ready")[0])[0]
							: t("layout.actions.menus.not-ready", "%value%", t("labels.not-ready")[0])[0]));
		}
		// The opponent status item ignores clicks.
		setItem(context, r(configItem, "%players%", opponentDisplay), ctx -> {});
	}

	/**
	 * Returns whether a countdown was actually stopped; callers use this to decide if views must
	 * be reopened to restore the title.
	 */
	private boolean cancelCountdown() {
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
			return true;
		}

		return false;
	}

	@Override
	public void onClick(ClickViewContext context) {
		Player player = context.getViewer();
		super.onClick(context);
		// Only clicks in the player's own inventory are handled here; clicks in the menu go to the
		// components through super.onClick.
		if (context.getClickedInventory() == context.getViewer().getOpenInventory().getBottomInventory()) {
			// Stops picking up items once the per-player bet limit is reached.
			if (bettingSession.countBettings(player.getUniqueId())
					>= Duels.getConfiguration().getItemsBettingMaxItemsPerPlayer()) {
				Translations.send(player, t("exceeded-betting-limit"));
				context.setCancelled(true);
				return;
			}

			// A shift-click or double-click would move items into or out of the menu, so it stays
			// cancelled; any other click is uncancelled so the item moves to the cursor normally.
			if (context.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY
					|| context.getAction() == InventoryAction.COLLECT_TO_CURSOR) {
				context.setCancelled(true);
				return;
			}
			context.setCancelled(false);
			boolean updated = false;
			// Picking up from a non-empty slot marks the player as holding an item; clicking an
			// empty slot clears the mark. add and remove report whether the set changed.
			if (context.getCurrentItem() != null && context.getCurrentItem().getType() != Material.AIR) {
				updated = playersHoldingItemOnCursor.add(player.getUniqueId());
			} else {
				updated = playersHoldingItemOnCursor.remove(player.getUniqueId());
			}

			if (updated) {
				// The redraw is delayed one tick so it sees the inventory state after the click
				// has been applied.
				Duels.getScheduler().runSync(player, () -> updateView(player), 1);
			}
		}
	}

	private void refreshItemsBettingMenu(boolean updateTitle) {
		for (Participant participant : bettingSession.getPlayersBetting()) {
			ContainerView playerView = UiComponents.getPlayerView(participant.getUniqueId());
			// Players without a view, or whose current view is a different menu, are skipped.
			if (playerView == null || !(playerView.getContainer() instanceof ItemsBettingMenu)) continue;
			
			// Reopening is needed to apply a new title
			if (updateTitle) {
				// Reopening is the only way here to apply a changed title; updateView redraws
				// items only.
				playerView.getContainer().open(playerView);
			} else {
				playerView.updateView();
			}
		}
	}
}
