// Stand-in for the Paper server: an RGB colour, as worn by dyed leather.
package org.bukkit;

public final class Color {
    public static final Color WHITE = fromRGB(255, 255, 255);

    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
        if ((red | green | blue) < 0 || Math.max(red, Math.max(green, blue)) > 255) {
            throw new IllegalArgumentException("Colour channels lie in 0-255: " + red + ", " + green + ", " + blue);
        }
        return new Color(red, green, blue);
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    /**
     * Dyes this colour as the game dyes leather: the channels of this colour and the dyes' are
     * averaged, then scaled up so that the brightest channel reaches the average of each colour's
     * brightest channel.
     */
    public Color mixDyes(DyeColor... dyes) {
        Color[] all = new Color[dyes.length + 1];
        all[0] = this;
        for (int i = 0; i < dyes.length; i++) {
            all[i + 1] = dyes[i].getColor();
        }
        int red = 0, green = 0, blue = 0, brightest = 0;
        for (Color c : all) {
            red += c.red;
            green += c.green;
            blue += c.blue;
            brightest += Math.max(c.red, Math.max(c.green, c.blue));
        }
        red /= all.length;
        green /= all.length;
        blue /= all.length;
        float gain = (float) (brightest / all.length) / Math.max(red, Math.max(green, blue));
        return fromRGB((int) (red * gain), (int) (green * gain), (int) (blue * gain));
    }

    @Override
    public String toString() {
        return String.format("#%02X%02X%02X (%d/%d/%d)", red, green, blue, red, green, blue);
    }
}
