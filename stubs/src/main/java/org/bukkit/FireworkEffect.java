// Stand-in for the Bukkit API's FireworkEffect: the shape, colours and trail of a firework's burst.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public final class FireworkEffect {
    public enum Type {
        BALL, BALL_LARGE, STAR, BURST, CREEPER
    }

    /**
     * The effect keeps none of its settings, whereas Bukkit's FireworkEffect stores type, flicker,
     * trail and both colour lists and returns them through getters.
     */
    private FireworkEffect(Type type, boolean flicker, boolean trail, List<Color> colors, List<Color> fadeColors) {
    }

    public static Builder builder() {
        return new Builder();
    }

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
