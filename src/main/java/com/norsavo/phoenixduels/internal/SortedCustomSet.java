/*
 * Holds a TreeSet ordered by the supplied comparator. normalize renumbers elements in sorted order
 * through a callback, and reorder re-sorts elements whose state has changed.
 */
package com.norsavo.phoenixduels.internal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BiConsumer;

public class SortedCustomSet<T> extends TreeSet<T> {

    private Comparator<? super T> comparator;
    private BiConsumer<? super T, Integer> orderNormalization;

    public SortedCustomSet(Comparator<? super T> comparator,
            BiConsumer<? super T, Integer> orderNormalization) {
        super(comparator);
        this.comparator = comparator;
        this.orderNormalization = orderNormalization;
    }

    /**
     * Renumber the elements in sorted order, starting at zero, and rebuild the set.
     */
    public void normalize() {
        List<T> elements = new ArrayList<>(this);
        elements.sort(comparator);

        int normalizedOrder = 0;
        for (T element : elements) {
            // Three elements in comparator order receive 0, 1 and 2.
            this.orderNormalization.accept(element, normalizedOrder++);
        }

        // A TreeSet fixes each element's position when it is inserted, so elements must be
        // re-added for new order values to take effect.
        clear();
        addAll(elements);
    }

    /**
     * Sort the elements in their current state.
     */
    public void reorder() {
        List<T> elements = new ArrayList<>(this);
        // Any elements that now compare equal are kept only once when re-added.
        clear();
        addAll(elements);
    }
}
