// Stand-in for CombatLogX's ICombatManager: which players are tagged in combat.
package com.github.sirblobman.combatlogx.api.manager;

import org.bukkit.entity.Player;

public interface ICombatManager {
    boolean isInCombat(Player player);
}
