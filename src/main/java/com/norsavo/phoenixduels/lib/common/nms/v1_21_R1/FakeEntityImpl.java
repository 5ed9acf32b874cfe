/*
 * Gives each fake entity type its own small class and keeps in each object only the state it was
 * given. create picks the nested class from the type, each constructor fixes the type and copies
 * the location, and the shared base hands out copies of that location and a frozen copy of the
 * audience. Audience and text state sit in volatile fields that are replaced as a whole, never
 * changed in place, so a reader on another thread sees either the old list or the new one.
 */
package com.norsavo.phoenixduels.lib.common.nms.v1_21_R1;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeArmorStandEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeBlockDisplayEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeInteractionEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeItemDisplayEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeItemEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakePlayerEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeTextDisplayEntity;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * A fake entity on 1.21.1. It keeps its type, location and audience (a text display also its
 * lines and style); no entity is spawned on the server and no packet is sent to the audience.
 */
public abstract class FakeEntityImpl implements FakeEntity {

    /**
     * Fixed by the subclass constructor, so it always matches the nested class that create chose.
     */
    @Getter
    private final FakeEntityType type;
    /**
     * A private copy: a caller that changes its Location afterwards does not move the entity.
     */
    private final Location location;
    /**
     * Empty until setAudience is first called, and always an unmodifiable list.
     */
    private volatile List<Player> audience = Collections.emptyList();

    protected FakeEntityImpl(FakeEntityType type, Location location) {
        this.type = type;
        // Because of the clone, a null location throws a NullPointerException here rather than
        // later.
        this.location = location.clone();
    }

    /**
     * The fake entity of the type, at the location.
     *
     * @throws UnsupportedOperationException for mannequins, which 1.21.1 does not have
     */
    public static FakeEntity create(FakeEntityType type, Location location) {
        // Each type with a case gets its matching subclass; any other constant reaches default and
        // throws with the type in the message.
        switch (type) {
            case ARMOR_STAND:
                return new ArmorStand(location);
            case DROPPED_ITEM:
                return new Item(location);
            case PLAYER:
                return new PlayerEntity(location);
            case BLOCK_DISPLAY:
                return new BlockDisplay(location);
            case ITEM_DISPLAY:
                return new ItemDisplay(location);
            case TEXT_DISPLAY:
                return new TextDisplay(location);
            case INTERACTION:
                return new Interaction(location);
            default:
                throw new UnsupportedOperationException(type + " is not supported on this version");
        }
    }

    @Override
    public Location getLocation() {
        // A fresh copy on each call, so changing the returned Location leaves the entity's
        // position as it was.
        return location.clone();
    }

    @Override
    public void setAudience(List<Player> players) {
        // Copies first and then wraps, so later edits to the caller's list do not reach the
        // audience; a null list throws from the ArrayList constructor.
        this.audience = Collections.unmodifiableList(new ArrayList<>(players));
    }

    /**
     * The players the entity is shown to.
     */
    public List<Player> getAudience() {
        // Returns the stored unmodifiable list itself, so adding or removing through it throws
        // UnsupportedOperationException.
        return audience;
    }

    static final class ArmorStand extends FakeEntityImpl implements FakeArmorStandEntity {
        ArmorStand(Location location) {
            super(FakeEntityType.ARMOR_STAND, location);
        }
    }

    static final class Item extends FakeEntityImpl implements FakeItemEntity {
        Item(Location location) {
            super(FakeEntityType.DROPPED_ITEM, location);
        }
    }

    static final class PlayerEntity extends FakeEntityImpl implements FakePlayerEntity {
        PlayerEntity(Location location) {
            super(FakeEntityType.PLAYER, location);
        }
    }

    static final class BlockDisplay extends FakeEntityImpl implements FakeBlockDisplayEntity {
        BlockDisplay(Location location) {
            super(FakeEntityType.BLOCK_DISPLAY, location);
        }
    }

    static final class ItemDisplay extends FakeEntityImpl implements FakeItemDisplayEntity {
        ItemDisplay(Location location) {
            super(FakeEntityType.ITEM_DISPLAY, location);
        }
    }

    @Getter
    static final class TextDisplay extends FakeEntityImpl implements FakeTextDisplayEntity {
        private volatile List<String> lines = Collections.emptyList();
        private volatile Color backgroundColor;
        private volatile Billboard billboard = Billboard.FIXED;
        private volatile float scale = 1f;

        TextDisplay(Location location) {
            super(FakeEntityType.TEXT_DISPLAY, location);
        }

        @Override
        public void setText(List<String> lines, Color backgroundColor, Billboard billboard, float scale) {
            // Same copy-then-wrap as setAudience; the four writes are separate, so a reader on
            // another thread may briefly see the new lines with the old style.
            this.lines = Collections.unmodifiableList(new ArrayList<>(lines));
            this.backgroundColor = backgroundColor;
            this.billboard = billboard;
            this.scale = scale;
        }
    }

    static final class Interaction extends FakeEntityImpl implements FakeInteractionEntity {
        Interaction(Location location) {
            super(FakeEntityType.INTERACTION, location);
        }
    }
}
