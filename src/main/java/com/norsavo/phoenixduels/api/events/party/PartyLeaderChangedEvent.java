/*
 * Bukkit event for a change of party leader, holding the previous leader's id and reading the new
 * one from the party itself.
 */
package com.norsavo.phoenixduels.api.events.party;

import com.norsavo.phoenixduels.api.party.Party;

import java.util.UUID;

import lombok.Getter;

import org.bukkit.event.HandlerList;

public class PartyLeaderChangedEvent extends PartyEvent {

	private static final HandlerList HANDLERS;

	static {
		HANDLERS = new HandlerList();
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
	
	@Getter
	private final UUID oldLeaderUniqueId;

	public PartyLeaderChangedEvent(Party party, UUID oldLeaderUniqueId) {
		super(party);
		this.oldLeaderUniqueId = oldLeaderUniqueId;
	}
	
	/**
	 * Reads the party's leader when called, so it returns whatever leader the party holds at that
	 * moment, not a value captured at construction.
	 */
	public UUID getNewLeaderUniqueId() {
		return this.party.getLeaderUniqueId();
	}

	@Override
	public HandlerList getHandlers() {
		return HANDLERS;
	}
}
