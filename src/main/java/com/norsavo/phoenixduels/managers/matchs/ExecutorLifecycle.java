package com.norsavo.phoenixduels.managers.matchs;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.managers.MatchsManager;

/**
 * Lifecycle contract implemented by every {@link MatchsManager} executor.
 */
public interface ExecutorLifecycle {

    /**
     * Backs the default getPlugin, so implementations only need to supply the manager.
     */
    MatchsManager getManager();

    /**
     * Registers listeners and starts any external resource the executor needs.
     */
    void load();

    /**
     * Performs the executor's periodic work.
     */
    void tick();

    /**
     * Tears down listeners and any state that would otherwise outlive the
     * plugin instance.
     */
    void unload();

    default PhoenixDuels getPlugin() {
        return getManager().getPlugin();
    }
}
