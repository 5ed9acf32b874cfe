/*
 * Builds the universal-settings editor page as a single row of seven components on row 2, columns
 * 2 to 8. Each editable component takes its starting value from `Duels.getConfiguration()` when
 * the page is prepared. On change, it writes back through the matching setter and then calls
 * `queueSave` on the configuration worker. Two of the components are `NavigableComponent`s that
 * open the party and ranked sub-layouts, and both are built with this layout as their parent.
 * Callbacks read the shared configuration object at the moment they fire, so they always act on
 * its current state rather than on a snapshot.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.universal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListMultiOption;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.Material;

public class EditorSettingsUniversalCategoryLayout extends EditorFacade.EditorLayout {

    public EditorSettingsUniversalCategoryLayout(EditorFacade.EditorLayout parent) {
        // The title is passed as a translation key, not resolved text, and `parent` goes straight
        // to the superclass.
        super(Translatable.key("editor.titles.settings.universal.title"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The options are every `ProfileType` constant in declaration order, and the configured
        // allowed-types list marks which ones start selected. `StringUtil.humanize` turns each
        // enum constant into the displayed label.
        addComponent(view, new EditableListMultiOption(SlotCompound.from(2, 2),
                createData(Material.CLAY_BALL, Translatable.key("editor.settings.universal.allowed-games.title"), Translatable.key("editor.settings.universal.allowed-games.description")),
                Arrays.asList(ProfileType.values()), Duels.getConfiguration().getAllowedTypes())
                .setItemFormatter(type -> Translatable.literal(StringUtil.humanize(type)))
                .setOnOptionChange(types -> {
                    // `new ArrayList<>(types)` gives the configuration its own copy, so later
                    // changes the component makes to its collection do not reach the stored
                    // setting.
                    Duels.getConfiguration().setAllowedTypes(new ArrayList<>(types));
                    // The save is queued only after the setter has run, so the worker sees the new
                    // value. Every other callback in these layouts uses the same order.
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                })
        );

        // Toggles money betting, using the current flag as the initial state and
        // `label("enabled")` as the value caption.
        addComponent(view, new EditableBoolean(SlotCompound.from(3, 2),
                createData(Material.GOLD_INGOT, Translatable.key("editor.settings.universal.money-betting.title"), Translatable.key("editor.settings.universal.money-betting.description")),
                label("enabled"), Duels.getConfiguration().isMoneyBettingEnabled())
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setMoneyBettingEnabled(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                })
        );

        // Same pattern as money betting, backed by the items-betting flag.
        addComponent(view, new EditableBoolean(SlotCompound.from(4, 2),
                createData(Material.LEATHER, Translatable.key("editor.settings.universal.item-betting.title"), Translatable.key("editor.settings.universal.item-betting.description")),
                label("enabled"), Duels.getConfiguration().isItemsBettingEnabled())
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setItemsBettingEnabled(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                })
        );

        // The formatter pluralises `label("item")` by the current number, and the value passes
        // through the `GREATHER_THEN_ONE` modifier before the callback stores it.
        addComponent(view, new EditableNumber(SlotCompound.from(5, 2),
                createData(Material.PIG_SPAWN_EGG, Translatable.key("editor.settings.universal.max-bet-items.title"), Translatable.key("editor.settings.universal.max-bet-items.description")),
                Duels.getConfiguration().getItemsBettingMaxItemsPerPlayer())
                .setFormatter(number -> Translations.plural(label("item"), number))
                .addModifier(ObjectModifiers.GREATHER_THEN_ONE)
                .setOnValueChange(value -> {
                    // `intValue()` narrows the edited `Number` to an int; a floating value such as
                    // 3.7 would be stored as 3.
                    Duels.getConfiguration().setItemsBettingMaxItemsPerPlayer(value.intValue());
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                })
        );

        // A new party sub-layout instance is created on every `onPrepare` call, with this page
        // passed as its parent.
        addComponent(view, new NavigableComponent(SlotCompound.from(6, 2),
                createData(Material.SKELETON_SKULL, Translatable.key("editor.settings.universal.party.title"), Translatable.key("editor.settings.universal.party.description")),
                new EditorSettingsUniversalPartyLayout(this)
        ));

        // The invitation expiry is shown in seconds via `label("second")` and stored as an int,
        // with the same modifier as the max-items number.
        addComponent(view, new EditableNumber(SlotCompound.from(7, 2),
                createData(Material.EGG, Translatable.key("editor.settings.universal.invitation-expiration-time.title"), Translatable.key("editor.settings.universal.invitation-expiration-time.description")),
                Duels.getConfiguration().getInvitationExpirationTime())
                .setFormatter(number -> Translations.plural(label("second"), number))
                .addModifier(ObjectModifiers.GREATHER_THEN_ONE)
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setInvitationExpirationTime(value.intValue());
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                })
        );

        // Opens the ranked sub-layout, built fresh with this page as its parent, just like the
        // party entry.
        addComponent(view, new NavigableComponent(SlotCompound.from(8, 2),
                createData(Material.DIAMOND_SWORD, Translatable.key("editor.settings.universal.ranked.title"), Translatable.key("editor.settings.universal.ranked.description")),
                new EditorSettingsUniversalRankedLayout(this)
        ));
    }
}
