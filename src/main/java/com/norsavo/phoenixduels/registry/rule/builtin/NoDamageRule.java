/*
 * Neutralises damage taken by players in a match, with a configurable choice between zeroing the
 * damage and cancelling the whole hit. The editor exposes that choice as a toggle whose callback
 * writes straight into cancelHit. The per-match listener reads the same field on every damage
 * event, so a change made in the editor applies to every event handled after it.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.editor.layouts.mode.rule.EditorArenaModeRuleLayout;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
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
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageEvent;

@Setter
public class NoDamageRule extends Rule {

  @Getter
  @ConfigField
  private boolean cancelHit = false;

  @Override
  public boolean isFFAAllowed() {
    return true;
  }

  @Override
  public Key getKey() {
    return Rules.NO_DAMAGE;
  }

  @Override
  public List<EditableObject<?>> prepareEditorComponents(final EditorArenaModeRuleLayout layout, final ContainerView view) {
    return Lists.newArrayList(
      new EditableBoolean(SlotCompound.from(5,2),
        Ui.createData(Material.IRON_SWORD,
          Translatable.literal("Cancel Hit"),
          Translatable.literal("By clicking here you will be able","to define if only the damage is", "cancelled or also the hit.")
        ),
        Translatable.label("enabled"),
        cancelHit
      ).setOnValueChange(newValue -> this.cancelHit = newValue));
  }

  @Override
  public ArenaRuleListener prepareMatchListener(final ArenaMatch match) {
    return new ArenaRuleListener(match) {
      @EventHandler
      public void onEntityDamage(EntityDamageEvent event) {
        if(!(event.getEntity() instanceof Player)) {
          return;
        }
        final Player player = (Player) event.getEntity();
        if(!isEventValid(player)) {
          return;
        }

        // Instant-kill damage is let through
        if(event.getDamage() >= 9999.0) {
          return;
        }

        if(cancelHit) {
          event.setCancelled(true);
          return;
        }

        // Reached only when cancelHit is false: the event stays uncancelled, so the hit still
        // lands but takes no health.
        event.setDamage(0);
      }
    };
  }
}
