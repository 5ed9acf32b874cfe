/*
 * Builds an editor screen of number fields for one Mode's match settings: rounds to win, pre-fight
 * delay, match duration, cooldown and, when unranked profiles are enabled, the FFA queue size and
 * countdown. Each field shows the mode's current value when the screen is prepared. On every
 * change the callback writes the new value straight into the mode and calls save, which registers
 * a mode on its first save and updates it afterwards. In the lite build the FFA queue fields are
 * shown locked with a premium teaser, and their callbacks ignore changes.
 */
package com.norsavo.phoenixduels.editor.layouts.mode;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Layout to configure match-related settings for a given mode.
 */
public class EditorArenaModeMatchSettingsLayout extends EditorFacade.EditorLayout {

	/**
	 * The mode being edited; every callback mutates this instance directly before saving it.
	 */
	private final Mode mode;

	public EditorArenaModeMatchSettingsLayout(Mode mode, EditorFacade.EditorLayout parent) {
		// The title key gets %mode% replaced by the mode identifier, so each mode's screen is
		// titled separately.
		super(Translatable.key("editor.titles.modes.match-settings", "%mode%", mode.getIdentifier()), parent);
		this.mode = mode;
	}

	@Override
	public void onPrepare(ContainerView view) {
		// The description's %rounds_format% is filled once, from the rounds-to-win value at
		// prepare time, so it does not follow later edits until the screen is prepared again.
		this.addComponent(view, new EditableNumber(
			SlotCompound.from(3, 2),
			createData(Material.FIRE_CHARGE,
				Translatable.key("editor.modes.match-settings.default-rounds-to-win.title"),
				Translatable.key("editor.modes.match-settings.default-rounds-to-win.description", "%rounds_format%",
					Duels.getConfiguration().getMatchRoundsFormat().describe(mode.getRoundsToWin()))
			),
			mode.getRoundsToWin()
		).setFormatter(value -> Translations.plural(label("round"), value))
			.addModifier(ObjectModifiers.GREATHER_THEN_ONE)
			.setOnValueChange(value -> {
				// Each edit is persisted at once; there is no separate confirm step.
				mode.setRoundsToWin((Integer) value);
				save(view);
			}));

		this.addComponent(view, new EditableNumber(
			SlotCompound.from(4, 2),
			createData(Material.SUGAR,
				Translatable.key("editor.modes.match-settings.pre-fight-delay.title"),
				Translatable.key("editor.modes.match-settings.pre-fight-delay.description")
			),
			mode.getPreFightDelaySeconds()
		).setFormatter(value -> Translations.plural(label("second"), value))
			.addModifier(ObjectModifiers.POSITIVE_NUMBER)
			.setOnValueChange(value -> {
				mode.setPreFightDelaySeconds((Integer) value);
				save(view);
			}));

		this.addComponent(view, new EditableNumber(
			SlotCompound.from(6, 2),
			createData(Material.GUNPOWDER,
				Translatable.key("editor.modes.match-settings.duration-seconds.title"),
				Translatable.key("editor.modes.match-settings.duration-seconds.description")
			),
			mode.getDurationSeconds()
		).setFormatter(value -> Translations.plural(label("second"), value))
			.addModifier(ObjectModifiers.GREATHER_THEN_ONE)
			.setOnValueChange(value -> {
				mode.setDurationSeconds((Integer) value);
				save(view);
			}));

		this.addComponent(view, new EditableNumber(
			SlotCompound.from(7, 2),
			createData(Material.CLOCK,
				Translatable.key("editor.modes.match-settings.cooldown-seconds.title"),
				Translatable.key("editor.modes.match-settings.cooldown-seconds.description")
			),
			mode.getCooldownSeconds()
		).setFormatter(value -> Translations.plural(label("second"), value))
			.addModifier(ObjectModifiers.POSITIVE_NUMBER)
			.setOnValueChange(value -> {
				mode.setCooldownSeconds((Integer) value);
				save(view);
			}));

		// The FFA queue row is shown only when UNRANKED is an allowed profile type, matching the
		// FFA_QUEUE toggle on the player-types screen.
		if (Duels.getConfiguration().getAllowedTypes().contains(ProfileType.UNRANKED)) {
			this.addFfaQueueSettings(view);
		}
	}

	private void addFfaQueueSettings(ContainerView view) {
		// Read once per prepare; the same flag both locks the components below and makes their
		// callbacks return early, so a lite build never writes FFA queue values.
		boolean locked = PremiumTeasers.isLite();

		EditableNumber minPlayers = new EditableNumber(SlotCompound.from(3, 3),
			createData(Material.PLAYER_HEAD,
				Translatable.key("editor.modes.match-settings.ffa-queue-min-players.title"),
				Translatable.key("editor.modes.match-settings.ffa-queue-min-players.description")
			),
			mode.getFfaQueueMinPlayers()
		);
		// Keeps min <= max: raising the minimum above the maximum pushes the maximum up too, e.g.
		// min 3 and max 4, then setting min to 6 gives min 6 and max 6. Both values are clamped
		// between 2 and Mode.FFA_QUEUE_PLAYER_LIMIT.
		minPlayers.setFormatter(value -> Translations.plural(label("player"), value))
			.addModifier(ObjectModifiers.CLAMP(2, Mode.FFA_QUEUE_PLAYER_LIMIT))
			.setOnValueChange(value -> {
				if (locked) return;
				mode.setFfaQueueMinPlayers(value.intValue());
				if (mode.getFfaQueueMaxPlayers() < value.intValue()) {
					mode.setFfaQueueMaxPlayers(value.intValue());
				}
				save(view);
			});

		EditableNumber maxPlayers = new EditableNumber(SlotCompound.from(5, 3),
			createData(Material.SKELETON_SKULL,
				Translatable.key("editor.modes.match-settings.ffa-queue-max-players.title"),
				Translatable.key("editor.modes.match-settings.ffa-queue-max-players.description",
					"%limit%", Mode.FFA_QUEUE_PLAYER_LIMIT)
			),
			mode.getFfaQueueMaxPlayers()
		);
		// Mirror of the minimum rule: lowering the maximum below the minimum pulls the minimum
		// down, e.g. min 5 and max 8, then setting max to 3 gives min 3 and max 3.
		maxPlayers.setFormatter(value -> Translations.plural(label("player"), value))
			.addModifier(ObjectModifiers.CLAMP(2, Mode.FFA_QUEUE_PLAYER_LIMIT))
			.setOnValueChange(value -> {
				if (locked) return;
				mode.setFfaQueueMaxPlayers(value.intValue());
				if (mode.getFfaQueueMinPlayers() > value.intValue()) {
					mode.setFfaQueueMinPlayers(value.intValue());
				}
				save(view);
			});

		EditableNumber countdown = new EditableNumber(SlotCompound.from(7, 3),
			createData(Material.REPEATER,
				Translatable.key("editor.modes.match-settings.ffa-queue-countdown.title"),
				Translatable.key("editor.modes.match-settings.ffa-queue-countdown.description")
			),
			mode.getFfaQueueCountdownSeconds()
		);
		countdown.setFormatter(value -> Translations.plural(label("second"), value))
			.addModifier(ObjectModifiers.POSITIVE_NUMBER)
			.setOnValueChange(value -> {
				if (locked) return;
				mode.setFfaQueueCountdownSeconds(value.intValue());
				save(view);
			});

		// The lock and teaser are applied before the components are added, so the view receives
		// them already locked.
		if (locked) {
			minPlayers.setLocked(__ -> true);
			maxPlayers.setLocked(__ -> true);
			countdown.setLocked(__ -> true);
			PremiumTeasers.tease(minPlayers, "ffa-queue");
			PremiumTeasers.tease(maxPlayers, "ffa-queue");
			PremiumTeasers.tease(countdown, "ffa-queue");
		}

		this.addComponent(view, minPlayers);
		this.addComponent(view, maxPlayers);
		this.addComponent(view, countdown);
	}

	/**
	 * A mode that is not yet registered is registered on its first save and saved normally
	 * afterwards. Any exception is reported to the viewer rather than thrown. The in-memory mode
	 * keeps the new value even when saving fails.
	 */
	private void save(ContainerView view) {
		try {
			ModesManager manager = Duels.getModesManager();
			if (!mode.isRegistered()) {
				manager.registerMode(mode, true);
			} else {
				manager.saveMode(mode);
			}
		} catch (Exception e) {
			Player player = view.getViewer();
			Translations.error(player, e);
		}
	}
}
