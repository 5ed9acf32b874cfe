/*
 * Captures a player's inventory, potion effects, location and vital stats when they are held, and
 * writes them back onto the player on restore. Items are cloned on capture and again on apply, so
 * the snapshot stays unchanged and can be applied more than once.
 */
package com.norsavo.phoenixduels.managers.matchs.match.reconnect;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.limbo.InventoryUtil;

import java.util.ArrayList;
import java.util.Collection;

import lombok.Getter;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;

/**
 * A copy of a player's live state taken when they are held, including the location and status
 * needed to continue the same fight.
 */
@Getter
public class ReconnectSnapshot {

    /**
     * Slots 0 to 40 are read and written one by one.
     */
    private static final int INVENTORY_SLOTS = 41;

    private final ItemStack[] contents;
    private final Collection<PotionEffect> potionEffects;
    private final Location location;
    private final GameMode gameMode;
    private final double health;
    private final double maxHealth;
    private final int foodLevel;
    private final float saturation;
    private final float exhaustion;
    private final int fireTicks;
    private final int remainingAir;
    private final int level;
    private final float exp;
    private final int heldItemSlot;

    private ReconnectSnapshot(Player player) {
        PlayerInventory inventory = player.getInventory();
        // The wrapper is used only to read the base max-health attribute value.
        PlayerWrapper wrapper = Utilities.getNMSFactory().wrapPlayer(player);

        this.contents = new ItemStack[INVENTORY_SLOTS];
        for (int i = 0; i < INVENTORY_SLOTS; i++) {
            ItemStack item = inventory.getItem(i);
            // Items are cloned so later changes to the live inventory do not alter the snapshot.
            this.contents[i] = item == null ? null : item.clone();
        }

        this.potionEffects = new ArrayList<>(player.getActivePotionEffects());
        this.location = player.getLocation().clone();
        this.gameMode = player.getGameMode();
        this.health = player.getHealth();
        this.maxHealth = wrapper.getBaseAttributeValue(PlayerWrapper.Attribute.GENERIC_MAX_HEALTH);
        this.foodLevel = player.getFoodLevel();
        this.saturation = player.getSaturation();
        this.exhaustion = player.getExhaustion();
        this.fireTicks = player.getFireTicks();
        this.remainingAir = player.getRemainingAir();
        this.level = player.getLevel();
        this.exp = player.getExp();
        this.heldItemSlot = inventory.getHeldItemSlot();
    }

    /**
     * Captures the live state of the given player.
     */
    public static ReconnectSnapshot capture(Player player) {
        return new ReconnectSnapshot(player);
    }

    /**
     * Replaces the player's live state with the snapshot.
     */
    public void apply(Player player) {
        // The inventory is cleared first, so items picked up since the hold do not remain.
        InventoryUtil.clearPlayerInventory(player);

        // Items are cloned again so the stored items never become the live ones.
        ItemStack[] clonedContents = new ItemStack[INVENTORY_SLOTS];
        for (int i = 0; i < INVENTORY_SLOTS; i++) {
            clonedContents[i] = this.contents[i] == null ? null : this.contents[i].clone();
        }
        Utilities.getNMSFactory().setInventoryContents(player.getInventory(), clonedContents);
        // The held slot is set after the contents so the same hotbar slot is selected as at the
        // hold.
        player.getInventory().setHeldItemSlot(this.heldItemSlot);

        InventoryUtil.clearPlayerActivePotions(player);
        for (PotionEffect effect : this.potionEffects) {
            // The true flag makes each stored effect replace any existing effect of the same type.
            player.addPotionEffect(effect, true);
        }

        player.setGameMode(this.gameMode);
        // Max health is set before health so the clamp on the next line uses the restored maximum.
        player.setMaxHealth(this.maxHealth);
        // Health is clamped between 0.5 and the max: a stored 25 with max 20 gives 20, and a
        // stored 0 gives 0.5, so the player is not restored dead.
        player.setHealth(Math.max(0.5D, Math.min(this.health, player.getMaxHealth())));
        player.setFoodLevel(this.foodLevel);
        player.setSaturation(this.saturation);
        player.setExhaustion(this.exhaustion);
        player.setFireTicks(this.fireTicks);
        player.setRemainingAir(this.remainingAir);
        player.setLevel(this.level);
        player.setExp(this.exp);
        // Fall distance is zeroed so any fall built up before the restore does not carry over.
        player.setFallDistance(0F);
    }
}
