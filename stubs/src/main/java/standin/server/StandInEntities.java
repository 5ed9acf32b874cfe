// Part of the stand-in server: the kinds of entity a stand-in world spawns besides players
// (armor stands, displays, dropped items, experience orbs, arrows, fishing hooks, ender pearls,
// fireworks).
package standin.server;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class StandInEntities {
    private StandInEntities() {
    }

    /** A new entity of the kind (an interface of org.bukkit.entity) at the location, or null for a kind the stand-in lacks. */
    static StandInEntity create(Class<?> kind, Location location) {
        UUID id = UUID.randomUUID();
        if (kind.isAssignableFrom(ArmorStand.class)) return new ArmorStand(id, location);
        if (kind.isAssignableFrom(ItemDisplay.class)) return new ItemDisplay(id, location);
        if (kind.isAssignableFrom(BlockDisplay.class)) return new BlockDisplay(id, location);
        // The dropped item starts with no stack here, so getItemStack gives null until
        // setItemStack is called; Bukkit's Item never gives null from getItemStack.
        if (kind.isAssignableFrom(Item.class)) return new Item(id, location, null);
        if (kind.isAssignableFrom(ExperienceOrb.class)) return new ExperienceOrb(id, location);
        if (kind.isAssignableFrom(Arrow.class)) return new Arrow(id, location);
        if (kind.isAssignableFrom(FishHook.class)) return new FishHook(id, location);
        if (kind.isAssignableFrom(EnderPearl.class)) return new EnderPearl(id, location);
        if (kind.isAssignableFrom(Firework.class)) return new Firework(id, location);
        return null;
    }

    public static class ArmorStand extends StandInLivingEntity implements org.bukkit.entity.ArmorStand {
        ArmorStand(UUID id, Location location) {
            super(id, EntityType.ARMOR_STAND, 1.975, location, 20.0);
        }
    }

    /** A display starts with no translation or rotation and a scale of 1. */
    public abstract static class Display extends StandInEntity implements org.bukkit.entity.Display {
        private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1f, 1f, 1f), new Quaternionf());
        private int interpolationDuration;
        private int interpolationDelay;

        Display(UUID id, EntityType type, Location location) {
            super(id, type, 0.0, location);
        }

        @Override
        public Transformation getTransformation() {
            return transformation;
        }

        @Override
        public void setTransformation(Transformation transformation) {
            this.transformation = transformation;
        }

        @Override
        public void setInterpolationDuration(int ticks) {
            this.interpolationDuration = ticks;
        }

        @Override
        public void setInterpolationDelay(int ticks) {
            this.interpolationDelay = ticks;
        }
    }

    public static class ItemDisplay extends Display implements org.bukkit.entity.ItemDisplay {
        private ItemStack item;

        ItemDisplay(UUID id, Location location) {
            super(id, EntityType.ITEM_DISPLAY, location);
        }

        @Override
        public void setItemStack(ItemStack item) {
            this.item = item == null ? null : item.clone();
        }
    }

    public static class BlockDisplay extends Display implements org.bukkit.entity.BlockDisplay {
        private BlockData block;

        BlockDisplay(UUID id, Location location) {
            super(id, EntityType.BLOCK_DISPLAY, location);
        }

        @Override
        public void setBlock(BlockData block) {
            this.block = block;
        }
    }

    /** A dropped item on the ground. */
    public static class Item extends StandInEntity implements org.bukkit.entity.Item {
        private ItemStack stack;

        Item(UUID id, Location location, ItemStack stack) {
            super(id, EntityType.ITEM, 0.25, location);
            this.stack = stack;
        }

        @Override
        public ItemStack getItemStack() {
            return stack == null ? null : stack.clone();
        }

        @Override
        public void setItemStack(ItemStack stack) {
            this.stack = stack == null ? null : stack.clone();
        }

        @Override
        public String toString() {
            return super.toString() + " " + (stack == null ? "nothing" : stack.getAmount() + " " + stack.getType());
        }
    }

    public static class ExperienceOrb extends StandInEntity implements org.bukkit.entity.ExperienceOrb {
        ExperienceOrb(UUID id, Location location) {
            super(id, EntityType.EXPERIENCE_ORB, 0.5, location);
        }
    }

    /** A projectile keeps who shot it; set it when launching. */
    public abstract static class Projectile extends StandInEntity implements org.bukkit.entity.Projectile {
        private ProjectileSource shooter;

        Projectile(UUID id, EntityType type, double height, Location location) {
            super(id, type, height, location);
        }

        @Override
        public ProjectileSource getShooter() {
            return shooter;
        }
    }

    public static class Arrow extends Projectile implements org.bukkit.entity.Arrow {
        Arrow(UUID id, Location location) {
            super(id, EntityType.ARROW, 0.5, location);
        }
    }

    public static class FishHook extends Projectile implements org.bukkit.entity.FishHook {
        FishHook(UUID id, Location location) {
            super(id, EntityType.FISHING_BOBBER, 0.25, location);
        }
    }

    public static class EnderPearl extends Projectile implements org.bukkit.entity.EnderPearl {
        EnderPearl(UUID id, Location location) {
            super(id, EntityType.ENDER_PEARL, 0.25, location);
        }
    }

    /** A launched firework rocket, carrying a firework item's meta. */
    public static class Firework extends StandInEntity implements org.bukkit.entity.Firework {
        private org.bukkit.inventory.meta.FireworkMeta meta = new StandInItemMetas.Firework();

        Firework(UUID id, Location location) {
            super(id, EntityType.FIREWORK_ROCKET, 0.25, location);
        }

        /** A copy: set it back to keep changes. */
        @Override
        public org.bukkit.inventory.meta.FireworkMeta getFireworkMeta() {
            return (org.bukkit.inventory.meta.FireworkMeta) meta.clone();
        }

        @Override
        public void setFireworkMeta(org.bukkit.inventory.meta.FireworkMeta meta) {
            this.meta = (org.bukkit.inventory.meta.FireworkMeta) meta.clone();
        }
    }
}
