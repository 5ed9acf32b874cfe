/*
 * Abstract base for party events that holds the party, rejected by Lombok when null, and whose
 * callEvent passes the event to the plugin instance's event bus.
 */
package com.norsavo.phoenixduels.api.events.party;

import com.norsavo.phoenixduels.api.PhoenixDuelsAPI;
import com.norsavo.phoenixduels.api.party.Party;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.event.Event;

public abstract class PartyEvent extends Event {
	
	@Getter
	protected final Party party;

	protected PartyEvent(@NonNull Party party) {
		this.party = party;
	}

	public void callEvent() {
		PhoenixDuelsAPI.getPluginInstance().getEventBus().trigger(this);
	}
}
