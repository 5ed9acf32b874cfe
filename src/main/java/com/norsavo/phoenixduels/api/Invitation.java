/*
 * Describes a pending invitation. It holds the inviter, the invited side, callbacks for decline,
 * accept and expiry, and the task tied to expiry.
 */
package com.norsavo.phoenixduels.api;

import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;

public interface Invitation {
    MatchProfile getInviter();
    /**
     * The return type is Object, so the invited side's type is left to implementations.
     */
    Object getInvited();

    Runnable getOnDecline();
    void setOnDecline(Runnable onDecline);
    Runnable getOnAccept();
    void setOnAccept(Runnable onAccept);
    Runnable getOnExpired();
    void setOnExpired(Runnable onExpired);

    Task getExpirationTask();
    void setExpirationTask(Task expirationTask);

    void cancel();
}
