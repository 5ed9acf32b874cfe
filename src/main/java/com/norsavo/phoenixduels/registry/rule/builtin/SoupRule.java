/*
 * Turns mushroom stew into an instant heal for players in a match. Three @ConfigField settings are
 * edited through the components from prepareEditorComponents, whose callbacks write straight back
 * into the fields. The match listener reads them on each use: heartsToRegen sets the heal,
 * cancelIfAlreadyFull blocks drinking at full health, and removeEmptyBowl decides whether the stew
 * vanishes or leaves a bowl. When bowls are left behind, the listener also deletes any bowl a
 * player drops.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.editor.layouts.mode.rule.EditorArenaModeRuleLayout;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

@Getter
@Setter
public class SoupRule extends Rule {

  /**
   * Hearts, not health points, healed per stew; the listener doubles it, so the default 3.5 gives
   * 7 health.
   */
  @ConfigField
  private double heartsToRegen = 3.5;
  @ConfigField
  private boolean removeEmptyBowl = true;
  @ConfigField
  private boolean cancelIfAlreadyFull = true;

  @Override
  public boolean isFFAAllowed() {
    return true;
  }

  @Override
  public Key getKey() {
    return Rules.SOUP;
  }

  @Override
  public List<EditableObject<?>> prepareEditorComponents(final EditorArenaModeRuleLayout layout, final ContainerView view) {
    // Returns three editable components; each one's change callback overwrites its field, and the
    // number formatter renders one decimal, so 3.5 shows as "3.5 heart(s)".
    return Lists.newArrayList(
      new EditableNumber(SlotCompound.from(3,2),
        Ui.createData(Material.REDSTONE,
        Translatable.literal("Hearts to Regen"),
        Translatable.literal("By clicking here you will be able","to change the amount of hearts that","will be regen when consuming a soup.")
      ),
      heartsToRegen
      ).setFormatter(
        value -> Translatable.literal(String.format("%.1f heart(s)", value.doubleValue()))
      ).setOnValueChange(newValue -> this.heartsToRegen = newValue.doubleValue()),
      new EditableBoolean(SlotCompound.from(5,2),
        Ui.createData(Material.BOWL,
            Translatable.literal("Remove Empty Bowl"),
            Translatable.literal("By clicking here you will be able","to define if a soup bowl will","be removed after being consumed.")
        ),
        Translatable.label("enabled"),
        removeEmptyBowl
      ).setOnValueChange(newValue -> this.removeEmptyBowl = newValue),
      new EditableBoolean(SlotCompound.from(7,2),
        Ui.createData(Material.STICK,
          Translatable.literal("Cancel If Already Full"),
          Translatable.literal("By clicking here you will be able","to define if a soup will be consumed","if a player is already full.")
        ),
        Translatable.label("enabled"),
        cancelIfAlreadyFull
      ).setOnValueChange(newValue -> this.cancelIfAlreadyFull = newValue)
    );
  }

  @Override
  public ArenaRuleListener prepareMatchListener(final ArenaMatch match) {
    return new ArenaRuleListener(match) {

      @EventHandler
      public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if(!isEventValid(player)) {
          return;
        }
        // Only right clicks with the main hand count; the hand check keeps the same click from
        // being handled a second time for the off hand.
        if((event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK)
            || event.getHand() != EquipmentSlot.HAND) {
          return;
        }
        final ItemStack item = player.getItemInHand();
        if(item.getType() == Material.MUSHROOM_STEW) {
          // Exact equality on the double health values: a player at 19.5 of 20 is not full and may
          // drink. With the default 3.5 hearts, health 15 of 20 becomes min(15 + 7, 20) = 20.
          if(player.getHealth() == player.getMaxHealth() && cancelIfAlreadyFull) {
            event.setCancelled(true);
            return;
          }

          // One heart is two health points
          player.setHealth(Math.min(player.getHealth() + SoupRule.this.heartsToRegen * 2, player.getMaxHealth()));

          // With removeEmptyBowl the stew is used up: a stack of 3 drops to 2, and a single stew
          // leaves the hand empty; otherwise the held item is replaced by one empty bowl.
          if(removeEmptyBowl) {
            final int amount = item.getAmount();
            if(amount > 1) {
              item.setAmount(amount - 1);
            } else {
              player.setItemInHand(new ItemStack(Material.AIR));
            }
          } else {
            player.setItemInHand(new ItemStack(Material.BOWL));
          }
        }
      }

      @EventHandler
      public void onPlayerDropBowl(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        if(!isEventValid(player)) {
          return;
        }
        final Item item = event.getItemDrop();
        // Bowls are deleted only when removeEmptyBowl is false, the case in which drinking leaves
        // bowls behind; removing the dropped entity keeps them off the arena floor.
        if(!removeEmptyBowl && item.getItemStack().getType() == Material.BOWL) {
          item.remove();
        }
      }

    };
  }
}
