/*
 * A loadout that leaves the player with the inventory they already carry. Its setup does nothing,
 * it asks for no restore, and its type name is fixed to the same text as its key.
 */
package com.norsavo.phoenixduels.registry.loadout.buitin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.registry.loadout.Loadout;
import com.norsavo.phoenixduels.registry.loadout.Loadouts;

import lombok.Getter;

public class PlayerInventoryLoadout extends Loadout {
    @Getter
    @ConfigField(path = "type")
    private final String typeName;

    public PlayerInventoryLoadout() {
        typeName = "PLAYER_INVENTORY";
    }

    @Override
    public Key getKey() {
        return Loadouts.PLAYER_INVENTORY;
    }

    /**
     * False because setup never touches the inventory, so nothing needs to be put back.
     */
    @Override
    public boolean shouldRestoreInventory() {
        return false;
    }

    @Override
    public void setup(MatchTeamPlayer matchPlayer, boolean includeProtections) {
        // No need for setup as player already has their inventory... do nothing.
    }
}
