// Stand-in for DeluxeCombat's CombatHook: a hook another plug-in registers so DeluxeCombat asks it whether players may fight and be tagged.
package nl.marido.deluxecombat.hooks.template;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;

public abstract class CombatHook {
    private static final List<CombatHook> REGISTERED = new CopyOnWriteArrayList<>();

    private boolean enabled = true;

    public CombatHook(String name, String version) {
    }

    public abstract boolean canCombat(Player victim, Player attacker);

    public abstract boolean canBeTagged(Player victim, Player attacker);

    public void register() {
        if (!REGISTERED.contains(this))
            REGISTERED.add(this);
    }

    public void unregister() {
        REGISTERED.remove(this);
    }

    public void disable() {
        enabled = false;
    }
}
