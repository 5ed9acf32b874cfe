/*
 * Registers a DeluxeCombat hook that always allows combat but blocks combat tags on players who
 * are in a duel. initialize creates, registers and stores a single instance. shutdown clears both
 * static fields before disabling and unregistering it, so it does nothing when initialize never
 * ran or shutdown already ran.
 */
package com.norsavo.phoenixduels.limbo.hooks;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;

import nl.marido.deluxecombat.hooks.template.CombatHook;

import org.bukkit.entity.Player;

public class DeluxeCombatHook extends CombatHook {

    private static PhoenixDuels PLUGIN;

    private static DeluxeCombatHook REGISTERED;

    public static void initialize(PhoenixDuels plugin) {
        PLUGIN = plugin;

        DeluxeCombatHook hook = new DeluxeCombatHook();
        hook.register();
        REGISTERED = hook;
    }

    public static void shutdown() {
        DeluxeCombatHook hook = REGISTERED;
        REGISTERED = null;
        PLUGIN = null;
        if (hook == null) return;
        hook.disable();
        hook.unregister();
    }

    public DeluxeCombatHook() {
        super("phoenixduels", "1.0");
    }

    public boolean canCombat(Player victim, Player attacker) {
        return true;
    }

    public boolean canBeTagged(Player victim, Player attacker) {
        // A victim found in the match lookup table is in a duel and cannot be tagged; everyone
        // else can.
        return !ArenaMatch.PLAYER_LOOKUP_TABLE.containsKey(victim.getUniqueId());
    }
}
