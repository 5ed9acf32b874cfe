/*
 * Enforces match rules on Bukkit events for players found in ArenaMatch.PLAYER_LOOKUP_TABLE:
 * block, bucket, container and explosion protection around arena regions, damage and friendly-fire
 * filtering, item and command restrictions, freezing, and death, quit and reconnect handling. Most
 * handlers look up the player by UUID, return early for anyone not in a match, treat guest players
 * more strictly than team players, and then branch on the match's state, its regeneration flag and
 * its reconnect handler's pause flag. Explosion and fire handlers instead scan every match held by
 * the manager. Death handling stores the death location in a shared map that the respawn event, a
 * scheduler callback or a quit consumes. Error messages go through one shared cooldown, so a
 * message may be skipped while the cancellation still happens.
 */
package com.norsavo.phoenixduels.listeners;

import static com.norsavo.phoenixduels.internal.Translations.t;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.internal.BlockUtil;
import com.norsavo.phoenixduels.internal.ItemUtil;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.events.LegacyBlockExplodeEvent;
import com.norsavo.phoenixduels.lib.common.utils.cooldown.CooldownHandler;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerStatisticIncrementEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;

@Slf4j
public class MatchListener implements Listener {

	/**
	 * Used only by the explosion and fire checks, which scan all matches rather than one player's
	 * match.
	 */
	private final MatchsManager manager;
	/**
	 * Shared by every error message in this class, so a recent message of one kind can hold back a
	 * message of another kind for the same player.
	 */
	private final CooldownHandler interactCooldown;
	/**
	 * Death location per player UUID. It is written on death and removed by whichever of respawn,
	 * the respawn callback or quit comes first, so at most one of them uses it.
	 */
	private final Map<UUID, Location> pendingRespawnLocations = new ConcurrentHashMap<>();

	public MatchListener(MatchsManager manager) {
		this.interactCooldown = new CooldownHandler();
		this.manager = manager;
	}

	/**
	 * Protects armor stands. Guests can never damage them, and others can't inside the battle
	 * region of a match that won't regenerate.
	 */
	@EventHandler
	public void onBreakSpecialEntities(EntityDamageByEntityEvent event) {
		if (!(event.getEntity() instanceof ArmorStand) || !(event.getDamager() instanceof Player)) {
			return;
		}

		Player bukkit = (Player) event.getDamager();
		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		if (player == null) {
			return;
		}

		if (player.isGuestPlayer()) {
			event.setCancelled(true);
			return;
		}

		ArenaMatch match = player.getMatch();
		Region region = match.getArena().getBattleRegion();
		// With a null battle region nothing is cancelled here, unlike the block handlers below.
		if (!match.isWillRegenerate() && region != null && region.intersects(event.getEntity().getLocation())) {
			event.setCancelled(true);
		}
	}

	/**
	 * Allows a break only for a non-guest in a regenerating match, when the block is inside the
	 * battle region or the arena has none. Every other case for a match player is cancelled. For
	 * example, any break in a non-regenerating match is cancelled.
	 */
	@EventHandler
	public void onPlayerBreakBlock(BlockBreakEvent event) {
		Player bukkit = event.getPlayer();
		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		if (player == null) {
			return;
		}

		// The cooldown only throttles the message; the cancellation happens on every attempt.
		if (player.isGuestPlayer()) {
			if (interactCooldown.checkAndUseCooldown(bukkit, 3.0)) {
				Translations.send(bukkit, t("match.errors.break-blocks"));
			}
			event.setCancelled(true);
			return;
		}

		ArenaMatch match = player.getMatch();
		if (isReconnectPaused(player)) {
			event.setCancelled(true);
			return;
		}

		Region region = match.getArena().getBattleRegion();
		// A null battle region counts as everywhere, so a regenerating arena without one allows
		// breaking anywhere.
		if (match.isWillRegenerate() && (region == null || region.intersects(event.getBlock().getLocation()))) {
			return;
		}

		if (interactCooldown.checkAndUseCooldown(bukkit, 3.0)) {
			Translations.send(bukkit, t("match.errors.break-blocks"));
		}
		event.setCancelled(true);
	}

	/**
	 * Tags each block drop with the duels-match-item NBT flag and registers it with the match's
	 * entity collector. Guests and players outside a match are left untouched.
	 */
	@EventHandler
	public void onBlockBreakItemDrop(BlockDropItemEvent event) {
		Player bukkit = event.getPlayer();
		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		if (player == null || player.isGuestPlayer()) {
			return;
		}

		for (Item item : event.getItems()) {
			ItemBuilder builder = ItemBuilder.of(item.getItemStack());
			builder.setNbtTag("duels-match-item", "true");
			item.setItemStack(builder.build());

			player.getMatch().getEntityCollectorHandler().registerEntity(item);
		}
	}

	/**
	 * Uses the same decision order as block breaking: guest, reconnect pause, then regeneration
	 * and region.
	 */
	@EventHandler
	public void onPlayerPlaceBlock(BlockPlaceEvent event) {
		Player bukkit = event.getPlayer();
		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		if (player == null) {
			return;
		}

		if (player.isGuestPlayer()) {
			if (interactCooldown.checkAndUseCooldown(bukkit, 3.0)) {
				Translations.send(bukkit, t("match.errors.place-blocks"));
			}
			event.setCancelled(true);
			return;
		}

		ArenaMatch match = player.getMatch();
		if (isReconnectPaused(player)) {
			event.setCancelled(true);
			return;
		}

		Region region = match.getArena().getBattleRegion();
		if (match.isWillRegenerate() && (region == null || region.intersects(event.getBlock().getLocation()))) {
			return;
		}

		if (interactCooldown.checkAndUseCooldown(bukkit, 3.0)) {
			Translations.send(bukkit, t("match.errors.place-blocks"));
		}
		event.setCancelled(true);
	}

	/**
	 * Only right-clicks on a block are checked. Guests are always blocked. Others are blocked only
	 * on container blocks outside the allowed regenerating region.
	 */
	@EventHandler
	public void onPlayerBlockInteract(PlayerInteractEvent event) {
		if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
			return;
		}
		Player bukkit = event.getPlayer();
		Block block = event.getClickedBlock();
		if (block == null) {
			return;
		}

		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		if (player == null) {
			return;
		}

		if (player.isGuestPlayer()) {
			if (interactCooldown.checkAndUseCooldown(bukkit, 3.0)) {
				Translations.send(bukkit, t("match.errors.interact-blocks"));
			}
			event.setCancelled(true);
			return;
		}

		ArenaMatch match = player.getMatch();
		Region region = match.getArena().getBattleRegion();
		if (match.isWillRegenerate() && (region == null || region.intersects(block.getLocation()))) {
			return;
		}

		// Non-container blocks, such as doors or buttons, pass even in a non-regenerating match.
		if (!BlockUtil.isContainerBlock(block)) {
			return;
		}

		if (interactCooldown.checkAndUseCooldown(bukkit, 3.0)) {
			Translations.send(bukkit, t("match.errors.interact-blocks"));
		}
		event.setCancelled(true);
	}

	/**
	 * Removes the protected blocks from the event's own list, so the explosion still happens but
	 * leaves them intact.
	 */
	@EventHandler
	public void onBlockExplode(LegacyBlockExplodeEvent event) {
		event.blockList().removeAll(getBlocksToProtectFromExplosion(event.blockList()));
	}

	@EventHandler
	public void onEntityExplode(EntityExplodeEvent event) {
		event.blockList().removeAll(getBlocksToProtectFromExplosion(event.blockList()));
	}

	/**
	 * Collects the exploded blocks to spare, across all matches. A match counts only if its
	 * universal region holds at least one exploded block; then every exploded block of that
	 * explosion is judged for it, even those outside the universal region.
	 */
	private Set<Block> getBlocksToProtectFromExplosion(List<Block> explodedBlocks) {
		Set<Block> blocksToRemove = new HashSet<>();
		for (ArenaMatch match : manager.getMatchs().values()) {
			Region battleRegion = match.getArena().getBattleRegion();
			Region universalRegion = match.getArena().getUniversalRegion();

			// Arenas without a universal region never protect anything from explosions.
			if (universalRegion == null || explodedBlocks.stream().noneMatch(universalRegion::intersects)) {
				continue;
			}

			// Example: in a regenerating arena, a block inside the battle region stays in the list
			// and is destroyed, while a block just outside it is spared. In a non-regenerating
			// arena, every block is spared.
			for (Block block : explodedBlocks) {
				if (battleRegion != null && battleRegion.intersects(block)) {
					if (!match.isWillRegenerate()) {
						blocksToRemove.add(block);
					}
					continue;
				}
				blocksToRemove.add(block);
			}
		}
		return blocksToRemove;
	}

	@EventHandler
	public void onBlockIgnite(BlockIgniteEvent event) {
		if (isProtectedFromFire(event.getIgnitingBlock(), event.getBlock())) {
			event.setCancelled(true);
		}
	}

	@EventHandler
	public void onBlockBurn(BlockBurnEvent event) {
		if (isProtectedFromFire(event.getIgnitingBlock(), event.getBlock())) {
			event.setCancelled(true);
		}
	}

	/**
	 * Decides per match, in map order, and returns true at the first match that protects. Returns
	 * false only if no match claims either block.
	 */
	private boolean isProtectedFromFire(Block source, Block target) {
		for (ArenaMatch match : manager.getMatchs().values()) {
			Region battleRegion = match.getArena().getBattleRegion();
			Region universalRegion = match.getArena().getUniversalRegion();

			// A target inside a regenerating battle region skips the other checks for this match
			// and goes on to the next match.
			if (battleRegion != null && battleRegion.intersects(target)) {
				if (!match.isWillRegenerate()) {
					return true;
				}
				continue;
			}

			if (universalRegion != null && universalRegion.intersects(target)) {
				return true;
			}

			// Also stops fire that starts inside a battle region from spreading out of it. The
			// source can be null, for example for burns without a known igniting block.
			if (battleRegion != null && source != null && battleRegion.intersects(source)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The target block is the clicked block's neighbour on the clicked face. Buckets are
	 * unrestricted in regenerating matches and in arenas without a battle region. They are blocked
	 * only inside the battle region.
	 */
	@EventHandler
	public void onPlayerBucketEmpty(PlayerBucketEmptyEvent event) {
		Player bukkit = event.getPlayer();

		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		if (player == null) {
			return;
		}

		if (player.isGuestPlayer()) {
			if (interactCooldown.checkAndUseCooldown(bukkit, 3.0)) {
				Translations.send(bukkit, t("match.errors.use-buckets"));
			}
			event.setCancelled(true);
			return;
		}

		ArenaMatch match = player.getMatch();
		// Computed before the regeneration check, though it is only used for the region test.
		Block block = event.getBlockClicked().getRelative(event.getBlockFace());

		if (match.isWillRegenerate()) {
			return;
		}

		Region region = match.getArena().getBattleRegion();
		if (region == null) {
			return;
		}

		// Bucket use outside the battle region is not cancelled, unlike block breaking and placing
		// outside it.
		if (region.intersects(block.getLocation())) {
			if (interactCooldown.checkAndUseCooldown(bukkit, 3.0)) {
				Translations.send(bukkit, t("match.errors.use-buckets"));
			}
			event.setCancelled(true);
		}
	}

	@EventHandler
	public void onPlayerBucketFill(PlayerBucketFillEvent event) {
		Player bukkit = event.getPlayer();

		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		if (player == null) {
			return;
		}

		if (player.isGuestPlayer()) {
			if (interactCooldown.checkAndUseCooldown(bukkit, 3.0)) {
				Translations.send(bukkit, t("match.errors.use-buckets"));
			}
			event.setCancelled(true);
			return;
		}

		ArenaMatch match = player.getMatch();
		Block block = event.getBlockClicked().getRelative(event.getBlockFace());

		if (match.isWillRegenerate()) {
			return;
		}

		Region region = match.getArena().getBattleRegion();
		if (region == null) {
			return;
		}

		if (region.intersects(block.getLocation())) {
			if (interactCooldown.checkAndUseCooldown(bukkit, 3.0)) {
				Translations.send(bukkit, t("match.errors.use-buckets"));
			}
			event.setCancelled(true);
		}
	}

	/**
	 * Applies only to team players. A paused reconnect cancels every interaction.
	 */
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		Player bukkit = event.getPlayer();

		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		if (player == null) {
			return;
		}

		if (!player.isTeamPlayer()) {
			return;
		}

		if (player.getMatch().getReconnectHandler().isPaused()) {
			event.setCancelled(true);
			return;
		}

		// During the round-start countdown, only consumables, potions and special items may be
		// used. Anything else is cancelled.
		if (player.getMatch().getState() == MatchState.ROUND_START) {
			ItemStack item = event.getItem();

			if (ItemUtil.isConsumable(item) || ItemUtil.isPotion(item) || ItemUtil.isSpecial(item)) {
				return;
			}

			event.setCancelled(true);
		}

	}

	/**
	 * Runs at LOWEST, before other plugins' quit handlers, and blanks the quit message for match
	 * players.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onPlayerQuit(PlayerQuitEvent event) {
		Player bukkit = event.getPlayer();
		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		// Removed before the match lookup, so a stored death location never outlives the player's
		// session, even when they are no longer in a match.
		pendingRespawnLocations.remove(bukkit.getUniqueId());
		if (player == null) {
			return;
		}

		event.setQuitMessage("");
		ArenaMatch match = player.getMatch();
		// A team player who quits while already held is passed to handleQuitWhileRestoring.
		// Otherwise, a successful hold keeps them in the match for a reconnect.
		if (player.isTeamPlayer()) {
			if (match.getReconnectHandler().isHeld(bukkit.getUniqueId())) {
				match.getReconnectHandler().handleQuitWhileRestoring(bukkit.getUniqueId());
				return;
			}
			if (match.getReconnectHandler().hold(bukkit, player.asTeamPlayer())) {
				return;
			}
		}

		// Reached by guests and by team players whom the reconnect handler refused to hold.
		match.handlePlayerLeave(bukkit, true);
	}

	/**
	 * Only team players still marked as disconnected are handed back to their match's reconnect
	 * handler.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerReconnect(PlayerJoinEvent event) {
		final Player bukkit = event.getPlayer();
		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		if (player == null || !player.isTeamPlayer() || !player.isDisconnected()) {
			return;
		}
		player.getMatch().getReconnectHandler().reconnect(bukkit);
	}

	/**
	 * MONITOR with ignoreCancelled means only hits that survived every other handler, including
	 * the cancellations in this class, update the victim's last player-damage time.
	 */
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onTrackCombat(EntityDamageByEntityEvent event) {
		if (!(event.getEntity() instanceof Player)) {
			return;
		}
		Player attacker = resolveAttacker(event);
		// Self-damage, such as being hit by one's own arrow, doesn't count as combat.
		if (attacker == null || attacker.equals(event.getEntity())) {
			return;
		}
		MatchAbstractPlayer victim = ArenaMatch.PLAYER_LOOKUP_TABLE.get(event.getEntity().getUniqueId());
		if (victim != null && victim.isTeamPlayer()) {
			victim.asTeamPlayer().setLastPlayerDamageMillis(System.currentTimeMillis());
		}
	}

	/**
	 * Returns the damaging player, or the shooter when a projectile did the damage. For any other
	 * damager, such as a mob or a projectile without a player shooter, it returns null.
	 */
	private Player resolveAttacker(EntityDamageByEntityEvent event) {
		if (event.getDamager() instanceof Player) {
			return (Player) event.getDamager();
		}
		if (event.getDamager() instanceof Projectile) {
			ProjectileSource source = ((Projectile) event.getDamager()).getShooter();
			if (source instanceof Player) {
				return (Player) source;
			}
		}
		return null;
	}

	/**
	 * Null-safe, so callers can pass the lookup result straight in. It is false for guests and for
	 * players outside a match.
	 */
	private boolean isReconnectPaused(MatchAbstractPlayer player) {
		return player != null && player.isTeamPlayer() && player.getMatch().getReconnectHandler().isPaused();
	}

	/**
	 * Stops hunger changes for team players while their match is paused for a reconnect.
	 */
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onPausedFoodChange(FoodLevelChangeEvent event) {
		if (!(event.getEntity() instanceof Player)) {
			return;
		}
		if (isReconnectPaused(ArenaMatch.PLAYER_LOOKUP_TABLE.get(event.getEntity().getUniqueId()))) {
			event.setCancelled(true);
		}
	}

	/**
	 * Applies the keep-inventory decision early, at LOW, so handlers between LOW and HIGHEST
	 * already see the cleared drops. onPlayerDeath applies the same decision again at HIGHEST.
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void onPlayerDeathKeepItems(PlayerDeathEvent event) {
		Player bukkit = event.getEntity();

		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		if (player == null) {
			return;
		}

		if (!player.isTeamPlayer()) {
			return;
		}

		if (!shouldDropInventory(player, bukkit)) {
			event.getDrops().clear();
			event.setKeepInventory(true);
		}
	}

	/**
	 * Runs at HIGHEST, after most other death handlers. It blanks the death message and re-applies
	 * the inventory decision in case a handler in between changed it.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerDeath(PlayerDeathEvent event) {
		Player bukkit = event.getEntity();

		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		if (player == null) {
			return;
		}

		if (!player.isTeamPlayer()) {
			return;
		}
		event.setDeathMessage("");

		ArenaMatch match = player.getMatch();
		boolean dropInventory = shouldDropInventory(player, bukkit);
		if (!dropInventory) {
			event.getDrops().clear();
			event.setKeepInventory(true);
		}
		// Stores a copy of the death location so that changes to the player's location later don't
		// affect it.
		pendingRespawnLocations.put(bukkit.getUniqueId(), bukkit.getLocation().clone());
		// The callback and onPlayerRespawn both remove the stored entry, so whichever runs second
		// finds nothing to do.
		Duels.getScheduler().runOnFoliaRespawn(bukkit, () -> returnToDeathLocation(bukkit));

		// The match is told about the death only after the inventory decision, and receives that
		// same decision.
		match.handlePlayerDeath(bukkit, dropInventory);
	}

	/**
	 * Drops happen only if the match drops inventory on death, the player still counts as alive,
	 * and the player is not spectating. If any one of these fails, the inventory is kept.
	 */
	private boolean shouldDropInventory(MatchAbstractPlayer player, Player bukkit) {
		ArenaMatch match = player.getMatch();
		return match.shouldDropInventoryOnDeath() && player.isAlive() && !match.isSpectating(bukkit);
	}

	/**
	 * Does nothing if the entry was already consumed or the player has left their match or is no
	 * longer a team player.
	 */
	private void returnToDeathLocation(Player bukkit) {
		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		Location deathLocation = pendingRespawnLocations.remove(bukkit.getUniqueId());
		if (player == null || !player.isTeamPlayer() || deathLocation == null) {
			return;
		}
		Duels.getScheduler().teleport(bukkit, deathLocation);
	}

	/**
	 * Overrides the respawn location at HIGHEST, so a team player reappears where they died.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerRespawn(PlayerRespawnEvent event) {
		Player bukkit = event.getPlayer();
		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		if (player == null || !player.isTeamPlayer()) {
			return;
		}

		Location deathLocation = pendingRespawnLocations.remove(bukkit.getUniqueId());
		if (deathLocation != null) {
			event.setRespawnLocation(deathLocation);
		}
	}

	/**
	 * Match players take damage only while the round is in progress and not paused. Every other
	 * state, such as the round-start countdown or round end, cancels it. Returning never
	 * un-cancels a cancellation made by an earlier handler.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onEntityDamage(EntityDamageEvent event) {
		if (!(event.getEntity() instanceof Player)) {
			return;
		}

		Player bukkit = (Player) event.getEntity();

		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		if (player == null) {
			return;
		}

		if (player.isGuestPlayer()) {
			event.setCancelled(true);
			return;
		}

		ArenaMatch match = player.getMatch();
		if (match.getState() == MatchState.ROUND_IN_PROGRESS && !match.getReconnectHandler().isPaused()) {
			return;
		}

		event.setCancelled(true);
	}

	/**
	 * Keeps fights inside a match. A guest victim is always protected, and damage from non-players
	 * or projectiles without a player shooter is left alone.
	 */
	@EventHandler
	public void onPlayerDamageByEntity(EntityDamageByEntityEvent event) {
		if (!(event.getEntity() instanceof Player)) {
			return;
		}

		Player bukkit = (Player) event.getEntity();
		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());

		if (player != null && player.isGuestPlayer()) {
			event.setCancelled(true);
			return;
		}

		Player attackerBukkit = null;
		if (event.getDamager() instanceof Player) {
			attackerBukkit = (Player) event.getDamager();
		} else if (event.getDamager() instanceof Projectile) {
			ProjectileSource source = ((Projectile) event.getDamager()).getShooter();
			if (source instanceof Player) {
				attackerBukkit = (Player) source;
			}
		}

		if (attackerBukkit == null) {
			return;
		}

		MatchAbstractPlayer attacker = ArenaMatch.PLAYER_LOOKUP_TABLE.get(attackerBukkit.getUniqueId());

		// A match victim may only be hurt by someone in the same match. A victim outside any match
		// is protected only from non-guest match players. For example, a guest hitting an outside
		// player is not cancelled here.
		if (player != null) {
			if (attacker == null || !attacker.getMatch().equals(player.getMatch())) {
				event.setCancelled(true);
			}
		} else if (attacker != null && !attacker.isGuestPlayer()) {
			event.setCancelled(true);
		}
	}

	/**
	 * Cancels hits between living members of the same team in the same match.
	 */
	@EventHandler
	public void onFriendlyFireDamage(EntityDamageByEntityEvent event) {
		Player attacker = null;
		Player victim = null;
		if (event.getEntity() instanceof Player) {
			victim = (Player) event.getEntity();
		}
		if (event.getDamager() instanceof Player) {
			attacker = (Player) event.getDamager();
		}
		// Only arrows count as projectiles here. Other projectile types leave the attacker null,
		// and the event passes through this handler unchanged.
		if (event.getDamager() instanceof Arrow) {
			ProjectileSource source = ((Arrow) event.getDamager()).getShooter();
			if (source instanceof Player) {
				attacker = (Player) source;
			}
		}

		if (attacker == null || victim == null) {
			return;
		}

		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(attacker.getUniqueId());
		MatchAbstractPlayer otherPlayer = ArenaMatch.PLAYER_LOOKUP_TABLE.get(victim.getUniqueId());
		if (player == null || otherPlayer == null) {
			return;
		}

		if (player.equals(otherPlayer)) {
			return;
		}

		// Every condition must hold: two different team players, no allowed cause, and teammates
		// by areTeammates.
		if (player.isTeamPlayer() && otherPlayer.isTeamPlayer() && !isTeammateAttackAlllowed(event)) {
			boolean hasSameTeam = areTeammates(player.asTeamPlayer(), otherPlayer.asTeamPlayer());

			if (hasSameTeam) {
				event.setCancelled(true);
			}
		}

	}

	/**
	 * Players in different matches are never teammates. A dead player is never counted as a
	 * teammate either, so they can be hit.
	 */
	private boolean areTeammates(MatchTeamPlayer first, MatchTeamPlayer second) {
		if (!first.getMatch().equals(second.getMatch())) {
			return false;
		}

		return first.isAlive() && second.isAlive() && first.getTeam().equals(second.getTeam());
	}

	/**
	 * True only when the cause is PROJECTILE and the damager is a FishHook.
	 */
	private boolean isTeammateAttackAlllowed(EntityDamageByEntityEvent event) {
		return event.getCause() == EntityDamageEvent.DamageCause.PROJECTILE
				// fishing rod hooks may hit teammates
				&& event.getDamager() instanceof FishHook;
	}

	/**
	 * After the delay, hides the joining player from every online match player who is not in the
	 * joiner's own match. If the joiner is in no match, every online match player stops seeing
	 * them.
	 */
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();

		Duels.getScheduler().runSync(() -> {
			MatchAbstractPlayer joined = ArenaMatch.PLAYER_LOOKUP_TABLE.get(player.getUniqueId());
			for (UUID uuid : ArenaMatch.PLAYER_LOOKUP_TABLE.keySet()) {
				// The joiner's match is checked by UUID, which keeps their teammates and opponents
				// able to see them.
				if (joined != null && joined.getMatch().getPlayersUniqueId().contains(uuid)) {
					continue;
				}

				Player bukkit = Bukkit.getPlayer(uuid);
				if (bukkit == null) {
					continue;
				}

				bukkit.hidePlayer(PhoenixDuels.getInstance().getOriginal(), player);
			}
		}, 5L);
	}

	/**
	 * Blocks drops for guests, before the fight and while paused. Any other drop is passed to the
	 * match after optional tagging.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onItemDrop(PlayerDropItemEvent event) {
		if (event.getItemDrop().isDead()) {
			return;
		}

		Player bukkit = event.getPlayer();
		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		if (player == null) {
			return;
		}

		if (player.isGuestPlayer() || isBeforeFight(player.getMatch()) || isReconnectPaused(player)) {
			event.setCancelled(true);
			return;
		}

		// In modes that keep the inventory on death, dropped arrows get the duels-match-item tag.
		// Other dropped items are left untagged.
		if (event.getItemDrop().getItemStack().getType() == Material.ARROW
				&& !player.getMatch().getMode().isInventoryDropOnDeath()) {

			ItemBuilder item = ItemBuilder.of(event.getItemDrop().getItemStack());
			item.setNbtTag("duels-match-item", "true");
			event.getItemDrop().setItemStack(item.build());
		}

		player.getMatch().handleItemDrop(event.getItemDrop());
	}

	/**
	 * Same gating as dropping. In modes that keep the inventory on death, every picked-up item is
	 * tagged, not only arrows.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onItemPickUp(PlayerPickupItemEvent event) {
		if (event.getItem().isDead()) {
			return;
		}

		Player bukkit = event.getPlayer();
		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		if (player == null) {
			return;
		}

		if (player.isGuestPlayer() || isBeforeFight(player.getMatch()) || isReconnectPaused(player)) {
			event.setCancelled(true);
			return;
		}

		// The tag is written onto the ground item before handleItemPickup sees it.
		if (!player.getMatch().getMode().isInventoryDropOnDeath()) {
			ItemBuilder item = ItemBuilder.of(event.getItem().getItemStack());
			item.setNbtTag("duels-match-item", "true");
			event.getItem().setItemStack(item.build());
		}

		player.getMatch().handleItemPickup(event.getItem());
	}

	/**
	 * True for NOT_STARTED and ROUND_START, the two states before fighting begins.
	 */
	private boolean isBeforeFight(ArenaMatch match) {
		return match.getState() == MatchState.NOT_STARTED || match.getState() == MatchState.ROUND_START;
	}

	/**
	 * Holds players in place during a reconnect pause, and during round start when the cage
	 * provider blocks movement and the freeze feature is not disabled.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerMove(PlayerMoveEvent event) {
		Player bukkit = event.getPlayer();

		boolean disableFreeze = Duels.getFeatureToggles().isDisablePlayerFreeze();

		// Exact coordinate comparison, so pure head rotation returns at once without a lookup.
		if (event.getFrom().getX() == event.getTo().getX() && event.getFrom().getY() == event.getTo().getY()
				&& event.getFrom().getZ() == event.getTo().getZ()) {
			return;
		}

		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		if (player == null) {
			return;
		}

		// while paused, keep the player in place but allow looking around
		if (!player.isDisconnected() && isReconnectPaused(player)) {
			// Rebuilds the destination from the old position with the new yaw and pitch.
			Location frozen = event.getFrom().clone();
			frozen.setYaw(event.getTo().getYaw());
			frozen.setPitch(event.getTo().getPitch());
			event.setTo(frozen);
			return;
		}

		// Guests and any state other than ROUND_START are never frozen by the spawn snap below.
		if (player.isGuestPlayer() || player.getMatch().getState() != MatchState.ROUND_START) {
			return;
		}

		ArenaMatch match = player.getMatch();
		// The toggle is read before the movement check but is only applied here, after the pause
		// freeze, so it never disables the pause freeze.
		if (disableFreeze) {
			return;
		}
		if (!match.getCageProvider().isMovementBlocked()) {
			return;
		}

		Location spawnLocation = player.asTeamPlayer().getSpawnLocation();

		// Movement in a different world from the spawn is not corrected.
		Location spawn = player.asTeamPlayer().getSpawnLocation().clone();
		Location current = event.getTo().clone();
		if (!spawn.getWorld().equals(current.getWorld())) {
			return;
		}

		// Copies the current facing onto the spawn, so a snap-back keeps the player's view. The
		// distance check uses only x, y and z.
		spawnLocation.setYaw(current.getYaw());
		spawnLocation.setPitch(current.getPitch());
		if (current.getWorld().equals(spawnLocation.getWorld())) {
			// small tolerance before snapping the player back to spawn
			if (current.distance(spawnLocation) > 0.3) {
				Duels.getScheduler().teleport(player.getBukkit(), spawnLocation);
			}
		}
	}

	/**
	 * Forwards hits by valid projectiles shot by match players, guests included, to their match.
	 * Projectiles from other sources are ignored.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onProjectileHit(ProjectileHitEvent event) {
		if (!event.getEntity().isValid()) {
			return;
		}

		if (event.getEntity().getShooter() instanceof Player) {
			Player shooter = (Player) event.getEntity().getShooter();
			MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(shooter.getUniqueId());
			if (player == null) {
				return;
			}

			player.getMatch().handleProjectileHit(event.getEntity());
		}
	}

	/**
	 * Cancels physical trampling of farmland by any match player, guests included.
	 */
	@EventHandler
	public void onPlayerCropTrample(PlayerInteractEvent event) {
		Player bukkit = event.getPlayer();

		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		if (player == null) {
			return;
		}

		if (event.getAction() != Action.PHYSICAL) {
			return;
		}

		// Matches both material names, SOIL on older servers and FARMLAND on newer ones. The regex
		// must match the whole name.
		if (event.getClickedBlock() != null && event.getClickedBlock().getType().toString().matches("SOIL|FARMLAND")) {
			event.setCancelled(true);
		}
	}

	/**
	 * Only natural regeneration from saturation or regen is considered. Potions and other healing
	 * reasons pass.
	 */
	@EventHandler
	public void onPlayerRegainHealth(EntityRegainHealthEvent event) {
		if (!(event.getEntity() instanceof Player)) {
			return;
		}

		if (event.getRegainReason() != EntityRegainHealthEvent.RegainReason.SATIATED
				&& event.getRegainReason() != EntityRegainHealthEvent.RegainReason.REGEN) {
			return;
		}

		Player bukkit = (Player) event.getEntity();
		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		if (player == null) {
			return;
		}

		if (player.isGuestPlayer()) {
			return;
		}

		MatchState state = player.getMatch().getState();
		// Natural healing stops once the round has ended or the match is finished.
		if (state == MatchState.ROUND_END || state == MatchState.FINISHED) {
			event.setCancelled(true);
		}
	}

	/**
	 * Cancels vanilla statistic increments for match players when the feature toggle is on.
	 * Players outside a match are unaffected.
	 */
	@EventHandler
	public void onVanillaStatTracking(PlayerStatisticIncrementEvent event) {
		Player bukkit = event.getPlayer();

		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		boolean statTrackingDisabled = Duels.getFeatureToggles().isDisableVanillaStatTracking();
		if (player == null) {
			return;
		}

		if (statTrackingDisabled) {
			event.setCancelled(true);
		}
	}

	/**
	 * Command gating for match players, checked in order: leave alias, duel and party commands,
	 * plugin commands, admin bypass, then the configured blacklist or whitelist.
	 */
	@EventHandler
	public void onPlayerTypeLeaveAndCommands(PlayerCommandPreprocessEvent event) {
		Player bukkit = event.getPlayer();
		MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
		if (player == null) {
			return;
		}

		ArenaMatch match = player.getMatch();

		// args[0] is the label with its slash; for example, "/spawn home" gives "/spawn". A
		// message made only of spaces splits into an empty array.
		String[] args = event.getMessage().split(" ");
		if (args.length == 0) {
			return;
		}

		// The configured leave alias must match the whole label, ignoring case. Its
		// handlePlayerLeave call passes false, unlike the quit path.
		if (args[0].equalsIgnoreCase("/" + Duels.getConfiguration().getCommands().getLeaveAlternative())) {
			match.handlePlayerLeave(bukkit, false);
			event.setCancelled(true);
			return;
		}

		// Checked before the admin bypass, so admins are blocked too. Because this is
		// case-sensitive prefix matching, any label that starts with "/duel", such as
		// "/duelstats", is also blocked.
		if (args[0].startsWith("/duels") || args[0].startsWith("/duel") || args[0].startsWith("/party")
				|| args[0].startsWith("/phoenixduels:duels") || args[0].startsWith("/phoenixduels:duel")
				|| args[0].startsWith("/phoenixduels:party")) {
			Translations.send(bukkit, t("match.errors.blacklisted-command"));
			event.setCancelled(true);
			return;
		}

		// The plugin's own commands always pass, including for non-admins.
		if (args[0].equalsIgnoreCase("/pduels") || args[0].equalsIgnoreCase("/phoenixduels")) {
			return;
		}

		// Players with phoenixduels.admin skip the configured list.
		if (bukkit.hasPermission("phoenixduels.admin")) {
			return;
		}

		// Any mode other than BLACKLIST and WHITELIST lets every remaining command through.
		switch (Duels.getConfiguration().getMatchCommandsMode()) {
		case BLACKLIST:
			for (String c : Duels.getConfiguration().getMatchBlacklistCommands()) {
				String command = c.startsWith("/") ? c	: "/" + c;
				// Compares against the whole message, not just the label, so an entry can target a
				// subcommand. It also matches longer labels: an entry "tp" blocks "/tpa".
				if (event.getMessage().startsWith(command)) {
					Translations.send(bukkit, t("match.errors.blacklisted-command"));
					event.setCancelled(true);
					return;
				}
			}
			break;
		case WHITELIST:
			for (String c : Duels.getConfiguration().getMatchWhitelistCommands()) {
				String command = c.startsWith("/") ? c : "/" + c;
				if (event.getMessage().startsWith(command)) {
					return;
				}
			}
			// Any command not matching a whitelist entry is cancelled with the same
			// blacklisted-command message.
			Translations.send(bukkit, t("match.errors.blacklisted-command"));
			event.setCancelled(true);
			break;
		default:
			break;

		}
	}

}
