package com.norsavo.phoenixduels.sdk.hooks.nexo;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

/**
 * Nexo's custom items as materials ("nexo:id"), when Nexo is on the server.
 */
public class NexoHookProvider extends AbstractHookProvider {

    /**
     * Named after the plug-in, so the default checks find Nexo through the plugin manager.
     */
    public NexoHookProvider() {
        super("Nexo");
        setDescription("Lets menus and kits use Nexo's custom items as nexo:<id>.");
    }

    @Override
    public ServerHook createHook() {
        return new NexoHook();
    }
}
