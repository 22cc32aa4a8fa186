/*
 * Stand-in for the TextDrawable library's ColorGenerator: picks a colour from a palette by the
 * key, so the same key always gets the same colour.
 */
package com.amulyakhare.textdrawable.util;

public class ColorGenerator {
    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[]{
            0xFFD32F2F, 0xFF7B1FA2, 0xFF303F9F, 0xFF0288D1,
            0xFF00796B, 0xFF388E3C, 0xFFF57C00, 0xFF5D4037});

    private final int[] colors;

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors[Math.floorMod(key.hashCode(), colors.length)];
    }
}
