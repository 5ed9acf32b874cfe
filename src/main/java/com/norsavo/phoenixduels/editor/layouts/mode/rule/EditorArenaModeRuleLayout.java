/*
 * Shows an editor page for one rule of a mode, using whatever components the rule itself prepares.
 * Each editable component keeps its existing change callback but is wrapped so the mode is
 * persisted right after that callback runs. An IllegalStateException from the rule's preparation
 * is replaced by one naming the rule key.
 */
package com.norsavo.phoenixduels.editor.layouts.mode.rule;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.rule.Rule;

import java.util.List;
import java.util.function.Consumer;

public class EditorArenaModeRuleLayout extends EditorFacade.EditorLayout {

    private final Mode mode;
    private final Rule rule;

    public EditorArenaModeRuleLayout(Mode mode, Rule rule, EditorFacade.EditorLayout parent) {
        // The title carries the mode's identifier, not the rule's.
        super(String.format("Editor > Edit %s Mode", mode.getIdentifier()), parent);

        this.mode = mode;
        this.rule = rule;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPrepare(ContainerView view) {
        try {
            List<? extends DisplayableComponent> components = rule.prepareEditorComponents(this, view);
            for (DisplayableComponent component : components) {
                if (component instanceof EditableObject) {
                    // The raw Consumer is used because the component's value type differs per rule
                    // and is unknown here.
                    EditableObject wrappedComponent = (EditableObject) component;
                    //noinspection rawtypes
                    Consumer consumer = wrappedComponent.getOnValueChange();
                    //noinspection unchecked
                    wrappedComponent.setOnValueChange(value -> {
                        // The original callback runs first so the save sees the updated value.
                        consumer.accept(value);
                        save(view);
                    });
                }
                // Non-editable components are added unchanged.
                addComponent(view, component);
            }
        } catch (IllegalStateException exception) {
            throw new IllegalStateException("Layout not defined for rule \"" + rule.getKey() + "\"");
        }
    }

    /**
     * The first save of an unregistered mode registers it; later saves update it. Errors go to the
     * viewer.
     */
    public void save(ContainerView view) {
        try {
            ModesManager manager = Duels.getModesManager();
            if (!mode.isRegistered()) {
                manager.registerMode(mode, true);
            } else {
                manager.saveMode(mode);
            }
        } catch (Exception e) {
            Translations.error(view.getViewer(), e);
        }
    }
}
