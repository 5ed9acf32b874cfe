package com.norsavo.phoenixduels.sdk.hooks.placeholderapi;

import com.norsavo.phoenixduels.sdk.hooks.placeholderapi.expansions.PlaceholderRequester;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

/**
 * PlaceholderAPI, when it is on the server: the plug-in's placeholders are offered under
 * "%phoenixduels_...%", and other plug-ins' placeholders are filled in the plug-in's texts.
 */
public class PlaceholderHookProvider extends AbstractHookProvider {
    /**
     * Handed to every hook this provider builds, so each reload answers placeholders through the
     * same requester.
     */
    private final PlaceholderRequester requester;

    public PlaceholderHookProvider(PlaceholderRequester requester) {
        super("PlaceholderAPI");
        this.requester = requester;
        setDescription("Offers the plug-in's placeholders and fills other plug-ins' placeholders (PlaceholderAPI).");
    }

    @Override
    public ServerHook createHook() {
        return new PlaceholderHook(requester);
    }
}
