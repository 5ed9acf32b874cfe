/*
 * Collects a sound action in a menu: prepareFields lays out one text field and two number fields
 * under the keys sound, volume and pitch. getArguments reads them back by the same keys into the
 * ordered list sound, volume, pitch.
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
 * Builds a sound action: the sound, its volume and pitch.
 */
public class SoundActionBuilderLayout extends ActionBuilderLayout {

    public SoundActionBuilderLayout(ActionBuilderRegistry.ActionReceiver parent, ActionType type) {
        super(parent, type);
    }

    @Override
    protected void prepareFields(ContainerView view) {
        addText(view, 3, "sound", Material.NOTE_BLOCK, "Sound", "");
        addNumber(view, 5, "volume", Material.BELL, "Volume", 1.0);
        addNumber(view, 7, "pitch", Material.REPEATER, "Pitch", 1.0);
    }

    @Override
    protected List<String> getArguments(ContainerView view) {
        String sound = argument(view, "sound", "");
        // An empty sound yields null instead of a list; with a sound set and volume and pitch
        // untouched, the fallbacks give [sound, "1.0", "1.0"].
        return sound.isEmpty() ? null : Arrays.asList(sound, argument(view, "volume", "1.0"), argument(view, "pitch", "1.0"));
    }
}
