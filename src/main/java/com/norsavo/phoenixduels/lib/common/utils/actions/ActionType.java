package com.norsavo.phoenixduels.lib.common.utils.actions;

import java.util.function.Function;

import lombok.Getter;

import org.bukkit.Material;

/**
 * A registered kind of action: its name, how an action is built from its arguments, and the icon
 * the action editor shows for it.
 */
@Getter
public class ActionType {
    private final String name;
    private final Function<String[], Action> creator;
    /**
     * PAPER unless icon() sets another. icon() returns this type, so it can follow
     * registerAction().
     */
    private Material icon = Material.PAPER;

    public ActionType(String name, Function<String[], Action> creator) {
        this.name = name;
        this.creator = creator;
    }

    public ActionType icon(Material icon) {
        this.icon = icon;
        return this;
    }

    public Action create(String[] arguments) {
        return creator.apply(arguments);
    }
}
