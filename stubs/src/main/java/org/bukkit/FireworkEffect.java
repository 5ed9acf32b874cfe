// Stand-in for the Bukkit API's FireworkEffect: the shape, colours and trail of a firework's burst.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public final class FireworkEffect {
    public enum Type {
        BALL, BALL_LARGE, STAR, BURST, CREEPER
    }

    private final Type type;
    private final boolean flicker;
    private final boolean trail;
    private final List<Color> colors;
    private final List<Color> fadeColors;

    private FireworkEffect(Type type, boolean flicker, boolean trail, List<Color> colors, List<Color> fadeColors) {
        this.type = type;
        this.flicker = flicker;
        this.trail = trail;
        this.colors = List.copyOf(colors);
        this.fadeColors = List.copyOf(fadeColors);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Type getType() { return type; }

    public boolean hasFlicker() { return flicker; }

    public boolean hasTrail() { return trail; }

    public List<Color> getColors() { return colors; }

    public List<Color> getFadeColors() { return fadeColors; }

    public static final class Builder {
        private Type type = Type.BALL;
        private boolean flicker;
        private boolean trail;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fadeColors = new ArrayList<>();

        Builder() {
        }

        public Builder with(Type type) { this.type = type; return this; }

        public Builder flicker(boolean flicker) { this.flicker = flicker; return this; }

        public Builder trail(boolean trail) { this.trail = trail; return this; }

        public Builder withColor(Color color) { colors.add(color); return this; }

        public Builder withFade(Color color) { fadeColors.add(color); return this; }

        /** Throws when no colour was given, as the server does. */
        public FireworkEffect build() {
            if (colors.isEmpty()) throw new IllegalStateException("Firework effect must have at least one color");
            return new FireworkEffect(type, flicker, trail, colors, fadeColors);
        }
    }
}
