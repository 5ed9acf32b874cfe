/*
 * Orders database writes per model holder so that the id generated by an insert is known before
 * anything else is written. While a first insert for a holder is still running, later saves and
 * deletes for that same holder wait for it and then run. After that, saves become updates, and
 * deletes go straight to the repository.
 */
package com.norsavo.phoenixduels.limbo.playerdata;

import com.norsavo.phoenixduels.lib.common.services.services.database.context.DatabaseRepository;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.holder.DatabaseModelHolder;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public final class PendingInserts {

    /**
     * Keyed by identity rather than equals, so two holders with equal contents are tracked apart;
     * only inserts still running are stored here.
     */
    private final Map<DatabaseModelHolder<?>, CompletableFuture<Boolean>> inFlight = new IdentityHashMap<>();

    public <M extends ModelIdentifier> CompletableFuture<Boolean> save(DatabaseRepository<M> repository, DatabaseModelHolder<M> holder) {
        synchronized (inFlight) {
            CompletableFuture<Boolean> existing = inFlight.get(holder);
            if (existing != null)
                return existing.thenCompose(id -> save(repository, holder));

            // An id of -1 marks a holder whose model has never been inserted.
            if (holder.getDatabaseId() != -1)
                return repository.updateLater(holder.getDatabaseModel());

            M model = holder.getDatabaseModel();
            CompletableFuture<Boolean> future = repository.insertLater(model).handle((inserted, error) -> {
                boolean success = error == null && Boolean.TRUE.equals(inserted);
                if (success) {
                    // Copies the id the repository assigned to the model back into the holder, so
                    // later saves take the update branch.
                    holder.setDatabaseId(model.getId());
                }

                synchronized (inFlight) {
                    inFlight.remove(holder);
                }
                return success;
            });

            // An insert that completed synchronously has already run its removal above, so storing
            // it now would leave an entry that is never cleared.
            if (!future.isDone())
                inFlight.put(holder, future);

            return future;
        }
    }

    public <M extends ModelIdentifier> CompletableFuture<Boolean> delete(DatabaseRepository<M> repository, DatabaseModelHolder<M> holder) {
        synchronized (inFlight) {
            CompletableFuture<Boolean> existing = inFlight.get(holder);
            if (existing != null)
                return existing.thenCompose(id -> delete(repository, holder));

            // Nothing was ever stored for this holder, so the delete counts as an immediate
            // success.
            if (holder.getDatabaseId() == -1)
                return CompletableFuture.completedFuture(true);

            return repository.deleteLater(holder.getDatabaseModel());
        }
    }

    public int size() {
        synchronized (inFlight) {
            return inFlight.size();
        }
    }
}
