/*
 * Captures a region's blocks through the regen state manager, changes two blocks inside it, then
 * runs a BlockDiffRestoreTask over the saved state and checks both blocks are back as captured.
 * The restore moves forward only as the server ticks, so the test ticks until its future
 * completes.
 */
package com.norsavo.phoenixduels.managers.maps.schematic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.StandInRun;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.managers.maps.schematic.blockdiff.BlockDiffRestoreTask;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

/**
 * The block-diff engine (INTERNAL, the Premium edition's own) over the stand-in world: a captured
 * region is put back block by block after it was changed.
 */
class BlockDiffRegenTest {

    @Test
    void capturedRegionIsRestoredAfterChanges() throws Exception {
        StandInRun run = StandInRun.get();
        World world = run.server().getWorld("world");
        Region region = new Region(new Location(world, 100, 60, 100), new Location(world, 110, 70, 110));
        world.getBlockAt(105, 65, 105).setType(Material.STONE);
        // get() waits for the save, so the state read back below already holds the stone.
        Duels.getRegenStateManager().captureAndSave("blockdiff-test", region).get();

        world.getBlockAt(105, 65, 105).setType(Material.AIR);
        world.getBlockAt(106, 65, 106).setType(Material.COBBLESTONE);
        CompletableFuture<Void> restored = new BlockDiffRestoreTask(region, Duels.getRegenStateManager().getStateOrNull("blockdiff-test"), 1000, 4).start();
        // Ticks one at a time, at most 100 times, stopping once the future is done; restored.get()
        // then rethrows any failure of the restore.
        for (int tick = 0; tick < 100 && !restored.isDone(); tick++) run.lines("tick 1");
        restored.get();

        assertEquals(Material.STONE, world.getBlockAt(105, 65, 105).getType());
        assertEquals(Material.AIR, world.getBlockAt(106, 65, 106).getType());
    }
}
