package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import lombok.Getter;
import lombok.Setter;

/**
 * A part of a menu placed on some slots: it shows its data (item, title, description), with
 * warning and error lines under the description while their conditions hold.
 */
public abstract class DisplayableComponent {
    /**
     * Shared by all components, so default ids such as "DummyComponent-7" never repeat within one
     * run.
     */
    private static final AtomicLong IDS = new AtomicLong();

    /** The key of this component among the components of its view. */
    protected String id;
    @Getter
    protected SlotCompound slot;
    @Getter
    @Setter
    protected ComponentData data;
    /** Whether the component keeps its slot however the menu is laid out. */
    @Getter
    protected boolean fixedPosition;
    private final List<Notice> warnings = new ArrayList<>();
    private final List<Notice> errors = new ArrayList<>();
    @Getter
    private ContainerLayout containerLayout;
    @Getter
    private ContainerView containerView;

    protected DisplayableComponent(SlotCompound slot, ComponentData data) {
        this.id = getClass().getSimpleName() + "-" + IDS.incrementAndGet();
        // A null slot becomes an empty one, which onRender treats as nothing to draw.
        this.slot = slot == null ? new SlotCompound() : slot;
        this.data = data;
    }

    /**
     * At the raw slot the data was made for.
     */
    protected DisplayableComponent(ComponentData data) {
        // The data must not be null here, since its slot is read.
        this(new SlotCompound(data.getSlot()), data);
    }

    public String getId() {
        return id;
    }

    /**
     * Binds the component to the layout and view it is placed on.
     */
    public void attach(ContainerLayout layout, ContainerView view) {
        this.containerLayout = layout;
        this.containerView = view;
    }

    /**
     * Puts the component on a view under the given id, without drawing it: it then receives the
     * view's clicks on its slots and can read the view's data.
     */
    public void linkView(ContainerView view, String id) {
        // Stores the component without calling onPrepare and without drawing it.
        this.id = id;
        attach(view.getContainer(), view);
        view.getComponents().put(id, this);
    }

    public DisplayableComponent setFixedPosition(boolean fixedPosition) {
        this.fixedPosition = fixedPosition;
        return this;
    }

    public DisplayableComponent addWarning(Translatable message) {
        return addWarning(() -> true, message);
    }

    public DisplayableComponent addWarning(BooleanSupplier condition, Translatable message) {
        warnings.add(new Notice(condition, message));
        return this;
    }

    public DisplayableComponent addWarning(BooleanSupplier condition, String message) {
        return addWarning(condition, Translatable.literal(message));
    }

    public DisplayableComponent addError(Translatable message) {
        return addError(() -> true, message);
    }

    public DisplayableComponent addError(BooleanSupplier condition, Translatable message) {
        errors.add(new Notice(condition, message));
        return this;
    }

    public DisplayableComponent addError(BooleanSupplier condition, String message) {
        return addError(condition, Translatable.literal(message));
    }

    /**
     * Whether one of the errors holds now.
     */
    public boolean hasErrors() {
        for (Notice error : errors) {
            // Conditions are evaluated on every call, so an error stops blocking clicks as soon as
            // it no longer holds.
            if (error.condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called when the component is placed on a view.
     */
    public void onPrepare(ContainerView view) {
    }

    /**
     * Draws the component on its slots; one without slots or data (linked only to take the
     * view's clicks or input) draws nothing.
     */
    public void onRender(RenderViewContext context) {
        // A component with no data, or placed on no slots, draws nothing but can still take
        // clicks.
        if (data == null || slot.length() == 0) {
            return;
        }
        getRenderItem(context).render(context);
    }

    /**
     * The lines the component adds under its description (its value, for an editable one).
     */
    public List<String> getRenderDisplay(RenderViewContext context) {
        return new ArrayList<>();
    }

    /**
     * The item as drawn: the data's item, the title as name, and as lore the description, the
     * component's own lines, then the warnings (yellow) and errors (red) that hold.
     */
    protected VirtualItem getRenderItem(RenderViewContext context) {
        return new VirtualItem()
                .withItem(data.getItem())
                .withDisplayName(t(data.getTitle())[0])
                .withLore(buildLore(context))
                .withSlots(slot);
    }

    protected List<String> buildLore(RenderViewContext context) {
        List<String> lore = new ArrayList<>();
        if (data.getDescription() != null) {
            for (String line : t(data.getDescription())) {
                // Empty lines before the first line with text are dropped; later empty lines are
                // kept.
                if (!line.isEmpty() || lore.size() > 0) {
                    lore.add(line);
                }
            }
        }
        List<String> display = getRenderDisplay(context);
        if (!display.isEmpty()) {
            // A blank line separates sections only when something is already above.
            if (!lore.isEmpty()) {
                lore.add("");
            }
            lore.addAll(display);
        }
        List<String> notices = new ArrayList<>();
        for (Notice warning : warnings) {
            if (warning.condition.getAsBoolean()) {
                for (String line : t(warning.message)) {
                    // Every line of a warning gets the yellow code, so a text of several lines
                    // stays yellow throughout.
                    notices.add("§e" + line);
                }
            }
        }
        for (Notice error : errors) {
            if (error.condition.getAsBoolean()) {
                for (String line : t(error.message)) {
                    notices.add("§c" + line);
                }
            }
        }
        if (!notices.isEmpty()) {
            if (!lore.isEmpty()) {
                lore.add("");
            }
            lore.addAll(notices);
        }
        return lore;
    }

    /**
     * A text as the component's layout translates it (as written when not placed yet).
     */
    protected String[] t(Translatable text) {
        // Once attached, texts go through the layout's translations; before that, a literal's
        // lines or the raw key are used.
        if (containerLayout != null) {
            return containerLayout.t(text);
        }
        if (text == null) {
            return new String[]{""};
        }
        String[] lines = text.isLiteral() ? text.getLines() : new String[]{text.getKey()};
        // Post-processing builds a new array and leaves the one from getLines unchanged.
        return Arrays.stream(lines).map(text::postProcess).toArray(String[]::new);
    }

    protected String[] t(String path, Object... values) {
        return t(Translatable.key(path, values));
    }

    private static final class Notice {
        private final BooleanSupplier condition;
        private final Translatable message;

        private Notice(BooleanSupplier condition, Translatable message) {
            this.condition = condition;
            this.message = message;
        }
    }
}
