/*
 * Bukkit event pairing a party with an added participant, backed by a per-class static handler
 * list that getHandlers returns.
 */
package com.norsavo.phoenixduels.api.events.party;

import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.party.Party;

import lombok.Getter;

import org.bukkit.event.HandlerList;

public class PartyParticipantAddedEvent extends PartyEvent {

	private static final HandlerList HANDLERS;

	static {
		HANDLERS = new HandlerList();
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}

	@Getter
	private final Participant participant;

	/**
	 * Only the party is null-checked, by the superclass; the participant is stored as given.
	 */
	public PartyParticipantAddedEvent(Party party, Participant participant) {
		super(party);
		this.participant = participant;
	}

	@Override
	public HandlerList getHandlers() {
		return HANDLERS;
	}
}
