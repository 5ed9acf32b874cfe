/*
 * Builds a potion effect action from an effect text field and two number fields, duration and
 * amplifier.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderRegistry;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionType;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;

/**
 * Builds a potion effect action: the effect, its duration and amplifier.
 */
public class PotionEffectActionBuilderLayout extends ActionBuilderLayout {

    public PotionEffectActionBuilderLayout(ActionBuilderRegistry.ActionReceiver parent, ActionType type) {
        super(parent, type);
    }

    @Override
    protected void prepareFields(ContainerView view) {
        addText(view, 3, "effect", Material.POTION, "Effect", "");
        // Both defaults are Integers, so duration and amplifier are stored and parsed back as
        // ints.
        addNumber(view, 5, "duration", Material.CLOCK, "Duration", 200);
        addNumber(view, 7, "amplifier", Material.GLOWSTONE_DUST, "Amplifier", 0);
    }

    @Override
    protected List<String> getArguments(ContainerView view) {
        String effect = argument(view, "effect", "");
        // An empty effect returns null. Otherwise the three arguments fall back to the fields'
        // defaults, so effect "speed" with untouched numbers serializes as "[NAME] speed;200;0".
        return effect.isEmpty() ? null : Arrays.asList(effect, argument(view, "duration", "200"), argument(view, "amplifier", "0"));
    }
}
