/*
 * Bukkit event for a party being disbanded, carrying the party and a read-only list of its
 * participants; listeners register through the static handler list, which getHandlers also
 * returns.
 */
package com.norsavo.phoenixduels.api.events.party;

import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.party.Party;

import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.event.HandlerList;

public class PartyDisbandEvent extends PartyEvent {

	private static final HandlerList HANDLERS;

	static {
		HANDLERS = new HandlerList();
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}

	@Getter
	private List<Participant> participants;

	public PartyDisbandEvent(Party party, @NonNull List<Participant> participants) {
		super(party);
		// Lombok's @NonNull throws on a null list; the unmodifiable wrapper stops listeners from
		// changing it.
		this.participants = Collections.unmodifiableList(participants);
	}

	@Override
	public HandlerList getHandlers() {
		return HANDLERS;
	}
}
