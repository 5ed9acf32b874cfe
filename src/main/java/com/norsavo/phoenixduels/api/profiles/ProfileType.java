/*
 * The three kinds of match profile; each profile subtype fixes its kind through a default getType.
 */
package com.norsavo.phoenixduels.api.profiles;

public enum ProfileType {
    CHALLENGE,
    UNRANKED,
    RANKED;
}
