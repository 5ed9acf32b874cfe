/*
 * Implements the world-editing abstraction on the WorldEdit API. A clipboard is built by copying a
 * cuboid from a live world, loaded from a schematic file whose format is detected, written as a
 * Sponge schematic, or pasted through a short-lived EditSession. Clipboards passed back in must be
 * WEClipboardImpl instances, because writing and pasting cast and unwrap them. initialize stores
 * the plugin handle that getPlayerSelectionOrNull uses, so it has to run first. Several methods
 * report WorldEdit failures by printing a stack trace and returning null or doing nothing.
 */
package com.norsavo.phoenixduels.lib.common.worldedit.newest;

import com.google.common.base.Preconditions;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.lib.common.worldedit.interfaces.WEClipboard;
import com.norsavo.phoenixduels.lib.common.worldedit.interfaces.WorldEditAPI;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.bukkit.BukkitWorld;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.BuiltInClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardReader;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardWriter;
import com.sk89q.worldedit.function.operation.ForwardExtentCopy;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.session.ClipboardHolder;
import com.sk89q.worldedit.world.World;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class WorldEditAPIImpl implements WorldEditAPI {
    /**
     * Stays null until initialize succeeds.
     */
    private WorldEditPlugin worldeditPlugin;

    @Override
    public void initialize(JavaPlugin plugin) {
        worldeditPlugin = JavaPlugin.getPlugin(WorldEditPlugin.class);
        // Throws IllegalArgumentException with this message when the lookup gives null.
        Validate.isTrue(worldeditPlugin != null, "Can't find WorldEdit plugin instance");
    }

    /**
     * Copies the selected cuboid into a new clipboard whose origin is the relative location, so a
     * paste puts that location on the target and keeps every block's offset from it. With a
     * selection from x 10 to 20 and a relative x of 15, pasting at x 100 fills x 95 to 105.
     */
    @Override
    public WEClipboard readClipboard(Region selection, Location relative) {
        // Now let's create a WEClipboard from our selection.
        selection.normalize();
        BlockVector3 originPos = BlockVector3.at(relative.getX(), relative.getY(), relative.getZ());
        BlockVector3 blockMinPos = BlockVector3.at(selection.getMinimumPosition().getX(), selection.getMinimumPosition().getY(),
                selection.getMinimumPosition().getZ());
        BlockVector3 blockMaxPos = BlockVector3.at(selection.getMaximumPosition().getX(), selection.getMaximumPosition().getY(),
                selection.getMaximumPosition().getZ());

        // Both corners are inclusive, so a span from 10 to 20 is 11 blocks wide.
        CuboidRegion cuboid = new CuboidRegion(blockMinPos, blockMaxPos);
        BlockArrayClipboard clipboard = new BlockArrayClipboard(cuboid);

        clipboard.setOrigin(originPos);

        World world = new BukkitWorld(selection.getWorld());

        // The copy writes to the cuboid's own minimum point, so clipboard blocks keep their world
        // coordinates, and only the origin set above shifts the paste.
        ForwardExtentCopy forwardExtentCopy = new ForwardExtentCopy(world, cuboid, clipboard,
                cuboid.getMinimumPoint());
        // Entities and biomes are copied too, so a later paste can restore them.
        forwardExtentCopy.setCopyingEntities(true);
        forwardExtentCopy.setCopyingBiomes(true);

        try {
            // Runs the copy to completion, and it throws WorldEditException if the copy fails; in
            // that case the method falls through to return null.
            Operations.complete(forwardExtentCopy);
            return new WEClipboardImpl(clipboard);
        } catch (WorldEditException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Does the same copy as the two-argument form, but leaves the origin as BlockArrayClipboard
     * sets it, at the cuboid's minimum corner.
     */
    @Override
    public WEClipboard readClipboard(Region selection) {
        // Now let's create a WEClipboard from our selection.
        selection.normalize();
        BlockVector3 blockMinPos = BlockVector3.at(selection.getMinimumPosition().getX(), selection.getMinimumPosition().getY(),
                selection.getMinimumPosition().getZ());
        BlockVector3 blockMaxPos = BlockVector3.at(selection.getMaximumPosition().getX(), selection.getMaximumPosition().getY(),
                selection.getMaximumPosition().getZ());

        CuboidRegion cuboid = new CuboidRegion(blockMinPos, blockMaxPos);
        BlockArrayClipboard clipboard = new BlockArrayClipboard(cuboid);

        World world = new BukkitWorld(selection.getWorld());

        ForwardExtentCopy forwardExtentCopy = new ForwardExtentCopy(world, cuboid, clipboard,
                cuboid.getMinimumPoint());
        forwardExtentCopy.setCopyingEntities(true);
        forwardExtentCopy.setCopyingBiomes(true);

        try {
            Operations.complete(forwardExtentCopy);
            return new WEClipboardImpl(clipboard);
        } catch (WorldEditException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public WEClipboard readClipboard(File file) throws Exception {
        // Detect the schematic format from the file.
        ClipboardFormat format = ClipboardFormats.findByFile(file);

        // Then read our file into a clipboard.
        Clipboard clipboard;
        // Try-with-resources closes the reader even when read throws, and that exception reaches
        // the caller.
        try (ClipboardReader reader = format.getReader(new FileInputStream(file))) {
            clipboard = reader.read();
        }

        return new WEClipboardImpl(clipboard);
    }

    /**
     * Always writes the Sponge schematic format, whatever the file's extension, and
     * FileOutputStream replaces any existing content.
     */
    @Override
    public void writeClipboard(File file, WEClipboard clipboard) throws Exception {
        // A clipboard of another WEClipboard type fails here with ClassCastException.
        WEClipboardImpl wrapped = (WEClipboardImpl) clipboard;

        // Then write our file.
        try (ClipboardWriter writer = BuiltInClipboardFormat.SPONGE_SCHEMATIC.getWriter(new FileOutputStream(file))) {
            writer.write(wrapped.unwrap());
        }
    }

    /**
     * Places the clipboard origin on the target block, with entities and biomes included.
     */
    @Override
    public void pasteClipboard(WEClipboard clipboard, Location to) {
        WEClipboardImpl wrapped = (WEClipboardImpl) clipboard;

        // Paste our selection at the new origin, including entities and biomes.
        try (EditSession editSession = WorldEdit.getInstance().newEditSession(adapt(to.getWorld()))) {
            // The Location overload of asBlockVector floors the target, so x -2.3 pastes at x -3.
            Operation operation =
                    new ClipboardHolder(wrapped.unwrap())
                            .createPaste(editSession)
                            .to(asBlockVector(to))
                            .copyEntities(true)
                            .copyBiomes(true)
                            .build();
            // The edit session closes when the try block ends, and closing it is what applies the
            // queued changes to the world.
            Operations.complete(operation);
        } catch (WorldEditException e) {
            // Failures are printed and swallowed rather than thrown, even though the interface
            // allows an exception.
            e.printStackTrace();
        }
    }

    /**
     * Reads the selection from the player's WorldEdit session in the player's current world and
     * rebuilds its corners as Bukkit locations in that world.
     */
    @Override
    public Region getPlayerSelectionOrNull(Player player) {
        try {
            // Relies on initialize having set worldeditPlugin to wrap the player.
            com.sk89q.worldedit.regions.Region region = WorldEdit.getInstance().getSessionManager().get(worldeditPlugin.wrapPlayer(player)).getSelection(new BukkitWorld(player.getWorld()));
            return new Region(
                    new Location(player.getWorld(), region.getMinimumPoint().getX(), region.getMinimumPoint().getY(), region.getMinimumPoint().getZ()),
                    new Location(player.getWorld(), region.getMaximumPoint().getX(), region.getMaximumPoint().getY(), region.getMaximumPoint().getZ())
            );
        } catch (IncompleteRegionException e) {
            // An unset or partial selection gives null instead of an exception.
            return null;
        }
    }

    /**
     * Sets every block in the inclusive cuboid between the region's corners to the material's
     * default block data, and prints any error instead of throwing it.
     */
    @Override
    public void fillRegion(Region region, Material material) {
        World world = adapt(region.getWorld());

        BlockVector3 minVec = BlockVector3.at(region.getMinimumPosition().getX(), region.getMinimumPosition().getY(), region.getMinimumPosition().getZ());
        BlockVector3 maxVec = BlockVector3.at(region.getMaximumPosition().getX(), region.getMaximumPosition().getY(), region.getMaximumPosition().getZ());

        try (EditSession session = WorldEdit.getInstance().newEditSession(world)) {
            session.setBlocks(new CuboidRegion(minVec, maxVec), BukkitAdapter.adapt(material.createBlockData()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unwraps a BukkitWorld directly; for any other world it looks up a loaded Bukkit world with
     * the same name and throws if none is found.
     */
    private org.bukkit.World adapt(World world) {
        Preconditions.checkNotNull(world);
        if (world instanceof BukkitWorld) {
            return ((BukkitWorld) world).getWorld();
        }
        org.bukkit.World match = Bukkit.getServer().getWorld(world.getName());
        if (match != null) {
            return match;
        }
        throw new IllegalArgumentException("Can't find a Bukkit world for " + world.getName());
    }

    /**
     * Wraps a Bukkit world for WorldEdit and fails fast on null.
     */
    private World adapt(org.bukkit.World world) {
        Preconditions.checkNotNull(world);

        return new BukkitWorld(world);
    }

    /**
     * Keeps the exact double position together with yaw and pitch, unlike the block-vector
     * helpers, which floor each coordinate.
     */
    private com.sk89q.worldedit.util.Location adapt(Location location) {
        Preconditions.checkNotNull(location);

        Vector3 position = Vector3.at(location.getX(), location.getY(), location.getZ());
        return new com.sk89q.worldedit.util.Location(adapt(location.getWorld()), position, location.getYaw(),
                location.getPitch());
    }

    private BlockVector3 asBlockVector(Vector vector) {
        Preconditions.checkNotNull(vector);

        return BlockVector3.at(vector.getX(), vector.getY(), vector.getZ());
    }

    /**
     * Static and public, so other code can use the same flooring conversion from a Location.
     */
    public static BlockVector3 asBlockVector(Location location) {
        Preconditions.checkNotNull(location);

        return BlockVector3.at(location.getX(), location.getY(), location.getZ());
    }
}
