/*
 * Maps a name to one of a fixed list of color resources, so the same name gets the same tint on
 * every row and every run. String.hashCode is defined by the language, so the mapping does not
 * change between runs.
 */
package com.brarotro.webrtc.demo.activities.adapters;

import com.brarotro.webrtc.demo.android.R;

import java.util.Arrays;
import java.util.List;

final class ColorPalette{

    /**
     * 72 shades, six per hue from 400 to 900 across twelve hues; their order decides which name
     * lands on which color.
     */
    private static final List<Integer> colors = Arrays.asList(R.color.redShade400,
            R.color.redShade500, R.color.redShade600, R.color.redShade700,
            R.color.redShade800, R.color.redShade900, R.color.pinkShade400, R.color.pinkShade500,
            R.color.pinkShade600, R.color.pinkShade700, R.color.pinkShade800, R.color.pinkShade900,
            R.color.purpleShade400, R.color.purpleShade500, R.color.purpleShade600, R.color.purpleShade700,
            R.color.purpleShade800, R.color.purpleShade900, R.color.indigoShade400, R.color.indigoShade500,
            R.color.indigoShade600, R.color.indigoShade700, R.color.indigoShade800, R.color.indigoShade900,
            R.color.blueShade400, R.color.blueShade500, R.color.blueShade600, R.color.blueShade700,
            R.color.blueShade800, R.color.blueShade900, R.color.tealShade400, R.color.tealShade500,
            R.color.tealShade600, R.color.tealShade700, R.color.tealShade800, R.color.tealShade900,
            R.color.greenShade400, R.color.greenShade500, R.color.greenShade600, R.color.greenShade700,
            R.color.greenShade800, R.color.greenShade900, R.color.limeShade400, R.color.limeShade500,
            R.color.limeShade600, R.color.limeShade700, R.color.limeShade800, R.color.limeShade900,
            R.color.yellowShade400, R.color.yellowShade500, R.color.yellowShade600, R.color.yellowShade700,
            R.color.yellowShade800, R.color.yellowShade900, R.color.orangeShade400, R.color.orangeShade500,
            R.color.orangeShade600, R.color.orangeShade700, R.color.orangeShade800, R.color.orangeShade900,
            R.color.brownShade400, R.color.brownShade500, R.color.brownShade600, R.color.brownShade700,
            R.color.brownShade800, R.color.brownShade900, R.color.grayShade400, R.color.grayShade500,
            R.color.grayShade600, R.color.grayShade700, R.color.grayShade800, R.color.grayShade900);

    static int pickColor(String name) {
        // The index is the hash's absolute value mod 72: a name hashing to 145 or -145 gets index
        // 1, the second red shade.
        return colors.get(Math.abs(name.hashCode()) % colors.size());
    }
}
