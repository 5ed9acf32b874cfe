/*
 * Bukkit event for a queue start, wrapping the queue data and exposing its profile and
 * participants; callEvent hands it to the plugin instance's event bus, and listeners register
 * through the static handler list.
 */
package com.norsavo.phoenixduels.api.events.queue;

import com.norsavo.phoenixduels.api.PhoenixDuelsAPI;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.queue.QueueData;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ProfileQueueStartEvent extends Event {

	private static final HandlerList HANDLERS;

	static {
		HANDLERS = new HandlerList();
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}

	@Getter
	private final QueueData data;

	public ProfileQueueStartEvent(@NonNull QueueData data) {
		this.data = data;
	}

	/**
	 * Delegates to the queue data on each call, so it reflects that object's current state.
	 */
	public MatchProfile getProfile() {
		return data.getProfile();
	}

	/**
	 * Returns the data's own list as is, without copying or wrapping it.
	 */
	public List<Participant> getParticipants() {
		return data.getParticipants();
	}

	@Override
	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public void callEvent() {
		PhoenixDuelsAPI.getPluginInstance().getEventBus().trigger(this);
	}
}
