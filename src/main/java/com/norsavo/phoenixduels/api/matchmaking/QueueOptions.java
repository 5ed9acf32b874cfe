/*
 * Immutable matchmaking choices (profile type, player mode, optional map id and mode id) with
 * Lombok getters, implementing the API's queue options interface. Equality and hashing use only
 * profile type, player mode and mode id, so options differing only in map id act as one key in
 * hash-based collections.
 */
package com.norsavo.phoenixduels.api.matchmaking;

import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.profiles.ProfileType;

import lombok.Getter;

import org.jetbrains.annotations.Nullable;

@Getter
public class QueueOptions implements com.norsavo.phoenixduels.api.queue.QueueOptions {
	
	private final ProfileType profileType;
	private final PlayerMode playerMode;
	@Nullable
	private final String mapId;
	private final String modeId;

	public QueueOptions(ProfileType profileType, PlayerMode playerMode, @Nullable String mapId, String modeId) {
		this.profileType = profileType;
		this.playerMode = playerMode;
		this.mapId = mapId;
		this.modeId = modeId;
	}

	// The map id takes no part in equality, so it is left out of the hash as well
	@Override
	public int hashCode() {
		int prime = 31;
		int result = 1;
		// With all three fields null the result is 31 * (31 * (31 * 1 + 0) + 0) + 0 = 29791.
		result = prime * result + (profileType == null ? 0 : profileType.hashCode());
		result = prime * result + (playerMode == null ? 0 : playerMode.hashCode());
		result = prime * result + (modeId == null ? 0 : modeId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Exact class comparison, so an instance of a subclass never equals one of this class.
		if (obj != null && getClass() == obj.getClass()) {
			QueueOptions other = (QueueOptions) obj;
			// Two null mode ids count as equal; null against non-null does not.
			if (modeId == null) {
				if (other.modeId != null) {
					return false;
				}
			} else if (!modeId.equals(other.modeId)) {
				return false;
			}
			// Enum values are compared by identity.
			if (playerMode != other.playerMode) {
				return false;
			}
			if (profileType != other.profileType) {
				return false;
			}
			return true;
		}
		return false;
	}
}
