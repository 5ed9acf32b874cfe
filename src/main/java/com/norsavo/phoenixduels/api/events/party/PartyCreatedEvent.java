package com.norsavo.phoenixduels.api.events.party;

import com.norsavo.phoenixduels.api.party.Party;

import org.bukkit.event.HandlerList;

/**
 * Raised once a party has been created, with its leader as the only member.
 */
public class PartyCreatedEvent extends PartyEvent {

	/**
	 * Bukkit looks up an event's handlers through the static getHandlerList, so each event class
	 * keeps its own list.
	 */
	private static final HandlerList HANDLERS = new HandlerList();

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}

	public PartyCreatedEvent(Party party) {
		super(party);
	}

	@Override
	public HandlerList getHandlers() {
		return HANDLERS;
	}
}
