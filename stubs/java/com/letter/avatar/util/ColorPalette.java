// Stand-in for the letter-avatar library's colour palette, which can't be had. Written from the
// app's callers: ColorPalette.DEFAULT.randomColor(new Random()) gives the avatar's background.
package com.letter.avatar.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ColorPalette {

    public static final ColorPalette DEFAULT = new ColorPalette(Arrays.asList(
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6,
            0xFF4FC3F7, 0xFF4DB6AC, 0xFF81C784, 0xFFFFB74D, 0xFFFF8A65, 0xFFA1887F));

    private final List<Integer> colors;

    private ColorPalette(List<Integer> colors) {
        this.colors = Collections.unmodifiableList(colors);
    }

    public int randomColor(Random random) {
        return colors.get(random.nextInt(colors.size()));
    }
}
