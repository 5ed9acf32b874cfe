/*
 * Queue settings made of a player mode, a mode id and a nullable map id.
 */
package com.norsavo.phoenixduels.api.queue;

import com.norsavo.phoenixduels.api.enums.PlayerMode;

import org.jetbrains.annotations.Nullable;

public interface QueueOptions {
    PlayerMode getPlayerMode();

    @Nullable
    String getMapId();

    String getModeId();
}
