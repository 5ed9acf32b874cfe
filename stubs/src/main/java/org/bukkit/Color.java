// Stand-in for the Bukkit API's Color: an RGB colour with the named constants the code uses.
package org.bukkit;

public final class Color {
    public static final Color RED = fromRGB(0xFF0000);
    public static final Color BLUE = fromRGB(0x0000FF);
    public static final Color GREEN = fromRGB(0x008000);
    public static final Color YELLOW = fromRGB(0xFFFF00);
    public static final Color ORANGE = fromRGB(0xFFA500);
    public static final Color FUCHSIA = fromRGB(0xFF00FF);
    public static final Color PURPLE = fromRGB(0x800080);
    public static final Color AQUA = fromRGB(0x00FFFF);
    public static final Color WHITE = fromRGB(0xFFFFFF);
    public static final Color BLACK = fromRGB(0x000000);
    public static final Color GRAY = fromRGB(0x808080);

    private final int rgb;

    private Color(int rgb) {
        // Bits above the low 24 are silently dropped here, whereas Bukkit's fromRGB throws
        // IllegalArgumentException for them and for components outside 0 to 255.
        this.rgb = rgb & 0xFFFFFF;
    }

    public static Color fromRGB(int rgb) {
        return new Color(rgb);
    }

    public static Color fromRGB(int red, int green, int blue) {
        return new Color((red << 16) | (green << 8) | blue);
    }

    public int getRed() { return (rgb >> 16) & 0xFF; }

    public int getGreen() { return (rgb >> 8) & 0xFF; }

    public int getBlue() { return rgb & 0xFF; }

    public Color mixColors(Color... colors) {
        int r = getRed(), g = getGreen(), b = getBlue();
        for (Color c : colors) {
            r += c.getRed();
            g += c.getGreen();
            b += c.getBlue();
        }
        int n = colors.length + 1;
        return fromRGB(r / n, g / n, b / n);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color && ((Color) o).rgb == rgb;
    }

    @Override
    public int hashCode() {
        return rgb;
    }
}
