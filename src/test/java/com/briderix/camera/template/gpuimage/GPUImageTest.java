package com.briderix.camera.template.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GPUImageTest {

    /** 100 x 40: red left of x = 50, blue from there, and one white pixel at (3, 3). */
    private static Bitmap halves() {
        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 40; y++)
                bitmap.setPixel(x, y, x < 50 ? Color.RED : Color.BLUE);
        bitmap.setPixel(3, 3, Color.WHITE);
        return bitmap;
    }

    private static Bitmap filtered(GPUImageFilter filter, Bitmap source) {
        GPUImage gpuImage = new GPUImage(RuntimeEnvironment.getApplication());
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied(source);
    }

    @Test
    public void blurMixesAcrossEdgesBothWaysMoreForLargerSizeAndKeepsFlatAreas() {
        Bitmap source = halves();
        Bitmap soft = filtered(new GPUImageGaussianBlurFilter(2.5f), source);
        Bitmap strong = filtered(new GPUImageGaussianBlurFilter(4.5f), source);
        // The source is still red after two filters: filtering returns a new bitmap and leaves its
        // input unchanged.
        assertEquals(Color.RED, source.getPixel(45, 20));

        // five pixels left of the edge: more blue comes in with the larger size
        int softBlue = Color.blue(soft.getPixel(45, 20));
        int strongBlue = Color.blue(strong.getPixel(45, 20));
        // With red at 0 blue, 2.5 must pull in more than 10 blue, and 4.5 more than 10 beyond
        // that.
        assertTrue(softBlue > 10 && strongBlue > softBlue + 10);
        // far from the edge, at the border too, the colour stays as it was: the weights sum to one
        assertEquals(Color.BLUE, soft.getPixel(99, 39));

        // the same edge turned to lie across the columns mixes the same way
        Matrix turn = new Matrix();
        // Turned, the 100 x 40 picture is 40 x 100, with the edge at y 50; row 45 lies five pixels
        // from it, as column 45 did. The column makes no difference because the edge spans the
        // whole width.
        turn.postRotate(90);
        Bitmap turned = filtered(new GPUImageGaussianBlurFilter(2.5f), Bitmap.createBitmap(source, 0, 0, 100, 40, turn, false));
        assertEquals(softBlue, Color.blue(turned.getPixel(20, 45)));
    }

    @Test
    public void pixelationFillsBlocksOfTheSizeWithTheirFirstPixel() {
        Bitmap source = halves();
        // The checks below expect 20-pixel blocks from a size of -20.
        Bitmap mosaic = filtered(new GPUImagePixelationFilter(-20.0f), source);
        assertEquals(40, mosaic.getHeight());
        assertEquals(Color.WHITE, source.getPixel(3, 3));
        // the block at x 40..59 takes its colour from x 40: red, across the edge at 50
        assertEquals(Color.RED, mosaic.getPixel(55, 10));
        // (60, 39) lies in the block x 60..79, y 20..39, whose first pixel (60, 20) is blue.
        assertEquals(Color.BLUE, mosaic.getPixel(60, 39));
        // the white pixel is not a block's first pixel, so it is gone
        assertEquals(Color.RED, mosaic.getPixel(3, 3));
    }
}
