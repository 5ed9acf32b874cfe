/*
 * Writes a captured BlockDiffState back into a target region a slice at a time. The constructor
 * regroups the captured entries by the real world chunk each falls in at the target position.
 * start then schedules runCycle repeatedly, and each cycle queues batches of entries onto the
 * scheduler for their chunk's location. Each applied batch lowers the remaining count, and the
 * batch that reaches zero completes the future and cancels the driver.
 */
package com.norsavo.phoenixduels.managers.maps.schematic.blockdiff;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class BlockDiffRestoreTask {

    /**
     * Holds restores between start and finish, so completeAllNow can find them.
     */
    private static final Set<BlockDiffRestoreTask> RUNNING = ConcurrentHashMap.newKeySet();

    // Applies every running restore immediately; does nothing on Folia
    public static void completeAllNow() {
        if (Duels.getScheduler().isFolia()) return;
        // A snapshot is iterated because each completeNow removes its own task from RUNNING
        // through finish.
        for (BlockDiffRestoreTask task : new ArrayList<>(RUNNING)) {
            task.completeNow();
        }
    }

    private final World targetWorld;
    private final int targetMinX;
    private final int targetMinY;
    private final int targetMinZ;
    private final List<String> palette;
    /**
     * Keyed by real chunk; each entry is {dx, dy, dz, paletteId}, relative to the target's minimum
     * corner.
     */
    private final Map<Long, List<int[]>> chunkBatches;
    /**
     * Next unqueued entry index for each chunk; a missing key means 0.
     */
    private final Map<Long, Integer> chunkCursors;
    private final List<Long> chunkOrder;
    private final int blocksPerCycle;
    private final int maxChunksPerCycle;

    /**
     * Counts entries not yet applied; it is lowered only when a queued batch runs, not when the
     * batch is queued.
     */
    private final AtomicLong remaining;
    private final AtomicBoolean finished = new AtomicBoolean(false);
    private final CompletableFuture<Void> future = new CompletableFuture<>();

    private Task driverTask;
    private int cursorChunk;

    public BlockDiffRestoreTask(Region targetRegion, BlockDiffState diffState, int blocksPerCycle, int maxChunksPerCycle) {
        this.targetWorld = targetRegion.getWorld();
        Vector targetMin = targetRegion.getMinimumPosition();
        this.targetMinX = targetMin.getBlockX();
        this.targetMinY = targetMin.getBlockY();
        this.targetMinZ = targetMin.getBlockZ();
        this.palette = diffState.getPalette();
        // Clamped to at least 1 so that a zero or negative setting still lets each cycle make
        // progress.
        this.blocksPerCycle = Math.max(1, blocksPerCycle);
        this.maxChunksPerCycle = Math.max(1, maxChunksPerCycle);

        this.chunkBatches = regroupByRealTargetChunk(diffState);
        this.chunkCursors = new HashMap<>();
        this.chunkOrder = new ArrayList<>(chunkBatches.keySet());

        long totalBlocks = 0L;
        for (List<int[]> entries : chunkBatches.values()) {
            totalBlocks += entries.size();
        }
        this.remaining = new AtomicLong(totalBlocks);
    }

    /**
     * Captured buckets start at the captured minimum corner, which need not line up with chunk
     * borders at the target, so one bucket can span up to four real chunks. With targetMinX 10, dx
     * 5 is world X 15 in chunk 0, while dx 6 is world X 16 in chunk 1.
     */
    private Map<Long, List<int[]>> regroupByRealTargetChunk(BlockDiffState diffState) {
        Map<Long, List<int[]>> batches = new HashMap<>();
        for (Map.Entry<Long, int[]> bucket : diffState.getChunkPacked().entrySet()) {
            int bucketX = ChunkOffsetKey.x(bucket.getKey());
            int bucketZ = ChunkOffsetKey.z(bucket.getKey());
            for (int packed : bucket.getValue()) {
                int dx = (bucketX << 4) + BlockDiffState.unpackLocalX(packed);
                int dz = (bucketZ << 4) + BlockDiffState.unpackLocalZ(packed);
                int dy = BlockDiffState.unpackRelativeY(packed);
                int paletteId = BlockDiffState.unpackPaletteId(packed);

                // Shifting right floors the value, so negative coordinates map correctly: world X
                // -1 is in chunk -1.
                int realChunkX = (targetMinX + dx) >> 4;
                int realChunkZ = (targetMinZ + dz) >> 4;
                long realChunkKey = ChunkOffsetKey.of(realChunkX, realChunkZ);
                batches.computeIfAbsent(realChunkKey, ignored -> new ArrayList<>())
                        .add(new int[]{dx, dy, dz, paletteId});
            }
        }
        return batches;
    }

    public CompletableFuture<Void> start() {
        // An empty state completes at once without registering or scheduling anything.
        if (remaining.get() <= 0L) {
            finish();
            return future;
        }

        RUNNING.add(this);
        driverTask = Duels.getScheduler().scheduleSync(this::runCycle, 1L, 1L);
        return future;
    }

    /**
     * Entries already applied or still queued are applied again. applyEntry skips blocks that
     * already match, and queued batches that run later return early once finished is set.
     */
    private void completeNow() {
        if (driverTask != null) {
            driverTask.cancel();
        }
        for (List<int[]> entries : chunkBatches.values()) {
            for (int[] entry : entries) {
                applyEntry(entry);
            }
        }
        cursorChunk = chunkOrder.size();
        finish();
    }

    /**
     * Suppose a cycle allows 1000 blocks and 4 chunks, and the chunks hold 300 and 900 entries.
     * That cycle queues all 300 of the first chunk, then 700 of the second, and leaves the second
     * chunk's cursor at 700 for the next cycle.
     */
    private void runCycle() {
        // The block and chunk budgets are shared by all chunks handled in this cycle
        int budget = blocksPerCycle;
        int chunksBudget = maxChunksPerCycle;
        while (budget > 0 && chunksBudget > 0 && cursorChunk < chunkOrder.size()) {
            long chunkKey = chunkOrder.get(cursorChunk);
            List<int[]> entries = chunkBatches.get(chunkKey);
            int cursor = chunkCursors.getOrDefault(chunkKey, 0);
            int remainingInChunk = entries.size() - cursor;
            if (remainingInChunk <= 0) {
                cursorChunk++;
                continue;
            }

            int allowed = Math.min(budget, remainingInChunk);
            final int fromIndex = cursor;
            budget -= allowed;
            chunksBudget--;
            // Cursors advance when a batch is queued, so the next cycle picks up after it even
            // before it has run.
            chunkCursors.put(chunkKey, cursor + allowed);

            int realChunkX = ChunkOffsetKey.x(chunkKey);
            int realChunkZ = ChunkOffsetKey.z(chunkKey);
            Location anchor = new Location(targetWorld, realChunkX << 4, targetMinY, realChunkZ << 4);
            // The batch is applied on the scheduler thread for the chunk's location
            Duels.getScheduler().runSync(anchor, () -> applyBatch(entries, fromIndex, allowed));

            if (cursor + allowed >= entries.size()) {
                cursorChunk++;
            }
        }
    }

    private void applyBatch(List<int[]> entries, int fromIndex, int count) {
        if (finished.get()) return;
        for (int i = fromIndex; i < fromIndex + count; i++) {
            applyEntry(entries.get(i));
        }
        // The decrement is atomic, so the count stays exact even if batches run concurrently.
        if (remaining.addAndGet(-count) <= 0L) {
            finish();
        }
    }

    private void applyEntry(int[] entry) {
        int worldX = targetMinX + entry[0];
        int worldY = targetMinY + entry[1];
        int worldZ = targetMinZ + entry[2];
        String state = palette.get(entry[3]);

        // Blocks that already match are skipped; others are set without physics updates
        Block block = targetWorld.getBlockAt(worldX, worldY, worldZ);
        if (block.getBlockData().getAsString(false).equals(state)) {
            return;
        }
        try {
            block.setBlockData(Bukkit.createBlockData(state), false);
        } catch (IllegalArgumentException ex) {
            Duels.getLogger().warn("Skipped invalid block state \"" + state + "\" while restoring arena");
        }
    }

    private void finish() {
        // compareAndSet lets only the first caller among start, applyBatch and completeNow
        // complete the future and unregister the task.
        if (!finished.compareAndSet(false, true)) return;
        RUNNING.remove(this);
        if (driverTask != null) {
            driverTask.cancel();
        }
        future.complete(null);
    }
}
