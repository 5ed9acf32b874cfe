/*
 * Builds a command action from two fields, who runs it and the command text, and joins them into
 * one argument.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderRegistry;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Material;

/**
 * Builds a command action: who runs it (console or player) and the command.
 */
public class CommandActionBuilderLayout extends ActionBuilderLayout {

    public CommandActionBuilderLayout(ActionBuilderRegistry.ActionReceiver parent, ActionType type) {
        super(parent, type);
    }

    @Override
    protected void prepareFields(ContainerView view) {
        // The first option, console, is also the fallback getArguments uses for the executor.
        addOption(view, 4, "executor", Material.COMMAND_BLOCK, "Run by", Arrays.asList("console", "player"));
        addText(view, 6, "command", Material.PAPER, "Command", "");
    }

    @Override
    protected List<String> getArguments(ContainerView view) {
        String command = argument(view, "command", "");
        // An empty command blocks the Add button.
        if (command.isEmpty()) {
            return null;
        }
        // One leading slash is dropped: executor "player" with command "/spawn" gives the argument
        // "player spawn".
        return Collections.singletonList(argument(view, "executor", "console") + " " + (command.startsWith("/") ? command.substring(1) : command));
    }
}
