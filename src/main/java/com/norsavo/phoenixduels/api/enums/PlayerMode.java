/*
 * Lists every match mode, each with a display tag. The modes come as unranked, ranked and custom
 * groups in four team sizes, plus challenge, party and FFA modes. Lombok generates getTag().
 */
package com.norsavo.phoenixduels.api.enums;

import java.util.EnumSet;

import lombok.Getter;

@Getter
public enum PlayerMode {
    UNRANKED_SOLO("Unranked 1v1"),
    UNRANKED_DUO("Unranked 2v2"),
    UNRANKED_TRIO("Unranked 3v3"),
    UNRANKED_QUAD("Unranked 4v4"),

    RANKED_SOLO("Ranked 1v1"),
    RANKED_DUO("Ranked 2v2"),
    RANKED_TRIO("Ranked 3v3"),
    RANKED_QUAD("Ranked 4v4"),

    CUSTOM_SOLO("Ranked 1v1"),
    CUSTOM_DUO("Ranked 2v2"),
    CUSTOM_TRIO("Ranked 3v3"),
    CUSTOM_QUAD("Ranked 4v4"),

    SOLO_CHALLENGE("Solo Challenge"),
    PARTY_CHALLENGE("Party Challenge"),
    PARTY_FFA("Party FFA"),
    PARTY_TEAM_FIGHT("Party Team Fight"),
    PARTY_MULTI_TEAM_FIGHT("Party Multi Team Fight"),
    FFA_QUEUE("FFA Queue");

    /**
     * Each constant sets this text once in the constructor.
     */
    private String tag;

    PlayerMode(String tag) {
        this.tag = tag;
    }

    /**
     * Each call returns a new, mutable set holding every mode.
     */
    public static EnumSet<PlayerMode> all() {
        return EnumSet.allOf(PlayerMode.class);
    }

    @Deprecated
    public boolean isSolo() {
        switch (this) {
            case UNRANKED_SOLO:
            case RANKED_SOLO:
            case SOLO_CHALLENGE:
                return true;
            default:
                return false;
        }
    }
}
