// Part of the stand-in server: block data, a material with an optional facing, written as
// "minecraft:name[facing=north]".
package standin.server;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.SoundGroup;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Directional;

public class StandInBlockData implements Directional, Cloneable {
    private final Material material;
    private BlockFace facing;

    public StandInBlockData(Material material, BlockFace facing) {
        this.material = material;
        this.facing = facing;
    }

    /**
     * Reads the text getAsString writes, with or without the "minecraft:" namespace.
     *
     * @throws IllegalArgumentException when the material or the facing is unknown
     */
    public static StandInBlockData parse(String data) {
        String text = data.trim().toLowerCase(Locale.ROOT);
        if (text.startsWith("minecraft:")) text = text.substring("minecraft:".length());
        BlockFace facing = null;
        int bracket = text.indexOf('[');
        if (bracket >= 0) {
            for (String property : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] pair = property.split("=", 2);
                // Properties other than facing are dropped here, while Bukkit's block data keeps
                // them.
                if (pair.length == 2 && pair[0].trim().equals("facing")) facing = BlockFace.valueOf(pair[1].trim().toUpperCase(Locale.ROOT));
            }
            text = text.substring(0, bracket);
        }
        return new StandInBlockData(Material.valueOf(text.toUpperCase(Locale.ROOT)), facing);
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public String getAsString() {
        return "minecraft:" + material.name().toLowerCase(Locale.ROOT) + (facing != null ? "[facing=" + facing.name().toLowerCase(Locale.ROOT) + "]" : "");
    }

    /**
     * The stand-in has no sound assets: a group at full volume and normal pitch without sounds.
     */
    @Override
    public SoundGroup getSoundGroup() {
        return new SoundGroup() {
            public float getVolume() { return 1f; }
            public float getPitch() { return 1f; }
            public org.bukkit.Sound getBreakSound() { return null; }
            public org.bukkit.Sound getStepSound() { return null; }
            public org.bukkit.Sound getPlaceSound() { return null; }
            public org.bukkit.Sound getHitSound() { return null; }
            public org.bukkit.Sound getFallSound() { return null; }
        };
    }

    @Override
    public BlockFace getFacing() {
        // Bukkit gives Directional only to blocks that have a facing; here every block has one,
        // and it reads NORTH when unset.
        return facing != null ? facing : BlockFace.NORTH;
    }

    @Override
    public void setFacing(BlockFace facing) {
        this.facing = facing;
    }

    @Override
    public StandInBlockData clone() {
        return new StandInBlockData(material, facing);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInBlockData && ((StandInBlockData) o).getAsString().equals(getAsString());
    }

    @Override
    public int hashCode() {
        return getAsString().hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }

    /** The stand-in's data has no properties besides the facing, so both forms are the same. */
    @Override
    public String getAsString(boolean hideUnspecified) {
        return getAsString();
    }
}
