package com.norsavo.phoenixduels.limbo;

import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Builds the lore of an editor item in a fixed order: the description, then the attributes
 * ("Label: value"), then the warnings and errors whose condition holds, each block after a blank
 * line, and last the click actions as the layout shows them.
 */
public final class LoreBuilder {
    private final ContainerLayout layout;
    private final List<String> description = new ArrayList<>();
    private final List<String> attributes = new ArrayList<>();
    private final List<String> notices = new ArrayList<>();
    private final List<ClickAction> actions = new ArrayList<>();

    /**
     * Private; instances come from builder.
     */
    private LoreBuilder(ContainerLayout layout) {
        this.layout = layout;
    }

    public static LoreBuilder builder(ContainerLayout layout) {
        return new LoreBuilder(layout);
    }

    public LoreBuilder description(String... lines) {
        description.addAll(Arrays.asList(lines));
        return this;
    }

    public LoreBuilder description(Translatable text) {
        // Every line of the translation is added.
        description.addAll(Arrays.asList(Translations.t(text)));
        return this;
    }

    public LoreBuilder attribute(Translatable label, Object value) {
        // Only the first translated line of the label is used. The label is in grey (§7) and the
        // value in white (§f).
        attributes.add("§7" + Translations.t(label)[0] + ": §f" + value);
        return this;
    }

    public LoreBuilder actions(ClickAction... clickActions) {
        actions.addAll(Arrays.asList(clickActions));
        return this;
    }

    /** Shows the text (e.g. a limit that is near) when the condition holds when built. */
    public LoreBuilder warning(BooleanSupplier condition, Translatable text) {
        return notice(condition, text);
    }

    /** Shows the text (e.g. why the item cannot be used) when the condition holds when built. */
    public LoreBuilder error(BooleanSupplier condition, Translatable text) {
        return notice(condition, text);
    }

    /**
     * Warnings and errors share one block, in the order they were added.
     */
    private LoreBuilder notice(BooleanSupplier condition, Translatable text) {
        // The condition is read here, when warning or error is called, not in build; a later
        // change to it is not seen.
        if (condition.getAsBoolean()) notices.addAll(Arrays.asList(Translations.t(text)));
        return this;
    }

    public List<String> build() {
        // A new list is made each time, so build can be called more than once.
        List<String> lore = new ArrayList<>(description);
        // The blank line goes before a block only when lore is above it, so the lore never starts
        // blank and empty blocks add nothing.
        for (List<String> block : Arrays.asList(attributes, notices)) {
            if (block.isEmpty()) continue;
            if (!lore.isEmpty()) lore.add("");
            lore.addAll(block);
        }
        // Without actions the plain lore is returned; otherwise the layout adds the action lines.
        return actions.isEmpty() ? lore : ClickActionsFacade.applyActions(layout, lore, actions);
    }
}
