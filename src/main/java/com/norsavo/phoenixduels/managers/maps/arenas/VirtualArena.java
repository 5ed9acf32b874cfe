/*
 * Holds the anchor point at which one copy of a map is placed, as a configurable ArenaLocation.
 * Equality and hashing depend only on that anchor. The getter hands out a newly built
 * ArenaLocation, so callers cannot change the stored one through it.
 */
package com.norsavo.phoenixduels.managers.maps.arenas;

import com.norsavo.phoenixduels.internal.ArenaLocation;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class VirtualArena implements Cloneable {
    @ConfigField
    private ArenaLocation reference;

    public ArenaLocation getReference() {
        // The copy is rebuilt from world name and coordinates; a null anchor returns null, which
        // hasLoadedWorld in the pool treats as a world that is not loaded.
        return reference == null ?
                null :
                new ArenaLocation(reference.getWorldName(), reference.getX(), reference.getY(), reference.getZ());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VirtualArena that = (VirtualArena) o;
        return Objects.equals(reference, that.reference);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(reference);
    }

    @Override
    public VirtualArena clone() {
        return new VirtualArena(reference.clone());
    }
}
