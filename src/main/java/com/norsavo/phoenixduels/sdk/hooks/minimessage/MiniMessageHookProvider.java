package com.norsavo.phoenixduels.sdk.hooks.minimessage;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

/**
 * MiniMessage formatting of chat messages. MiniMessage is a library that the server ships (Paper
 * bundles adventure), not a plug-in: the hook is available when its classes are on the server.
 */
public class MiniMessageHookProvider extends AbstractHookProvider {
    /**
     * Loaded by name so that this class never links against MiniMessage itself and stays loadable
     * on servers without it.
     */
    private static final String MINI_MESSAGE_CLASS = "net.kyori.adventure.text.minimessage.MiniMessage";

    public MiniMessageHookProvider() {
        super("MiniMessage");
        setDescription("Sends messages written with MiniMessage tags as rich text.");
        setSilent(true);
    }

    @Override
    public boolean isAvailable() {
        try {
            // Passing false only checks that the class is there, without running its static setup.
            // A LinkageError also counts as unavailable: the class is present but cannot be
            // linked.
            Class.forName(MINI_MESSAGE_CLASS, false, getClass().getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ex) {
            return false;
        }
    }

    /**
     * No plug-in of this name exists to be enabled, so enabled means the classes are present.
     */
    @Override
    public boolean isEnabled() {
        return isAvailable();
    }

    @Override
    public ServerHook createHook() {
        return new MiniMessageHook();
    }
}
