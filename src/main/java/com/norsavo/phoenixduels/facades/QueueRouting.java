package com.norsavo.phoenixduels.facades;

import com.norsavo.phoenixduels.api.profiles.MatchProfile;

import java.util.UUID;

/**
 * Optional hook for routing queues across the network. While no
 * {@link Router} is registered every call is a no-op.
 */
public final class QueueRouting {

    /**
     * Routing is used only while a router is registered.
     */
    public interface Router {

        /**
         * whether network routing is active.
         */
        boolean isActive();

        /**
         * @return true when the profile was routed by this router.
         */
        boolean route(MatchProfile profile);

        /**
         * @return this player's network-visible queue or null.
         */
        NetworkQueue getNetworkQueue(UUID uniqueId);
    }

    public interface NetworkQueue {
        String getModeId();
        long getSince();
        boolean isRanked();
        boolean isAnyMode();
    }

    /**
     * Volatile so a router registered on one thread is seen by others; each caller reads it once
     * into a local to avoid a null swap between the check and the call.
     */
    private static volatile Router ROUTER;

    private QueueRouting() {
    }

    public static void register(Router router) {
        ROUTER = router;
    }

    /**
     * Clears the router only if it is still the one given, so an older router unregistering cannot
     * remove a newer one.
     */
    public static void unregister(Router router) {
        if (ROUTER == router)
            ROUTER = null;
    }

    public static boolean route(MatchProfile profile) {
        Router router = ROUTER;
        // With no router, nothing is routed and the caller keeps handling the profile locally.
        return router != null && router.route(profile);
    }

    public static boolean isNetworkWide() {
        Router router = ROUTER;
        return router != null && router.isActive();
    }

    public static NetworkQueue getNetworkQueue(UUID uniqueId) {
        Router router = ROUTER;
        return router == null ? null : router.getNetworkQueue(uniqueId);
    }

    public static boolean isNetworkQueued(UUID uniqueId) {
        return getNetworkQueue(uniqueId) != null;
    }

}
