/*
 * Builds the plugin-settings category screen of the in-game editor, where onPrepare places one
 * inventory component per setting in row 2, columns 2 to 8. Navigable components open the commands
 * and worlds sub-layouts, and on the premium edition they also open the replay layout taken from
 * the editor registry. Editable components start from the value in Duels.getConfiguration(); on
 * change they write the new value back and queue a save through the configuration worker.
 * Premium-only entries are locked and teased on other editions. The Discord match-log flag is read
 * and written by reflection on the Discord configuration object.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.plugin;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.PremiumEditorKeys;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.EditorMainLayout;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListSingleOption;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.limbo.ConfigurationFile;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.registry.EditorRegistry;
import com.norsavo.phoenixduels.sdk.api.locales.Language;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.Arrays;

import org.bukkit.Material;

public class EditorSettingsPluginCategoryLayout extends EditorFacade.EditorLayout {

    public EditorSettingsPluginCategoryLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings.plugin.title"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new NavigableComponent(SlotCompound.from(2, 2), createData(Material.PRISMARINE_SHARD, Translatable.key("editor.settings.plugin.commands.title"), Translatable.key("editor.settings.plugin.commands.description")), new EditorSettingsPluginCommandsLayout(this)));
        // The interval starts at the configured value and carries the GREATHER_THEN(20) modifier.
        // The callback stores the change with intValue, so any fractional part of the Number is
        // dropped (7.9 becomes 7), and then it queues a save.
        addComponent(view, new EditableNumber(SlotCompound.from(3, 2), createData(Material.DIAMOND, Translatable.key("editor.settings.plugin.leaderboard.title"), Translatable.key("editor.settings.plugin.leaderboard.description")), label("value"), Duels.getConfiguration().getLeaderboardFetchInterval()).addModifier(ObjectModifiers.GREATHER_THEN(20)).setOnValueChange(value -> {
            Duels.getConfiguration().setLeaderboardFetchInterval(value.intValue());
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        }));

        // Outside the premium edition the replay entry never consults the registry and points at a
        // DummyLayout. On premium the registry lookup may yield null, and the component
        // construction below also replaces that with a DummyLayout, so the component always has a
        // destination.
        boolean replayLocked = Duels.getEdition() != Edition.PREMIUM;
        EditorFacade.EditorLayout replayDestination = replayLocked ? new EditorMainLayout.DummyLayout(this) : EditorRegistry.get(PremiumEditorKeys.SETTINGS_REPLAY, this);
        NavigableComponent replayComponent = new NavigableComponent(SlotCompound.from(4, 2), createData(Material.ITEM_FRAME, Translatable.key("editor.settings.plugin.replay.title"), Translatable.key("editor.settings.plugin.replay.description")), replayDestination != null ? replayDestination : new EditorMainLayout.DummyLayout(this));
        if (replayLocked) {
            replayComponent.setLocked(__ -> true);
            PremiumTeasers.tease(replayComponent, "replays");
        }
        addComponent(view, replayComponent);

        // Discord match-log toggle; locked as a teaser outside the premium edition.
        boolean discordLocked = Duels.getEdition() != Edition.PREMIUM;
        // When the toggle is locked, the flag is forced to false without touching the Discord
        // configuration, so the reflective read only runs on premium. The same value picks lime or
        // gray dye for the icon.
        boolean discordEnabled = !discordLocked && isDiscordMatchLogEnabled();
        EditableBoolean discordComponent = new EditableBoolean(
                SlotCompound.from(8, 2),
                createData(discordEnabled ? Material.LIME_DYE : Material.GRAY_DYE,
                        Translatable.key("editor.settings.plugin.discord-match-log.title"),
                        Translatable.key("editor.settings.plugin.discord-match-log.description")),
                label("enabled"),
                discordEnabled
        );
        // The locked check is repeated inside the callback, so even if a change event reaches this
        // toggle on a non-premium edition, nothing is written.
        discordComponent.setOnValueChange(value -> {
            if (discordLocked) {
                return;
            }
            setDiscordMatchLogEnabled(value);
        });
        if (discordLocked) {
            discordComponent.setLocked(__ -> true);
            PremiumTeasers.tease(discordComponent, "discord-match-log");
        }
        addComponent(view, discordComponent);
        addComponent(view, new NavigableComponent(SlotCompound.from(6, 2), createData(Material.OAK_SAPLING, Translatable.key("editor.settings.plugin.worlds.title"), Translatable.key("editor.settings.plugin.worlds.description")), new EditorSettingsPluginWorldsLayout(this)));
        // The memory-for-performance flag follows the same read, write and queueSave pattern as
        // the leaderboard interval.
        addComponent(view, new EditableBoolean(SlotCompound.from(7, 2), createData(Material.NETHER_STAR, Translatable.key("editor.settings.plugin.performance.title"), Translatable.key("editor.settings.plugin.performance.description")), label("enabled"), Duels.getConfiguration().isUseMemoryForPerformance()).setOnValueChange(value -> {
            Duels.getConfiguration().setUseMemoryForPerformance(value);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        }));
        // Offers every Language constant, shown by its local name. setItemSelection gets a
        // predicate that is true only for languages whose locale the translation provider has a
        // translation for.
        addComponent(view, new EditableListSingleOption<>(SlotCompound.from(5, 2), createData(Material.BOOK, Translatable.key("editor.settings.plugin.language.title"), Translatable.key("editor.settings.plugin.language.description")), Arrays.asList(Language.values()), Duels.getConfiguration().getLanguage())
                .setItemFormatter(language -> Translatable.literal(language.getLocalName()))
                .setItemSelection(language -> Translations.getProvider().hasTranslation(language.toLocale()))
                .setOnOptionChange(value -> {
                    // The configuration is updated and its save is queued before the live
                    // translation is switched. If changeTranslation throws, the new language stays
                    // stored, and the viewer sees the error and has the inventory closed instead
                    // of getting a refreshed view.
                    Duels.getConfiguration().setLanguage(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                    try {
                        Translations.getProvider().changeTranslation(value.toLocale());
                        view.updateView();
                    } catch (Exception e) {
                        Translations.error(view.getViewer(), e);
                        view.getViewer().closeInventory();
                    }
                })
        );
    }

    /**
     * Reads the match-result enabled flag from the Discord configuration through
     * reflection. Returns false when it cannot be reached.
     */
    private static boolean isDiscordMatchLogEnabled() {
        try {
            Object discordConfig = Duels.getDiscordConfiguration();
            // getMethod finds only public methods, looked up on the runtime class of each object.
            // A null configuration or match-result object raises NullPointerException, which the
            // catch turns into false.
            Object matchResult = discordConfig.getClass().getMethod("getMatchResult").invoke(discordConfig);
            return (boolean) matchResult.getClass().getMethod("isEnabled").invoke(matchResult);
        } catch (ReflectiveOperationException | NullPointerException ignored) {
            return false;
        }
    }

    /**
     * Writes the flag through the same reflective path as the reader, then queues a save through
     * the files worker using the configuration's own worker. Any reflective failure or null along
     * the way is logged as a warning, and the save is not queued.
     */
    private static void setDiscordMatchLogEnabled(boolean value) {
        try {
            ConfigurationFile discordConfig = Duels.getDiscordConfiguration();
            Object matchResult = discordConfig.getClass().getMethod("getMatchResult").invoke(discordConfig);
            matchResult.getClass().getMethod("setEnabled", boolean.class).invoke(matchResult, value);
            PhoenixDuels.getInstance().getFilesWorker().queueSave(discordConfig.getWorker());
        } catch (ReflectiveOperationException | NullPointerException e) {
            PhoenixDuels.getInstance().getLogger().warn("Failed to update discord match-log setting", e);
        }
    }
}
