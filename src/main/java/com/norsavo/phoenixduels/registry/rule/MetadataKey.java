/*
 * String constants naming the keys for rule state: boxing and capture-the-flag scores, a destroyed
 * bed, and claimed wool.
 */
package com.norsavo.phoenixduels.registry.rule;

public class MetadataKey {
    public static String BOXING_SCORE = "rules-boxing-score";
    public static final String BED_FIGHT_BED_DESTROYED = "rules-bedfight-bed-destroyed";
    public static final String CAPTURE_THE_FLAG_SCORE = "rules-captureflag-score";
    public static final String WOOL_WARS_CLAIMED = "rules-woolwars-claimed";
}
