/*
 * Builds a game mode action from a choice among the names of the server's GameMode constants.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderRegistry;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;

/**
 * Builds a game mode action: the mode to set.
 */
public class GamemodeActionBuilderLayout extends ActionBuilderLayout {

    public GamemodeActionBuilderLayout(ActionBuilderRegistry.ActionReceiver parent, ActionType type) {
        super(parent, type);
    }

    @Override
    protected void prepareFields(ContainerView view) {
        // Names in enum order; the first one is what an untouched field shows.
        List<String> modes = new ArrayList<>();
        for (GameMode mode : GameMode.values()) {
            modes.add(mode.name());
        }
        addOption(view, 5, "gamemode", Material.DIAMOND_PICKAXE, "Game mode", modes);
    }

    @Override
    protected List<String> getArguments(ContainerView view) {
        // Falls back to the same first name, so the argument matches what the field showed and is
        // never null.
        return Collections.singletonList(argument(view, "gamemode", GameMode.values()[0].name()));
    }
}
