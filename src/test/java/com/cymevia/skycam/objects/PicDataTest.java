/*
 * Checks that PicData stores a signed decimal coordinate as millionths and as unsigned degrees,
 * minutes and thousandths-of-seconds rationals, the form that EXIF GPS tags take.
 */
package com.cymevia.skycam.objects;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PicDataTest {

    @Test
    public void givesThePhotosPlaceInTheFormsOfTheExifGpsTags() {
        // Sydney: 33°52'7.68" S, 151°12'33.48" E.
        PicData pic = new PicData(new byte[0], "Picture_1.jpg", -33.8688, 151.2093, "0");
        assertEquals(-33868800L, pic.getlat());
        assertEquals(151209300L, pic.getlon());
        assertEquals("33/1,52/1,7680/1000", pic.getlats());
        assertEquals("151/1,12/1,33480/1000", pic.getlons());
    }
}
