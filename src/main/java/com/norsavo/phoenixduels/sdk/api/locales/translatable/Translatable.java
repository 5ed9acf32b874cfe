package com.norsavo.phoenixduels.sdk.api.locales.translatable;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * A text that is rendered per viewer by a translations provider: either a translation key with
 * placeholder/value pairs, or literal lines. A post-processor, if any, is applied to every
 * rendered line.
 */
public final class Translatable {
    private final String key;
    private final String[] lines;
    private final Object[] values;
    private final Function<String, String> postProcessor;

    private Translatable(String key, String[] lines, Object[] values, Function<String, String> postProcessor) {
        this.key = key;
        this.lines = lines;
        this.values = values;
        this.postProcessor = postProcessor;
    }

    /**
     * The translation under the path, with each placeholder replaced by the value after it
     * ("%player%", name, "%count%", 3...).
     */
    public static Translatable key(String path, Object... values) {
        // A null passed as the whole varargs array counts as no values.
        return new Translatable(path, null, values == null ? new Object[0] : values, null);
    }

    /**
     * The translation of a label: the key "labels." followed by the name.
     */
    public static Translatable label(String name) {
        // For example, label("kills") looks up "labels.kills".
        return key("labels." + name);
    }

    /**
     * Text shown as it is, one line.
     */
    /**
     * A text that is already a Translatable stays as it is.
     */
    public static Translatable literal(Translatable translatable) {
        return translatable;
    }

    /**
     * A single String argument picks this overload over the varargs one.
     */
    public static Translatable literal(String text) {
        return new Translatable(null, new String[]{text}, new Object[0], null);
    }

    /**
     * Text shown as it is, one entry a line.
     */
    public static Translatable literal(String... lines) {
        // Cloned so later changes to the caller's array do not show here.
        return new Translatable(null, lines.clone(), new Object[0], null);
    }

    /**
     * Text shown as it is, one entry a line (none for an empty list).
     */
    public static Translatable literal(List<String> lines) {
        return new Translatable(null, lines.toArray(new String[0]), new Object[0], null);
    }

    /**
     * A copy whose rendered lines also go through the given function, after any earlier one.
     */
    public Translatable postProcessor(Function<String, String> processor) {
        // The earlier processor runs first. This object is left unchanged and a new one is
        // returned.
        Function<String, String> combined = postProcessor == null ? processor : postProcessor.andThen(processor);
        return new Translatable(key, lines, values, combined);
    }

    public boolean isLiteral() {
        return key == null;
    }

    /**
     * The translation key; null for a literal.
     */
    public String getKey() {
        return key;
    }

    /**
     * The literal lines; null for a translation key.
     */
    public String[] getLines() {
        // Returns a copy, so callers cannot change this object's lines.
        return lines == null ? null : lines.clone();
    }

    public Object[] getValues() {
        return values.clone();
    }

    /**
     * Applies the post-processor, if any, to one rendered line.
     */
    public String postProcess(String line) {
        return postProcessor == null ? line : postProcessor.apply(line);
    }

    @Override
    public String toString() {
        // For logs: the lines of a literal, otherwise the key followed by its values.
        return isLiteral() ? Arrays.toString(lines) : key + Arrays.toString(values);
    }
}
