/*
 * Builds a one-argument action from a text field holding the message.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderRegistry;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionType;

import java.util.Collections;
import java.util.List;

import org.bukkit.Material;

/**
 * Builds an action whose one argument is a message (message, action bar, broadcast).
 */
public class MessageActionBuilderLayout extends ActionBuilderLayout {

    public MessageActionBuilderLayout(ActionBuilderRegistry.ActionReceiver parent, ActionType type) {
        super(parent, type);
    }

    @Override
    protected void prepareFields(ContainerView view) {
        // The field starts empty, so the player must type a message before Add succeeds.
        addText(view, 5, "message", Material.PAPER, "Message", "");
    }

    @Override
    protected List<String> getArguments(ContainerView view) {
        String message = argument(view, "message", "");
        // An empty message returns null, which makes confirm warn the player instead of handing on
        // the action. Otherwise the text is the only argument.
        return message.isEmpty() ? null : Collections.singletonList(message);
    }
}
