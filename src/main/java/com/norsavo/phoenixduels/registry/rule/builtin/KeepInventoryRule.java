/*
 * Declares the KEEP_INVENTORY rule key as allowed in FFA, with no event handling of its own.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

public class KeepInventoryRule extends Rule {

    @Override
    public Key getKey() {
        return Rules.KEEP_INVENTORY;
    }

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        // A null return means this rule builds no match listener.
        return null;
    }
}
