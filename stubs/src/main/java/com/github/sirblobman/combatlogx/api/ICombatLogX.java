// Stand-in for CombatLogX's API: the CombatLogX plug-in, which tags players in combat.
package com.github.sirblobman.combatlogx.api;

import com.github.sirblobman.combatlogx.api.manager.ICombatManager;

public interface ICombatLogX {
    ICombatManager getCombatManager();
}
