package com.drarerex.ralsalio.model.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A stroke's colour as it goes to the meeting server: all four bytes, whatever its alpha. */
@RunWith(RobolectricTestRunner.class)
public class StrokeColourTest {

    @Test
    public void coloursWithLowOrNoAlphaAreSentWhole() {
        MetaData metaData = new MetaData(1920, 1080);
        for (int colour : new int[]{0xFF3366CC, 0x0A3366CC, 0x00000000}) {
            Stroke stroke = new Stroke();
            stroke.setColor(colour);
            stroke.addPoint(new Point(10, 10), false);
            int sent = stroke.getDataLayerStroke(metaData).color;
            // bytes go out in the colour's written order, read back little-endian
            assertEquals(Integer.reverseBytes(colour), sent);
        }
    }
}
