/*
 * Checks that two trim selections for one player, slot and material, made in quick succession
 * while the database's writes are held back, end as a single row holding the second pattern. The
 * service gets a scheduler stub whose runAsync starts a real thread and remembers it, while every
 * other method throws, so the test fails if the service schedules anything else. A task blocking
 * the database executor holds back the writes until both selections are made. The test then
 * releases it, joins the threads and reads the rows back.
 */
package com.norsavo.phoenixduels.lib.common.trims;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavo.phoenixduels.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixduels.lib.common.services.services.database.TestDatabases;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.DatabaseRepository;
import com.norsavo.phoenixduels.sdk.api.scheduler.Scheduler;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A player's trim selections are saved one row per armor slot and material.
 */
class TrimsServiceTest {

    /**
     * Fresh per test run, so each run opens its own database files.
     */
    @TempDir
    File folder;

    @Test
    void twoQuickSelectionsForOneSlotKeepOneRowWithTheLastTrim() throws Exception {
        DatabaseProvider provider = TestDatabases.open(folder);
        List<Thread> tasks = new ArrayList<>();
        // Returns null as the Task, so the service must not use the handle runAsync returns.
        TrimsService service = new TrimsService(provider, new Scheduler() {
            public Task runSync(Runnable task) { throw new UnsupportedOperationException(); }
            public Task runSync(Runnable task, long delay) { throw new UnsupportedOperationException(); }
            public Task runAsync(Runnable task) {
                Thread thread = new Thread(task);
                tasks.add(thread);
                thread.start();
                return null;
            }
            public Task scheduleSync(Runnable task, long delay, long period) { throw new UnsupportedOperationException(); }
            public Task scheduleAsync(Runnable task, long delay, long period) { throw new UnsupportedOperationException(); }
        });
        // The database's writes wait a moment, as on a busy server.
        CountDownLatch busy = new CountDownLatch(1);
        // Occupies the database executor for up to five seconds, until the latch is released
        // below.
        provider.getExecutor().submit(() -> busy.await(5, TimeUnit.SECONDS));
        UUID player = UUID.randomUUID();

        service.setTrim(player, 2, "DIAMOND", "minecraft:coast", "minecraft:gold");
        // tasks.get(0) only exists if setTrim called runAsync before returning; the 500 ms join
        // keeps the two calls in this order.
        tasks.get(0).join(500);
        service.setTrim(player, 2, "DIAMOND", "minecraft:wild", "minecraft:iron");
        // Gives the second task time to reach the blocked executor before the writes are let
        // through.
        Thread.sleep(300);
        busy.countDown();
        for (Thread task : tasks) task.join();
        // Waits until this empty job has run on the database executor before the rows are read.
        provider.getExecutor().submit(() -> null).get();

        List<TrimSelectionModel> rows = new DatabaseRepository<>(provider, TrimSelectionModel.class)
                .fetchAllNowBy("uniqueId", player.toString());
        // A second row here would mean the two selections were stored separately rather than as
        // one.
        assertEquals(1, rows.size());
        assertEquals("minecraft:wild", rows.get(0).getPatternKey());
        provider.close();
    }
}
