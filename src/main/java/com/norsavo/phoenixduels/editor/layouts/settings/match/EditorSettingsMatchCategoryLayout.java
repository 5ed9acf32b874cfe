/*
 * Builds the match settings screen from number, toggle, text and single-choice editors, each
 * seeded from Duels.getConfiguration() when prepared. On a change, each editor calls the matching
 * setter and then queues a save on the plugin's configuration worker. Navigation tiles open the
 * commands, custom nametag, chat and reconnect sub-screens, with this screen as their parent. The
 * edition gates some editors: on LITE the spectator engine is fixed to LEGACY, and on any edition
 * but PREMIUM the kit layout and match-found editors are locked, teased and ignore writes.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.match;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListSingleOption;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.Arrays;
import java.util.Collections;

import org.bukkit.Material;

/**
 * Category screen for match behaviour settings.
 */
public class EditorSettingsMatchCategoryLayout extends EditorFacade.EditorLayout {

    public EditorSettingsMatchCategoryLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings.match.title"), parent);
    }

    /**
     * Initial values are passed to the components as plain values read at this point, not as
     * suppliers.
     */
    @Override
    public void onPrepare(ContainerView view) {
        // The formatter shows the number through Translations.plural with the "second" label, so
        // the displayed unit can differ between a count of 1 and a count of 5.
        this.addComponent(view, new EditableNumber(SlotCompound.from(2, 2),
                createData(Material.SLIME_BALL, Translatable.key("editor.settings.match.default-finishing-seconds.title"),
                        Translatable.key("editor.settings.match.default-finishing-seconds.description")),
                Duels.getConfiguration().getMatchDefaultFinishingSeconds())
                .setFormatter(value -> Translations.plural(label("second"), value))
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    // intValue() truncates any fractional part before storing, e.g. 3.7 is saved
                    // as 3.
                    Duels.getConfiguration().setMatchDefaultFinishingSeconds(value.intValue());
                    // The setter has to run first: queueSave takes no argument, so the save writes
                    // whatever the configuration object holds.
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // The extended finishing time uses the same formatter and POSITIVE_NUMBER modifier as the
        // default one but is stored through its own setter.
        this.addComponent(view, new EditableNumber(SlotCompound.from(3, 2),
                createData(Material.MAGMA_CREAM, Translatable.key("editor.settings.match.extended-finishing-seconds.title"),
                        Translatable.key("editor.settings.match.extended-finishing-seconds.description")),
                Duels.getConfiguration().getMatchExtendedFinishingSeconds())
                .setFormatter(value -> Translations.plural(label("second"), value))
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setMatchExtendedFinishingSeconds(value.intValue());
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // The round limit takes GREATHER_THEN_ONE rather than POSITIVE_NUMBER, and it displays
        // with the "round" plural label.
        this.addComponent(view, new EditableNumber(SlotCompound.from(4, 2),
                createData(Material.FIRE_CHARGE, Translatable.key("editor.settings.match.maximum-allowed-rounds.title"),
                        Translatable.key("editor.settings.match.maximum-allowed-rounds.description")),
                Duels.getConfiguration().getMatchMaximumAllowedRounds())
                .setFormatter(value -> Translations.plural(label("round"), value))
                .addModifier(ObjectModifiers.GREATHER_THEN_ONE)
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setMatchMaximumAllowedRounds(value.intValue());
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // Boolean editors take label("enabled") as their value label and hand the raw boolean
        // straight to the setter, with no conversion.
        this.addComponent(view, new EditableBoolean(SlotCompound.from(5, 2),
                createData(Material.FIREWORK_ROCKET, Translatable.key("editor.settings.match.launch-fireworks-for-winner.title"),
                        Translatable.key("editor.settings.match.launch-fireworks-for-winner.description")),
                label("enabled"),
                Duels.getConfiguration().isMatchLaunchFireworksForWinner())
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setMatchLaunchFireworksForWinner(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // Opens the match commands sub-screen, built with this screen as parent; this tile itself
        // sets and saves nothing.
        this.addComponent(view, new NavigableComponent(SlotCompound.from(6, 2),
                createData(Material.STRING, Translatable.key("editor.settings.match.commands.title"),
                        Translatable.key("editor.settings.match.commands.description")),
                new EditorSettingsMatchCommandsLayout(this)));

        // Same read, set and queue-save pattern as the fireworks toggle, for restoring the last
        // inventory.
        this.addComponent(view, new EditableBoolean(SlotCompound.from(7, 2),
                createData(Material.CHEST, Translatable.key("editor.settings.match.restore-inventory.title"),
                        Translatable.key("editor.settings.match.restore-inventory.description")),
                label("enabled"),
                Duels.getConfiguration().isMatchRestoreLastInventory())
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setMatchRestoreLastInventory(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // Navigation tile for custom nametags; like the other navigation tiles, it creates its
        // sub-screen during prepare.
        this.addComponent(view, new NavigableComponent(SlotCompound.from(8, 2),
                createData(Material.NAME_TAG, Translatable.key("editor.settings.match.custom-nametags.title"),
                        Translatable.key("editor.settings.match.custom-nametags.description")),
                new EditorSettingsMatchCustomNametagsLayout(this)));

        // The chat sub-screen is reached from the third row of slots, beside the rounds system and
        // spectator engine options.
        this.addComponent(view, new NavigableComponent(SlotCompound.from(6, 3),
                createData(Material.WRITABLE_BOOK, Translatable.key("editor.settings.match.chat.title"),
                        Translatable.key("editor.settings.match.chat.description")),
                new EditorSettingsMatchChatLayout(this)));

        // The empty-inventory requirement is a plain toggle with no edition gate.
        this.addComponent(view, new EditableBoolean(SlotCompound.from(4, 3),
                createData(Material.ENDER_CHEST, Translatable.key("editor.settings.match.require-empty-inventory.title"),
                        Translatable.key("editor.settings.match.require-empty-inventory.description")),
                label("enabled"),
                Duels.getConfiguration().isMatchRequireEmptyInventory())
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setMatchRequireEmptyInventory(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // The options are every MatchRoundsFormat constant in declaration order, with the stored
        // format passed as the selected one. humanize turns each constant into display text, which
        // is shown as a literal rather than looked up as a translation key.
        this.addComponent(view, new EditableListSingleOption<>(SlotCompound.from(5, 3),
                createData(Material.PAPER, Translatable.key("editor.settings.match.rounds-system.title"),
                        Translatable.key("editor.settings.match.rounds-system.description")),
                Arrays.asList(SettingsConfiguration.MatchRoundsFormat.values()),
                Duels.getConfiguration().getMatchRoundsFormat())
                .setItemFormatter(format -> Translatable.literal(StringUtil.humanize(format)))
                .setOnOptionChange(value -> {
                    // The chosen enum constant itself is stored, with no conversion, before the
                    // save is queued.
                    Duels.getConfiguration().setMatchRoundsFormat(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // Only the LITE edition narrows the spectator engine; other non-premium editions still get
        // the full list, unlike the PREMIUM-only gates further down.
        boolean isLite = Duels.getEdition() == Edition.LITE;
        // Kept in a local so it can be locked and teased before being added. On LITE, both the
        // option list and the selection are just LEGACY, so the stored engine is never read; e.g.
        // a config holding another engine still displays LEGACY.
        EditableListSingleOption<SettingsConfiguration.SpectatorEngineType> spectatorEngineOption =
                new EditableListSingleOption<>(SlotCompound.from(7, 3),
                        createData(Material.ENDER_EYE, Translatable.key("editor.settings.match.spectator-engine.title"),
                                Translatable.key("editor.settings.match.spectator-engine.description")),
                        isLite
                                ? Collections.singletonList(SettingsConfiguration.SpectatorEngineType.LEGACY)
                                : Arrays.asList(SettingsConfiguration.SpectatorEngineType.values()),
                        isLite
                                ? SettingsConfiguration.SpectatorEngineType.LEGACY
                                : Duels.getConfiguration().getMatchSpectatorEngine());
        // The formatter and the change handler are attached on every edition; only the lock and
        // tease depend on isLite.
        spectatorEngineOption.setItemFormatter(engine -> Translatable.literal(StringUtil.humanize(engine)))
                .setOnOptionChange(value -> {
                    // On LITE the change is ignored, so the stored engine and the save queue stay
                    // untouched even if the component reports a selection.
                    if (isLite) {
                        return;
                    }
                    // Reached only off LITE, where the list holds every SpectatorEngineType, so
                    // any constant may be stored.
                    Duels.getConfiguration().setMatchSpectatorEngine(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                });

        // The lock predicate ignores its argument and always returns true; the tease uses the
        // spectator-engine key.
        if (isLite) {
            spectatorEngineOption.setLocked(__ -> true);
            PremiumTeasers.tease(spectatorEngineOption, "spectator-engine");
        }

        // Added only after the lock and tease have been applied to the local component.
        this.addComponent(view, spectatorEngineOption);

        // Tablist scoping toggle; its companion spectator prefix string is edited in the slot next
        // to it.
        this.addComponent(view, new EditableBoolean(SlotCompound.from(2, 3),
                createData(Material.PLAYER_HEAD, Translatable.key("editor.settings.match.tablist-scoping.title"),
                        Translatable.key("editor.settings.match.tablist-scoping.description")),
                label("enabled"),
                Duels.getConfiguration().isMatchTablistScopingEnabled())
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setMatchTablistScopingEnabled(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // The prefix string goes to the setter as entered; no modifier or formatter is attached to
        // this editor.
        this.addComponent(view, new EditableString(SlotCompound.from(3, 3),
                createData(Material.NAME_TAG, Translatable.key("editor.settings.match.spectator-tablist-prefix.title"),
                        Translatable.key("editor.settings.match.spectator-tablist-prefix.description")),
                Duels.getConfiguration().getMatchSpectatorTablistPrefix())
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setMatchSpectatorTablistPrefix(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // This toggle and the sneak-to-ready, party queueing and floor kill toggles after it share
        // the same read, set and queue-save pattern, with no edition gate.
        this.addComponent(view, new EditableBoolean(SlotCompound.from(8, 3),
                createData(Material.GUNPOWDER, Translatable.key("editor.settings.match.prevent-same-ip-ranked.title"),
                        Translatable.key("editor.settings.match.prevent-same-ip-ranked.description")),
                label("enabled"),
                Duels.getConfiguration().isMatchPreventSameIpRanked())
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setMatchPreventSameIpRanked(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        this.addComponent(view, new EditableBoolean(SlotCompound.from(2, 4),
                createData(Material.LEATHER_BOOTS, Translatable.key("editor.settings.match.sneak-to-ready.title"),
                        Translatable.key("editor.settings.match.sneak-to-ready.description")),
                label("enabled"),
                Duels.getConfiguration().isMatchSneakToReadyEnabled())
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setMatchSneakToReadyEnabled(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        this.addComponent(view, new EditableBoolean(SlotCompound.from(3, 4),
                createData(Material.NETHER_STAR, Translatable.key("editor.settings.match.prevent-party-queueing.title"),
                        Translatable.key("editor.settings.match.prevent-party-queueing.description")),
                label("enabled"),
                Duels.getConfiguration().isMatchPreventPartyQueueing())
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setMatchPreventPartyQueueing(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        this.addComponent(view, new EditableBoolean(SlotCompound.from(4, 4),
                createData(Material.MAGMA_BLOCK, Translatable.key("editor.settings.match.floor-kill.title"),
                        Translatable.key("editor.settings.match.floor-kill.description")),
                label("enabled"),
                Duels.getConfiguration().isMatchFloorKillEnabled())
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setMatchFloorKillEnabled(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // True on every edition except PREMIUM, including LITE.
        boolean premiumLocked = Duels.getEdition() != Edition.PREMIUM;
        // The && short-circuits, so when the editor is locked the configuration is not read and
        // the toggle starts false; e.g. a LITE server with the option stored as true still shows
        // it off.
        EditableBoolean saveCountdownLayout = new EditableBoolean(SlotCompound.from(5, 4),
                createData(Material.ARMOR_STAND, Translatable.key("editor.settings.match.save-countdown-kit-layout.title"),
                        Translatable.key("editor.settings.match.save-countdown-kit-layout.description")),
                label("enabled"),
                !premiumLocked && Duels.getConfiguration().isMatchSaveCountdownKitLayout());
        saveCountdownLayout.setOnValueChange(value -> {
            // While locked, the change is dropped, so the stored value stays and no save is
            // queued.
            if (premiumLocked) {
                return;
            }
            Duels.getConfiguration().setMatchSaveCountdownKitLayout(value);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        });
        // Locked with an always-true predicate and teased under the custom-kit-layouts key before
        // being added, as with the spectator engine.
        if (premiumLocked) {
            saveCountdownLayout.setLocked(__ -> true);
            PremiumTeasers.tease(saveCountdownLayout, "custom-kit-layouts");
        }
        this.addComponent(view, saveCountdownLayout);

        // Same edition test as premiumLocked, held in its own flag for the match-found toggle and
        // delay pair.
        boolean queueMatchFoundLocked = Duels.getEdition() != Edition.PREMIUM;
        // Starts false when locked, through the same short-circuit as the kit layout toggle.
        EditableBoolean queueMatchFoundToggle = new EditableBoolean(SlotCompound.from(6, 4),
                createData(Material.BELL, Translatable.key("editor.settings.match.queue-match-found.title"),
                        Translatable.key("editor.settings.match.queue-match-found.description")),
                label("enabled"),
                !queueMatchFoundLocked && Duels.getConfiguration().isMatchQueueMatchFoundEnabled());
        // The early return keeps the stored flag and the save queue untouched on non-premium
        // editions.
        queueMatchFoundToggle.setOnValueChange(value -> {
            if (queueMatchFoundLocked) {
                return;
            }
            Duels.getConfiguration().setMatchQueueMatchFoundEnabled(value);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        });

        // The delay is seeded from the stored value on every edition; unlike the toggle, only its
        // writes are gated by the lock flag.
        EditableNumber queueMatchFoundDelay = new EditableNumber(SlotCompound.from(7, 4),
                createData(Material.CLOCK, Translatable.key("editor.settings.match.queue-match-found-delay.title"),
                        Translatable.key("editor.settings.match.queue-match-found-delay.description")),
                Duels.getConfiguration().getMatchQueueMatchFoundDelaySeconds());
        // Uses the seconds formatter and POSITIVE_NUMBER, as the finishing times do; while locked
        // the handler returns before intValue() and the save.
        queueMatchFoundDelay.setFormatter(value -> Translations.plural(label("second"), value))
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    if (queueMatchFoundLocked) {
                        return;
                    }
                    Duels.getConfiguration().setMatchQueueMatchFoundDelaySeconds(value.intValue());
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                });

        // Both match-found editors share one lock decision and one tease key, so they are gated
        // together.
        if (queueMatchFoundLocked) {
            queueMatchFoundToggle.setLocked(__ -> true);
            queueMatchFoundDelay.setLocked(__ -> true);
            PremiumTeasers.tease(queueMatchFoundToggle, "match-found-notice");
            PremiumTeasers.tease(queueMatchFoundDelay, "match-found-notice");
        }
        // Added after locking, toggle first and then delay.
        this.addComponent(view, queueMatchFoundToggle);
        this.addComponent(view, queueMatchFoundDelay);

        // The reconnect settings live on their own sub-screen, built with this screen as parent
        // like the other navigation tiles.
        this.addComponent(view, new NavigableComponent(SlotCompound.from(8, 4),
                createData(Material.RECOVERY_COMPASS, Translatable.key("editor.settings.match.reconnect.title"),
                        Translatable.key("editor.settings.match.reconnect.description")),
                new EditorSettingsMatchReconnectLayout(this)));
    }
}
