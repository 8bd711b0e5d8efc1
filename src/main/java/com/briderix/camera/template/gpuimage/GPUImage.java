package com.briderix.camera.template.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Applies the current filter to bitmaps, on the CPU: it needs nothing of the context.
 */
public class GPUImage {

    private GPUImageFilter filter;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** Returns a new bitmap with the filter applied; the given bitmap stays as it is. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 4000 x 3000 photo needs 12 million ints, 48 MB, before the result
        // bitmap.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The filter must be set first. A stride of width means the rows are packed with no gap.
        result.setPixels(filter.apply(pixels, width, height), 0, width, 0, 0, width, height);
        return result;
    }
}
