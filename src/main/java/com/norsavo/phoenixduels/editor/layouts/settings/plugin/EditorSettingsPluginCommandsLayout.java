/*
 * Builds the commands sub-screen, where each toggle enables or disables one plugin command and is
 * labelled with that command's configured alternative name. Every toggle shares one BiConsumer
 * that maps the clicked command name back to the matching setter in the commands configuration.
 * That BiConsumer then queues a configuration save, messages the viewer and raises the static
 * reload flag. Premium-only commands go through preparePremiumCommandComponent, which on lite
 * builds a locked teaser instead of a working toggle. Every toggle except the lite teasers carries
 * a warning that shows while the reload flag is set.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.plugin;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.configurations.settings.CommandsConfiguration;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.function.BiConsumer;

import org.bukkit.Material;

public class EditorSettingsPluginCommandsLayout extends EditorFacade.EditorLayout {

    /**
     * Shared by every instance and viewer of this layout for the life of the class. Nothing in
     * this class sets it back to false, so once any toggle changes, every toggle built here
     * afterwards shows the reload warning.
     */
    private static boolean RELOAD_REQUIRED = false;

    public EditorSettingsPluginCommandsLayout(EditorFacade.EditorLayout parent) {
        super("Editor > Settings > Commands", parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Dispatch compares the name against each alternative in turn, and the first match wins.
        // If the duel and queue alternatives were both "duel", toggling either one would change
        // only the duel setting. A name that matches no alternative changes no setting, but it
        // still queues a save, sends the message and sets the flag.
        BiConsumer<String, Boolean> onValueChange = (command, state) -> {
            if (command.equals(getCommands().getDuelAlternative())) {
                getCommands().setDuelEnabled(state);
            } else if (command.equals(getCommands().getQueueAlternative())) {
                getCommands().setQueueEnabled(state);
            } else if (command.equals(getCommands().getLostItemsAlternative())) {
                getCommands().setLostItemsEnabled(state);
            } else if (command.equals(getCommands().getKitEditorAlternative())) {
                getCommands().setKitEditorEnabled(state);
            } else if (command.equals(getCommands().getStatsAlternative())) {
                getCommands().setStatsEnabled(state);
            } else if (command.equals(getCommands().getToggleDuelRequestAlternative())) {
                getCommands().setToggleDuelRequestEnabled(state);
            } else if (command.equals(getCommands().getDuelSettingsAlternative())) {
                getCommands().setDuelSettingsEnabled(state);
            } else if (command.equals(getCommands().getPartyAlternative())) {
                getCommands().setPartyEnabled(state);
            } else if (command.equals(getCommands().getSpectateAlternative())) {
                getCommands().setSpectateEnabled(state);
            } else if (command.equals(getCommands().getKillEffectsAlternative())) {
                getCommands().setKillEffectsEnabled(state);
            } else if (command.equals(getCommands().getMatchHistoryAlternative())) {
                getCommands().setMatchHistoryEnabled(state);
            } else if (command.equals(getCommands().getPingRangeAlternative())) {
                getCommands().setPingRangeEnabled(state);
            }
            PhoenixDuels.getLegacyInstance().getConfigurationWorker().queueSave();
            Translations.send(view.getViewer(), t("editor.messages.commands-reload-required"));
            RELOAD_REQUIRED = true;
        };

        // Premium-only commands show as locked teasers on lite.
        addComponent(view, prepareCommandComponent(2, 2, getCommands().getDuelAlternative(), getCommands().isDuelEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(3, 2, getCommands().getQueueAlternative(), getCommands().isQueueEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(4, 2, getCommands().getDuelSettingsAlternative(), getCommands().isDuelSettingsEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(5, 2, getCommands().getLostItemsAlternative(), getCommands().isLostItemsEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(6, 2, getCommands().getToggleDuelRequestAlternative(), getCommands().isToggleDuelRequestEnabled(), onValueChange));
        addComponent(view, preparePremiumCommandComponent(7, 2, getCommands().getKitEditorAlternative(), getCommands().isKitEditorEnabled(), onValueChange, "kit-editor"));
        addComponent(view, prepareCommandComponent(8, 2, getCommands().getStatsAlternative(), getCommands().isStatsEnabled(), onValueChange));

        addComponent(view, prepareCommandComponent(4, 3, getCommands().getSpectateAlternative(), getCommands().isSpectateEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(6, 3, getCommands().getPartyAlternative(), getCommands().isPartyEnabled(), onValueChange));

        addComponent(view, preparePremiumCommandComponent(2, 3, getCommands().getKillEffectsAlternative(), getCommands().isKillEffectsEnabled(), onValueChange, "kill-effects"));
        addComponent(view, preparePremiumCommandComponent(3, 3, getCommands().getMatchHistoryAlternative(), getCommands().isMatchHistoryEnabled(), onValueChange, "match-history"));
        // On lite the label uses the fixed name "pingrange" instead of the configured alternative.
        // On other editions it uses the configured name, which the shared callback can match.
        addComponent(view, preparePremiumCommandComponent(7, 3, PremiumTeasers.isLite() ? "pingrange" : getCommands().getPingRangeAlternative(), getCommands().isPingRangeEnabled(), onValueChange, "ping-range"));
    }

    /**
     * Fetched fresh on every call rather than cached, so the callback acts on whatever commands
     * configuration Duels holds at click time.
     */
    private CommandsConfiguration getCommands() {
        return Duels.getConfiguration().getCommands();
    }

    /**
     * On non-lite editions this simply delegates to prepareCommandComponent. On lite the teaser
     * ignores initialState and onValueChange: it always shows gray dye and false, has no change
     * callback and no reload warning, and is locked and teased under featureKey.
     */
    private DisplayableComponent preparePremiumCommandComponent(int x, int y, String command, boolean initialState, BiConsumer<String, Boolean> onValueChange, String featureKey) {
        if (!PremiumTeasers.isLite()) {
            return prepareCommandComponent(x, y, command, initialState, onValueChange);
        }
        EditableBoolean editable = new EditableBoolean(
                SlotCompound.from(x, y),
                createData(Material.GRAY_DYE, "Command /" + command, "This option allows you to dynamically", "toggle certain commands used by the plugin."),
                label("enabled"),
                false);
        editable.setLocked(__ -> true);
        PremiumTeasers.tease(editable, featureKey);
        return editable;
    }

    /**
     * The icon is always lime dye, whatever the initial state. The warning supplier reads
     * RELOAD_REQUIRED each time it is evaluated. The change callback passes the captured command
     * name, so the shared BiConsumer can tell the toggles apart.
     */
    private DisplayableComponent prepareCommandComponent(int x, int y, String command, boolean initialState, BiConsumer<String, Boolean> onValueChange) {
        EditableBoolean editable = new EditableBoolean(SlotCompound.from(x, y), createData(Material.LIME_DYE, "Command /" + command, "This option allows you to dynamically", "toggle certain commands used by the plugin."), label("enabled"), initialState);
        editable.addWarning(() -> RELOAD_REQUIRED, Translatable.key("editor.warnings.commands-reload-required"));
        editable.setOnValueChange(value -> onValueChange.accept(command, value));
        return editable;
    }
}
