/*
 * Builds an editor screen of on/off toggles that choose which PlayerModes a Mode allows, with one
 * row per enabled profile type: unranked, ranked and challenge. Rows are packed downward from y =
 * 2, so a disabled profile type leaves no gap; if unranked is off, ranked takes row 2 and
 * challenge row 3. Each row has a header pane at x = 3 and toggles from x = 4 onward. A toggle
 * adds its PlayerMode to the mode's allowed collection or removes it, then saves the mode. The FFA
 * queue toggle is locked and teased in the lite build.
 */
package com.norsavo.phoenixduels.editor.layouts.mode;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorArenaModePlayerTypesLayout extends EditorFacade.EditorLayout {

	private final Mode mode;

	public EditorArenaModePlayerTypesLayout(Mode mode, EditorFacade.EditorLayout parent) {
		super(Translatable.key("editor.titles.modes.player-types", "%mode%", mode.getIdentifier()), parent);
		this.mode = mode;
	}

	@Override
	public void onPrepare(ContainerView view) {
		// The next free row; it is incremented only after a row is actually drawn.
		int customMatchsY = 2;

		if (Duels.getConfiguration().getAllowedTypes().contains(ProfileType.UNRANKED)) {
			this.addComponent(view, createComponent(
				SlotCompound.from(3, customMatchsY),
				createData(Material.ORANGE_STAINED_GLASS_PANE,
					Translatable.key("editor.modes.player-types.unranked.title"),
					Translatable.key("editor.modes.player-types.unranked.description")
				)
			));

			this.addComponent(view, prepareEditablePlayerType(view, 4, customMatchsY, PlayerMode.UNRANKED_SOLO));
			this.addComponent(view, prepareEditablePlayerType(view, 5, customMatchsY, PlayerMode.UNRANKED_DUO));
			this.addComponent(view, prepareEditablePlayerType(view, 6, customMatchsY, PlayerMode.UNRANKED_TRIO));
			this.addComponent(view, prepareEditablePlayerType(view, 7, customMatchsY, PlayerMode.UNRANKED_QUAD));

			// The FFA queue toggle is built separately so it can be locked in the lite build
			// before it is added.
			EditableBoolean ffaQueue = prepareEditablePlayerType(view, 8, customMatchsY, PlayerMode.FFA_QUEUE);
			if (PremiumTeasers.isLite()) {
				ffaQueue.setLocked(__ -> true);
				PremiumTeasers.tease(ffaQueue, "ffa-queue");
			}
			this.addComponent(view, ffaQueue);

			customMatchsY++;
		}

		if (Duels.getConfiguration().getAllowedTypes().contains(ProfileType.RANKED)) {
			this.addComponent(view, createComponent(
				SlotCompound.from(3, customMatchsY),
				createData(Material.ORANGE_STAINED_GLASS_PANE,
					Translatable.key("editor.modes.player-types.ranked.title"),
					Translatable.key("editor.modes.player-types.ranked.description")
				)
			));

			this.addComponent(view, prepareEditablePlayerType(view, 4, customMatchsY, PlayerMode.RANKED_SOLO));
			this.addComponent(view, prepareEditablePlayerType(view, 5, customMatchsY, PlayerMode.RANKED_DUO));
			this.addComponent(view, prepareEditablePlayerType(view, 6, customMatchsY, PlayerMode.RANKED_TRIO));
			this.addComponent(view, prepareEditablePlayerType(view, 7, customMatchsY, PlayerMode.RANKED_QUAD));

			customMatchsY++;
		}

		// Challenge is the last row, so the counter is not incremented after it.
		if (Duels.getConfiguration().getAllowedTypes().contains(ProfileType.CHALLENGE)) {
			this.addComponent(view, createComponent(
				SlotCompound.from(3, customMatchsY),
				createData(Material.ORANGE_STAINED_GLASS_PANE,
					Translatable.key("editor.modes.player-types.challenge.title"),
					Translatable.key("editor.modes.player-types.challenge.description")
				)
			));

			this.addComponent(view, prepareEditablePlayerType(view, 4, customMatchsY, PlayerMode.SOLO_CHALLENGE));
			this.addComponent(view, prepareEditablePlayerType(view, 5, customMatchsY, PlayerMode.PARTY_CHALLENGE));
			this.addComponent(view, prepareEditablePlayerType(view, 6, customMatchsY, PlayerMode.PARTY_FFA));
			this.addComponent(view, prepareEditablePlayerType(view, 7, customMatchsY, PlayerMode.PARTY_TEAM_FIGHT));
			this.addComponent(view, prepareEditablePlayerType(view, 8, customMatchsY, PlayerMode.PARTY_MULTI_TEAM_FIGHT));
		}
	}

	/**
	 * initialState only picks the icon colour (lime when allowed, red when not) at prepare time,
	 * while the EditableBoolean reads the live state through its supplier on every query.
	 */
	private EditableBoolean prepareEditablePlayerType(ContainerView view, int x, int y, PlayerMode playerType) {
		boolean initialState = mode.getAllowedPlayerType().contains(playerType);
		ComponentData data = prepareData(x, y, playerType, initialState);

		EditableBoolean editable = new EditableBoolean(data, label("enabled"),
			() -> mode.getAllowedPlayerType().contains(playerType)
		);

		editable.setOnValueChange(value -> {
			// Repeats the lite lock here so a change that reaches the callback still cannot enable
			// or disable FFA_QUEUE.
			if (playerType == PlayerMode.FFA_QUEUE && PremiumTeasers.isLite()) {
				return;
			}
			// Edits the collection returned by getAllowedPlayerType in place; adding an entry that
			// is already present or removing one that is absent still leads to a save.
			if (value) {
				mode.getAllowedPlayerType().add(playerType);
			} else {
				mode.getAllowedPlayerType().remove(playerType);
			}
			save(view);
		});

		return editable;
	}

	/**
	 * FFA_QUEUE gets a translated title and its own description. Every other PlayerMode uses its
	 * humanized enum name and a shared description filled with its tag.
	 */
	private ComponentData prepareData(int x, int y, PlayerMode playerType, boolean state) {
		Translatable displayName = playerType == PlayerMode.FFA_QUEUE
			? Translatable.key("editor.modes.player-types.ffa-queue.title")
			: Translatable.literal(StringUtil.humanize(playerType));

		if (playerType == PlayerMode.FFA_QUEUE) {
			return createData(x, y,
				state ? Material.LIME_STAINED_GLASS_PANE : Material.RED_STAINED_GLASS_PANE,
				displayName,
				Translatable.key("editor.modes.player-types.ffa-queue.description")
			);
		}

		return createData(x, y,
			state ? Material.LIME_STAINED_GLASS_PANE : Material.RED_STAINED_GLASS_PANE,
			displayName,
			Translatable.key("editor.modes.player-types.state-description", "%tag%", playerType.getTag())
		);
	}

	/**
	 * Same save rule as the match-settings screen: register the mode if it is not yet registered,
	 * otherwise save it, and report any exception to the viewer.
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
