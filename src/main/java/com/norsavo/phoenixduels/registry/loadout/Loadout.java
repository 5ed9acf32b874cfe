/*
 * Abstract base for a match loadout: each one has a key, a type name and a flag telling whether
 * the inventory should be restored, and applies itself to one match player in setup. The
 * registry's adapter handles it in configuration.
 */
package com.norsavo.phoenixduels.registry.loadout;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.Adaptable;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.registry.LoadoutRegistry;

@Adaptable(adapter = LoadoutRegistry.LoadoutAdapter.class)
public abstract class Loadout {

    public abstract Key getKey();

    @Deprecated
    public abstract String getTypeName();

    public abstract boolean shouldRestoreInventory();

    public abstract void setup(MatchTeamPlayer matchPlayer, boolean includeProtections);
}
