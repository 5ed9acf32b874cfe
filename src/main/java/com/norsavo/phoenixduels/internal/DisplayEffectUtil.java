/*
 * Spawns display entities and floating text and animates them with scheduler tasks. The spawn
 * methods create an entity and schedule its removal, while moveOverTicks, spinAxis and growIn
 * animate an existing entity through repeating or delayed tasks tied to that entity.
 * spawnFloatingText shows a hologram to the given viewers, raises it each tick, and despawns it
 * once the rise ends. Repeating tasks keep their counters in one-element arrays so the lambdas can
 * change them, and they cancel themselves through a holder array filled after scheduling.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeDisplayEntity;
import com.norsavo.phoenixduels.lib.common.services.Services;
import com.norsavo.phoenixduels.lib.common.services.services.hologram.Hologram;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;

import java.awt.Color;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.AxisAngle4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class DisplayEffectUtil {

    private DisplayEffectUtil() {}

    public static ItemDisplay spawnItemDisplay(Location location, ItemStack item, long lifetimeTicks) {
        ItemDisplay display = location.getWorld().spawn(location, ItemDisplay.class);
        display.setItemStack(item);
        scheduleRemoval(display, lifetimeTicks);
        return display;
    }

    public static BlockDisplay spawnBlockDisplay(Location location, Material material, long lifetimeTicks) {
        BlockDisplay display = location.getWorld().spawn(location, BlockDisplay.class);
        display.setBlock(material.createBlockData());
        // The (-0.5, 0, -0.5) translation centres the one-block model horizontally on the spawn
        // point instead of placing its corner there.
        display.setTransformation(new Transformation(
                new Vector3f(-0.5f, 0f, -0.5f),
                new Quaternionf(),
                new Vector3f(1f, 1f, 1f),
                new Quaternionf()));
        scheduleRemoval(display, lifetimeTicks);
        return display;
    }

    public static void scheduleRemoval(Entity entity, long lifetimeTicks) {
        Duels.getScheduler().runSync(entity, () -> {
            // The dead check skips removal for an entity that was already removed before the timer
            // fired.
            if (!entity.isDead())
                entity.remove();
        }, lifetimeTicks);
    }

    public static void moveOverTicks(Entity entity, Location to, int totalTicks) {
        // A tick count of zero or less moves the entity at once with no animation.
        if (totalTicks <= 0) {
            Duels.getScheduler().teleport(entity, to);
            return;
        }

        Location start = entity.getLocation();
        // The step is (to − start) / totalTicks; for example, 10 blocks over 20 ticks gives 0.5
        // per tick, and after 20 runs current equals the target.
        Vector step = to.clone().subtract(start).toVector().multiply(1.0 / totalTicks);
        Location current = start.clone();
        int[] elapsed = {0};
        Task[] taskHolder = new Task[1];
        taskHolder[0] = Duels.getScheduler().scheduleSync(entity, () -> {
            // The post-increment lets the runs with elapsed 0 through totalTicks−1 move the
            // entity, and the next run cancels the task.
            if (entity.isDead() || elapsed[0]++ >= totalTicks) {
                taskHolder[0].cancel();
                return;
            }

            current.add(step);
            Duels.getScheduler().teleport(entity, current);
        }, 0L, 1L);
    }

    public static void spinYAxis(Display display, float degreesPerTick, int totalTicks) {
        spinAxis(display, new Vector3f(0f, 1f, 0f), degreesPerTick, totalTicks);
    }

    public static void spinAxis(Display display, Vector3f axis, float degreesPerTick, int totalTicks) {
        // An interpolation duration of 1 tick, with the delay reset to 0 on each update, blends
        // every per-tick rotation over the following tick.
        display.setInterpolationDuration(1);
        Transformation base = display.getTransformation();
        Vector3f normalizedAxis = new Vector3f(axis).normalize();
        float[] angle = {0f};
        int[] elapsed = {0};
        Task[] taskHolder = new Task[1];
        taskHolder[0] = Duels.getScheduler().scheduleSync(display, () -> {
            if (display.isDead() || elapsed[0]++ >= totalTicks) {
                taskHolder[0].cancel();
                return;
            }

            // The angle accumulates, so 9 degrees per tick over 40 ticks makes a full 360° turn.
            // The new rotation replaces the base left rotation, while translation, scale and right
            // rotation are kept.
            angle[0] += Math.toRadians(degreesPerTick);
            display.setInterpolationDelay(0);
            display.setTransformation(new Transformation(
                    base.getTranslation(),
                    new Quaternionf(new AxisAngle4f(angle[0], normalizedAxis.x, normalizedAxis.y, normalizedAxis.z)),
                    base.getScale(),
                    base.getRightRotation()));
        }, 0L, 1L);
    }

    /**
     * Scale is set to zero now, and one tick later the target scale is set with interpolation over
     * the given ticks. This sends the two states as separate updates, so clients animate the
     * growth.
     */
    public static void growIn(Display display, float targetScale, int ticks) {
        Transformation base = display.getTransformation();
        display.setTransformation(new Transformation(
                base.getTranslation(),
                base.getLeftRotation(),
                new Vector3f(0f, 0f, 0f),
                base.getRightRotation()));
        Duels.getScheduler().runSync(display, () -> {
            display.setInterpolationDelay(0);
            display.setInterpolationDuration(ticks);
            display.setTransformation(new Transformation(
                    base.getTranslation(),
                    base.getLeftRotation(),
                    new Vector3f(targetScale, targetScale, targetScale),
                    base.getRightRotation()));
        }, 1L);
    }

    public static void spawnFloatingText(Location location, String coloredText, Iterable<Player> viewers, double riseHeight, int riseTicks) {
        Hologram hologram = new Hologram(PhoenixDuels.getLegacyInstance());
        // Alpha 0 makes the text background fully transparent.
        hologram.setBackgroundColor(new Color(0, 0, 0, 0));
        hologram.setBillboard(FakeDisplayEntity.Billboard.CENTER);
        hologram.setScale(0.7f);
        hologram.spawn(location, false);
        hologram.setLines(coloredText);

        for (Player viewer : viewers) {
            if (viewer != null)
                hologram.show(viewer);
        }

        Services.getHologramService().addHologram(hologram);
        int[] elapsed = {0};
        Task[] riseTask = new Task[1];
        // Each tick the offset is riseHeight × elapsed / riseTicks; with a height of 1.0 over 20
        // ticks, tick 10 sits 0.5 up. The task stops once elapsed reaches riseTicks, so the last
        // offset is (riseTicks−1)/riseTicks of the height.
        riseTask[0] = Duels.getScheduler().scheduleSync(() -> {
            elapsed[0]++;

            if (elapsed[0] >= riseTicks) {
                riseTask[0].cancel();
                return;
            }

            hologram.teleport(location.clone().add(0, riseHeight * ((double) elapsed[0] / riseTicks), 0));
        }, 1L, 1L);
        // Runs two ticks after the rise ends. It cancels the rise task in case it is still going,
        // despawns the hologram, and removes it from the hologram service it was added to above.
        Duels.getScheduler().runSync(location, () -> {
            riseTask[0].cancel();
            hologram.despawn();
            Services.getHologramService().removeHologram(hologram);
        }, riseTicks + 2L);
    }

}
