package com.briderix.camera.template.gpuimage;

/**
 * Mosaic: square blocks as wide as the pixel size's magnitude, each the colour of its top-left pixel.
 */
public class GPUImagePixelationFilter extends GPUImageFilter {

    private final float pixel;

    public GPUImagePixelationFilter(float pixel) {
        this.pixel = pixel;
    }

    @Override
    public int[] apply(int[] pixels, int width, int height) {
        // The block is the rounded magnitude, at least 1. Pixel -3.4 gives blocks of 3, and 0
        // gives 1, which copies the image unchanged.
        int block = Math.max(1, Math.round(Math.abs(pixel)));
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Subtracting the remainder finds the block's top-left pixel: with block 3, x 7
                // reads column 6.
                result[y * width + x] = pixels[(y - y % block) * width + x - x % block];
            }
        }
        return result;
    }
}
