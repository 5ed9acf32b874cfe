/*
 * Holds a mode identifier and a map from each default slot to its replacement slot;
 * swapDefaultSlot overwrites any earlier entry for the same default slot.
 */
package com.norsavo.phoenixduels.managers.players.layouts;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A duel mode layout with swapped slots.
 */
@RequiredArgsConstructor
@AllArgsConstructor
@Getter
public class KitLayout {
    private final String modeIdentifier;

    private Map<Integer, Integer> swappedSlots = new HashMap<>();

    public void swapDefaultSlot(int defaultSlot, int newSlot) {
        swappedSlots.put(defaultSlot, newSlot);
    }

}
