package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.BedrockClicks;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.ClickableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.bukkit.entity.Player;

/**
 * A component that edits a value: clicks change it (each kind of editable its own way), every
 * new value goes through the modifiers, then the validators, and once stored the value-change
 * handler gets it. The value is held by the component, or in the view's data when it is bound to
 * a {@link MutableData}.
 *
 * @param <T> the type of the value
 */
public abstract class EditableObject<T> extends ClickableComponent<EditableObject<T>> {
    /**
     * Matched after trimming, ignoring case.
     */
    private static final String CANCEL_WORD = "cancel";

    /**
     * Used only while no MutableData is bound.
     */
    private T value;
    private final MutableData<T> mutableData;
    private Consumer<T> onValueChange = newValue -> {
    };
    private Function<T, Translatable> formatter;
    private final List<ObjectModifiers.Modifier<T>> modifiers = new ArrayList<>();
    private final List<Validator<T>> validators = new ArrayList<>();
    /** The name the value is shown under in the lore; "Value" when not set. */
    private Translatable label;

    protected EditableObject(SlotCompound slot, ComponentData data, T value) {
        super(slot, data);
        this.value = value;
        this.mutableData = null;
    }

    protected EditableObject(SlotCompound slot, ComponentData data, MutableData<T> mutableData) {
        super(slot, data);
        // value stays null; getValue reads the bound data instead.
        this.mutableData = mutableData;
    }

    /**
     * Shows the value under the given name in the lore.
     */
    public EditableObject<T> setLabel(Translatable label) {
        this.label = label;
        return this;
    }

    public Translatable getLabel() {
        return label;
    }

    public T getValue() {
        return mutableData != null ? mutableData.get(getContainerView()) : value;
    }

    /**
     * Stores a new value after the modifiers and validators, then tells the value-change handler.
     * A refused value leaves the old one and is explained to the player, if there is one.
     * Returns whether the value was stored.
     */
    public boolean setValue(T newValue, Player player) {
        T processed = newValue;
        try {
            // Modifiers run in the order they were added, each getting the previous result.
            for (ObjectModifiers.Modifier<T> modifier : modifiers) {
                processed = modifier.process(processed);
            }
        } catch (IllegalArgumentException refused) {
            tell(player, "§c" + refused.getMessage());
            return false;
        }
        // Validators test the modified value. The first one that fails stops the rest and stores
        // nothing.
        for (Validator<T> validator : validators) {
            if (!validator.test.test(processed)) {
                tell(player, t(validator.message)[0]);
                return false;
            }
        }
        // With bound data but no view, the value goes to the field, while getValue keeps reading
        // the bound data.
        if (mutableData != null && getContainerView() != null) {
            mutableData.set(getContainerView(), processed);
        } else {
            this.value = processed;
        }
        // Called after storing, so the handler already sees the new value through getValue.
        onValueChange.accept(processed);
        return true;
    }

    public boolean setValue(T newValue) {
        // A refusal message goes to the view's viewer. Without a view, no message is sent.
        return setValue(newValue, getContainerView() == null ? null : getContainerView().getViewer());
    }

    public Consumer<T> getOnValueChange() {
        return onValueChange;
    }

    public EditableObject<T> setOnValueChange(Consumer<T> onValueChange) {
        // null is replaced by a no-op, so the handler is never null when called.
        this.onValueChange = onValueChange == null ? newValue -> {
        } : onValueChange;
        return this;
    }

    /**
     * How the value is written in the lore.
     */
    public EditableObject<T> setFormatter(Function<T, Translatable> formatter) {
        this.formatter = formatter;
        return this;
    }

    public EditableObject<T> addModifier(ObjectModifiers.Modifier<T> modifier) {
        modifiers.add(modifier);
        return this;
    }

    /**
     * Refuses new values the test fails, with the message.
     */
    public EditableObject<T> addValidator(Predicate<T> test, Translatable message) {
        validators.add(new Validator<>(test, message));
        return this;
    }

    /**
     * The value as the lore shows it.
     */
    public String format(T shown) {
        if (formatter != null) {
            return t(formatter.apply(shown))[0];
        }
        // Without a formatter, null is shown as grey "None".
        return shown == null ? "§7None" : String.valueOf(shown);
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        List<String> lines = new ArrayList<>();
        lines.add("§f" + (label == null ? "Value" : t(label)[0]) + ": §e" + format(getValue()));
        return lines;
    }

    /**
     * Asks the clicking player for a text (a form for Bedrock players, else the next chat line;
     * "cancel" keeps the value), hands it to the parser and reopens the view.
     */
    protected void askForInput(ClickViewContext context, String current, Consumer<String> parser) {
        Player player = context.getViewer();
        ContainerView view = context.getContainerView();
        // The first line of the translated title, or empty when there is no data.
        String title = getData() == null ? "" : t(getData().getTitle())[0];
        Consumer<String> answer = text -> {
            // A null answer or the cancel word keeps the value; the view reopens either way.
            if (text != null && !text.trim().equalsIgnoreCase(CANCEL_WORD)) {
                parser.accept(text);
            }
            reopen(view);
        };
        // The inventory is closed so the player can answer in the form or in chat.
        player.closeInventory();
        // When the form was sent, the answer comes through it and chat is not used.
        if (BedrockClicks.ask(player, title, title, "", current == null ? "" : current, answer)) {
            return;
        }
        tell(player, "§eType the new value of §f" + title + " §ein chat, or §fcancel §eto keep §f"
                + (current == null || current.isEmpty() ? "none" : current) + "§e.");
        UiComponents.awaitInput(player, answer);
    }

    /**
     * Opens the view again, where its layout shows the current values.
     */
    protected void reopen(ContainerView view) {
        // The view is not reopened for a viewer who has left meanwhile.
        if (view != null && view.getViewer() != null && view.getViewer().isOnline()) {
            view.getContainer().open(view);
        }
    }

    protected static void tell(Player player, String message) {
        if (player != null && message != null && !message.isEmpty()) {
            player.sendMessage(message);
        }
    }

    private static final class Validator<T> {
        private final Predicate<T> test;
        private final Translatable message;

        private Validator(Predicate<T> test, Translatable message) {
            this.test = test;
            this.message = message;
        }
    }
}
