/*
 * Lists the official addons, each with a product id, the fully qualified name of its main class
 * and a paid flag. Lombok generates the constructor in field order (productId, mainClass, paid)
 * and a getter for each field. The two static lookups map a product id or a main class name back
 * to its constant.
 */
package com.norsavo.phoenixduels.internal;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum OfficialAddon {
    PLAYER_KITS("player-kits-addon", "com.norsavo.phoenixduels.addons.playerkits.PlayerKitsAddon", true),
    LOBBY_ITEMS("lobby-items-addon", "com.norsavo.phoenixduels.addons.lobby.LobbyAddon", true),
    ELO_RANKS("elo-ranks-add-on", "com.norsavo.phoenixduels.addons.eloranks.EloRanksAddon", true),
    SIGN_QUEUES("signqueues-addon", "com.norsavo.phoenixduels.addons.signqueue.SignQueueAddon", true),
    THE_BRIDGE("the-bridge-addon", "com.norsavo.phoenixduels.addons.bridge.BridgeAddon", true),
    BED_FIGHT("bed-fight-addon", "com.norsavo.phoenixduels.addons.bedfight.BedFightAddon", true),
    TNT_RUN("tnt-run-addon", "com.norsavo.phoenixduels.addons.tntrun.TntRunAddon", true),
    BOXING("boxing-addon", "com.norsavo.phoenixduels.addons.boxing.BoxingAddon", true),
    SPLEEF("spleef-addon", "com.norsavo.phoenixduels.addons.spleef.SpleefAddon", true),
    SKYWARS("skywars", "com.norsavo.phoenixduels.addons.skywars.SkyWarsAddon", true),
    PUBLIC_PARTIES("public-parties", "com.norsavo.phoenixduels.addons.publicparties.PublicPartiesAddon", true),
    /**
     * Unlike the other constants, this main class lies outside the com.norsavo.phoenixduels.addons
     * package.
     */
    PUBLIC_FFA("public-ffa-addon", "com.norsavo.phoenixffa.FFAAddon", false),
    REMATCH_REQUEUE("rematch-requeue", "com.norsavo.phoenixduels.addons.rematchrequeue.RematchRequeueAddon", false),
    PILLAR_OF_FORTUNE("pillar-of-fortune", "com.norsavo.phoenixduels.addons.pillaroffortune.PillarOfFortuneAddon", false),
    FLOOR_IS_LAVA("floor-is-lava", "com.norsavo.phoenixduels.addons.floorislava.FloorIsLavaAddon", false),
    CAPTURE_THE_FLAG("capture-the-flag", "com.norsavo.phoenixduels.addons.captureflag.CaptureTheFlagAddon", true),
    WOOL_WARS("wool-wars", "com.norsavo.phoenixduels.addons.woolwars.WoolWarsAddon", true),
    TNT_TAG("tnt-tag", "com.norsavo.phoenixduels.addons.tnttag.TntTagAddon", false),
    CROSS_SERVER_QUEUE("cross-server-queue", "com.norsavo.phoenixduels.addons.crossserverqueue.CrossServerQueueAddon", true),
    TOURNAMENTS("tournaments", "com.norsavo.phoenixduels.addons.tournaments.TournamentsAddon", true);

    private final String productId;

    private final String mainClass;

    /**
     * True for most constants; PUBLIC_FFA, REMATCH_REQUEUE, PILLAR_OF_FORTUNE, FLOOR_IS_LAVA and
     * TNT_TAG are false.
     */
    private final boolean paid;

    /**
     * Scans the constants in declaration order and returns the first whose product id matches
     * ignoring case, or null when none does. Ids follow no single pattern (for example "skywars",
     * "spleef-addon", "elo-ranks-add-on"), so the caller must pass the stored spelling.
     */
    public static OfficialAddon byProductId(String productId) {
        for (OfficialAddon addon : OfficialAddon.values()) {
            if (addon.productId.equalsIgnoreCase(productId)) {
                return addon;
            }
        }
        return null;
    }

    /**
     * Needs an exact, case-sensitive match of the full class name; returns null for an unknown
     * class or a null argument.
     */
    public static OfficialAddon byMainClass(String mainClass) {
        for (OfficialAddon addon : OfficialAddon.values()) {
            if (addon.mainClass.equals(mainClass)) {
                return addon;
            }
        }
        return null;
    }
}
