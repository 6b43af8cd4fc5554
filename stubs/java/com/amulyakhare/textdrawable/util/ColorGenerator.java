// Stand-in for com.amulyakhare:TextDrawable's ColorGenerator: picks a fixed colour per key from a
// list of darker Material colours (white text stays readable on each).
package com.amulyakhare.textdrawable.util;

import java.util.Arrays;
import java.util.List;

public class ColorGenerator {
    public static final ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
            0xffd32f2f, 0xffc2185b, 0xff7b1fa2, 0xff512da8, 0xff303f9f, 0xff1976d2, 0xff0288d1,
            0xff0097a7, 0xff00796b, 0xff388e3c, 0xff689f38, 0xffe64a19, 0xff5d4037, 0xff455a64));

    private final List<Integer> colors;

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors.get(Math.floorMod(key.hashCode(), colors.size()));
    }
}
