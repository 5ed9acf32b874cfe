package com.norsavo.phoenixduels.lib.common.utils.configuration.objects;

import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.Adaptable;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationWriter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

/**
 * The slots an item takes in a menu, in order. Positions given as column and row count from 1 in
 * rows of 9 slots. In a file it is one number, or a text of numbers and ranges such as
 * {@code "10-16,19"}.
 */
@Adaptable(adapter = SlotCompound.Adapter.class)
public class SlotCompound {
    private static final int ROW_SIZE = 9;

    private final int[] slots;

    public SlotCompound(int... slots) {
        // Copied, so later changes to the caller's array do not reach this object.
        this.slots = slots.clone();
    }

    public SlotCompound(List<Integer> slots) {
        this.slots = slots.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * The slot at a column and row, both counted from 1.
     */
    public static SlotCompound from(int column, int row) {
        return new SlotCompound(position(column, row));
    }

    /**
     * A block of rows by columns whose top-left slot is start, row by row.
     */
    public static SlotCompound fromGrid(int start, int rows, int columns) {
        // Negative rows or columns give an empty block instead of a negative array size. The loops
        // then never run.
        int[] slots = new int[Math.max(0, rows) * Math.max(0, columns)];
        int index = 0;
        for (int row = 0; row < rows; row++) {
            // For example, fromGrid(10, 2, 3) gives 10, 11, 12, 19, 20, 21.
            for (int column = 0; column < columns; column++) slots[index++] = start + row * ROW_SIZE + column;
        }
        return new SlotCompound(slots);
    }

    /**
     * Every slot from first to last, both included.
     */
    public static SlotCompound fromRange(int first, int last) {
        // A last value before first gives no slots. fromRange(10, 13) gives 10, 11, 12, 13.
        int[] slots = new int[Math.max(0, last - first + 1)];
        for (int i = 0; i < slots.length; i++) slots[i] = first + i;
        return new SlotCompound(slots);
    }

    /**
     * Every slot from one column and row to another, both included.
     */
    public static SlotCompound fromRange(int fromColumn, int fromRow, int toColumn, int toRow) {
        return fromRange(position(fromColumn, fromRow), position(toColumn, toRow));
    }

    /**
     * These slots followed by the other's.
     */
    public SlotCompound with(SlotCompound other) {
        // Order is kept and duplicates are not removed.
        int[] joined = Arrays.copyOf(slots, slots.length + other.slots.length);
        System.arraycopy(other.slots, 0, joined, slots.length, other.slots.length);
        return new SlotCompound(joined);
    }

    public int[] asArray() {
        // A copy, so callers cannot change these slots.
        return slots.clone();
    }

    public int length() {
        return slots.length;
    }

    /**
     * The first slot; fails when there is none.
     */
    public int getFirst() {
        return slots[0];
    }

    public int getLast() {
        // Like getFirst, this throws when there are no slots.
        return slots[slots.length - 1];
    }

    private static int position(int column, int row) {
        // Slots count from 0. For example, column 2 and row 3 give 2 * 9 + 1 = 19.
        return (row - 1) * ROW_SIZE + (column - 1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SlotCompound && Arrays.equals(slots, ((SlotCompound) o).slots);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(slots);
    }

    @Override
    public String toString() {
        StringJoiner joiner = new StringJoiner(",");
        // Runs of slots rising by 1 are collapsed, in the adapter's format. For example, 10, 11,
        // 12, 19 becomes "10-12,19".
        for (int i = 0; i < slots.length; ) {
            int j = i;
            while (j + 1 < slots.length && slots[j + 1] == slots[j] + 1) j++;
            joiner.add(j > i ? slots[i] + "-" + slots[j] : String.valueOf(slots[i]));
            i = j + 1;
        }
        return joiner.toString();
    }

    public static class Adapter extends ConfigAdapter<SlotCompound, Object> {
        @Override
        public SlotCompound deserialize(ConfigurationReader reader, Type type, Object serialized) throws WarningException {
            // A fractional number is cut to its whole part by intValue.
            if (serialized instanceof Number) return new SlotCompound(((Number) serialized).intValue());
            List<Integer> slots = new ArrayList<>();
            if (serialized instanceof List) {
                // Each list element is parsed as text, so both ["10-12", 19] and [10, 11] work.
                for (Object element : (List<?>) serialized) parse(String.valueOf(element), slots);
            } else if (serialized instanceof String) {
                for (String part : ((String) serialized).split(",")) parse(part, slots);
            } else {
                throw new WarningException("Expected slots like \"10-16,19\", founded \"" + serialized.getClass().getSimpleName() + "\"");
            }
            return new SlotCompound(slots);
        }

        @Override
        public Object serialize(ConfigurationWriter writer, SlotCompound slots) {
            // A single slot is written as a bare number and anything else as text; both read back.
            return slots.length() == 1 ? (Object) slots.getFirst() : slots.toString();
        }

        private static void parse(String part, List<Integer> slots) throws WarningException {
            String text = part.trim();
            // Empty parts are skipped, so "10,,12" and a trailing comma are accepted.
            if (text.isEmpty()) return;
            try {
                // A leading '-' is a negative slot (no slot), not a range.
                int dash = text.indexOf('-', 1);
                if (dash < 0) {
                    slots.add(Integer.parseInt(text));
                } else {
                    int first = Integer.parseInt(text.substring(0, dash).trim());
                    int last = Integer.parseInt(text.substring(dash + 1).trim());
                    // A range with first above last adds nothing.
                    for (int slot = first; slot <= last; slot++) slots.add(slot);
                }
            } catch (NumberFormatException ex) {
                throw new WarningException("Invalid slot \"" + text + "\"");
            }
        }
    }
}
