package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.BedrockClicks;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import lombok.Getter;

/**
 * A component that answers clicks: each click action (a kind of click and its text, listed in
 * the lore) runs its handler. A locked component, or one with an error that holds, ignores
 * clicks.
 *
 * @param <T> the component's own type, returned by the chained setters
 */
public abstract class ClickableComponent<T extends ClickableComponent<T>> extends DisplayableComponent {
    /**
     * Kept in insertion order, which is the order the lore lists them. setClickAction keeps at
     * most one action per kind of click.
     */
    private final Map<ClickAction, BiConsumer<T, ClickViewContext>> clickActions = new LinkedHashMap<>();
    /** Whether a click is refused now; tested with the component itself. */
    @Getter
    private Predicate<T> locked;
    @Getter
    private boolean showClickActions = true;

    protected ClickableComponent(SlotCompound slot, ComponentData data) {
        super(slot, data);
    }

    protected ClickableComponent(ComponentData data) {
        super(data);
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T setClickAction(ClickAction action, Consumer<ClickViewContext> handler) {
        return setClickAction(action, (component, context) -> handler.accept(context));
    }

    /**
     * Sets what a kind of click does, replacing the action on the same kind of click.
     */
    public T setClickAction(ClickAction action, BiConsumer<T, ClickViewContext> handler) {
        // Matched by kind of click, not by equality, because an action with the same kind but a
        // different text is a different key.
        clickActions.keySet().removeIf(existing -> existing.getClickType() == action.getClickType());
        clickActions.put(action, handler);
        return self();
    }

    /**
     * Moves the action of one kind of click to another kind.
     */
    public T swapClickAction(ClickAction.ClickType from, ClickAction.ClickType to) {
        // The map is rebuilt so the lore order stays while keys change. Actions on either kind
        // trade places; for example, the left-click handler moves to right click and the
        // right-click handler to left.
        Map<ClickAction, BiConsumer<T, ClickViewContext>> swapped = new LinkedHashMap<>();
        for (Map.Entry<ClickAction, BiConsumer<T, ClickViewContext>> entry : clickActions.entrySet()) {
            ClickAction action = entry.getKey();
            if (action.getClickType() == from) {
                swapped.put(action.withClickType(to), entry.getValue());
            } else if (action.getClickType() == to) {
                swapped.put(action.withClickType(from), entry.getValue());
            } else {
                swapped.put(action, entry.getValue());
            }
        }
        clickActions.clear();
        clickActions.putAll(swapped);
        return self();
    }

    /**
     * Takes away what a kind of click does.
     */
    public T removeClickAction(ClickAction.ClickType clickType) {
        clickActions.keySet().removeIf(existing -> existing.getClickType() == clickType);
        return self();
    }

    /**
     * Shows the given action in the lore in place of the one on the same kind of click, which keeps
     * its handler; nothing changes when no action is on that kind of click.
     */
    public T replaceDisplayAction(ClickAction action) {
        // The replaced action keeps both its place in the lore and its handler.
        Map<ClickAction, BiConsumer<T, ClickViewContext>> replaced = new LinkedHashMap<>();
        for (Map.Entry<ClickAction, BiConsumer<T, ClickViewContext>> entry : clickActions.entrySet()) {
            replaced.put(entry.getKey().getClickType() == action.getClickType() ? action : entry.getKey(), entry.getValue());
        }
        clickActions.clear();
        clickActions.putAll(replaced);
        return self();
    }

    /**
     * The actions listed in the lore (none when they are hidden).
     */
    public List<ClickAction> getDisplayActions() {
        // A copy, so callers cannot change the registered actions.
        return showClickActions ? new ArrayList<>(clickActions.keySet()) : new ArrayList<>();
    }

    public T setShowClickActions(boolean showClickActions) {
        this.showClickActions = showClickActions;
        return self();
    }

    public T setLocked(Predicate<T> locked) {
        this.locked = locked;
        return self();
    }

    public boolean isLocked() {
        // A null predicate means never locked. The predicate is tested again on every click.
        return locked != null && locked.test(self());
    }

    /**
     * Whether the click is on one of this component's slots.
     */
    public boolean isClicking(ClickViewContext context) {
        for (int slot : getSlot().asArray()) {
            if (slot == context.getRawSlot()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the action of the kind of click made, unless locked or in error. A Bedrock player,
     * whose client makes only some kinds of click, chooses among several actions in a form.
     */
    public void onClick(ClickViewContext context) {
        // A refused click is dropped silently, with no message to the player.
        if (isLocked() || hasErrors()) {
            return;
        }
        // Copied so that the sorting below does not change the lore order.
        List<Map.Entry<ClickAction, BiConsumer<T, ClickViewContext>>> entries = new ArrayList<>(clickActions.entrySet());
        // The form is used only with several actions and a layout to format their texts. A single
        // action goes through the normal matching below.
        if (entries.size() > 1 && getContainerLayout() != null && BedrockClicks.isBedrock(context.getViewer())) {
            List<String> choices = new ArrayList<>();
            for (Map.Entry<ClickAction, BiConsumer<T, ClickViewContext>> entry : entries) {
                choices.add(ClickActionsFacade.format(getContainerLayout(), entry.getKey()));
            }
            // The chosen index points into the copied entries, and cancelling the form does
            // nothing.
            BedrockClicks.pick(context.getViewer(), getData() == null ? "" : t(getData().getTitle())[0], choices,
                    index -> entries.get(index).getValue().accept(self(), context), () -> {
                    });
            return;
        }
        // An action on exactly this kind of click goes before one on left-or-right clicks.
        entries.sort(java.util.Comparator.comparing(entry -> entry.getKey().getClickType() == ClickAction.ClickType.LEFT_AND_RIGHT));
        for (Map.Entry<ClickAction, BiConsumer<T, ClickViewContext>> entry : entries) {
            // The first action whose kind matches the click runs, and no other.
            if (entry.getKey().getClickType().matches(context)) {
                entry.getValue().accept(self(), context);
                return;
            }
        }
    }

    @Override
    protected List<String> buildLore(RenderViewContext context) {
        List<String> lore = super.buildLore(context);
        // Without a layout the action texts cannot be translated, so the lore is left without
        // them.
        if (getContainerLayout() == null) {
            return lore;
        }
        return ClickActionsFacade.applyActions(getContainerLayout(), lore, getDisplayActions());
    }

    @Override
    public T setFixedPosition(boolean fixedPosition) {
        super.setFixedPosition(fixedPosition);
        return self();
    }

    @Override
    public T addWarning(Translatable message) {
        super.addWarning(message);
        return self();
    }

    @Override
    public T addWarning(BooleanSupplier condition, Translatable message) {
        super.addWarning(condition, message);
        return self();
    }

    @Override
    public T addWarning(BooleanSupplier condition, String message) {
        super.addWarning(condition, message);
        return self();
    }

    @Override
    public T addError(Translatable message) {
        super.addError(message);
        return self();
    }

    @Override
    public T addError(BooleanSupplier condition, Translatable message) {
        super.addError(condition, message);
        return self();
    }

    @Override
    public T addError(BooleanSupplier condition, String message) {
        super.addError(condition, message);
        return self();
    }
}
