package com.briderix.camera.template.gpuimage;

/**
 * A Gaussian blur whose standard deviation is twice the blur size in pixels, run across the rows
 * and then down the columns. Pixels past the edge take the nearest edge pixel.
 */
public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    private final float blurSize;

    public GPUImageGaussianBlurFilter(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    public int[] apply(int[] pixels, int width, int height) {
        // Example: blurSize 1.5 gives sigma 3, radius 9 and a 19-tap kernel.
        float sigma = 2 * blurSize;
        int radius = (int) Math.ceil(3 * sigma);
        float[] kernel = new float[2 * radius + 1];
        float sum = 0;
        for (int i = -radius; i <= radius; i++) {
            kernel[i + radius] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + radius];
        }
        // Normalising makes the weights sum to 1, so flat areas keep their colour.
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int[] rows = new int[pixels.length];
        int[] result = new int[pixels.length];
        // The first pass runs along rows (step 1, rows width apart). The second runs down columns
        // (step width, columns 1 apart). Two 1-D passes give the 2-D Gaussian.
        blur(pixels, rows, kernel, width, height, 1, width);
        blur(rows, result, kernel, height, width, width, 1);
        return result;
    }

    /**
     * Blurs lines of the given length, each step apart within a line, lines lineStep apart.
     */
    private static void blur(int[] in, int[] out, float[] kernel, int length, int lines, int step, int lineStep) {
        int radius = kernel.length / 2;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                float a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    // Clamping the index repeats the edge pixel past each end of the line.
                    int pixel = in[start + Math.min(length - 1, Math.max(0, i + k)) * step];
                    float weight = kernel[k + radius];
                    a += weight * (pixel >>> 24);
                    r += weight * ((pixel >> 16) & 0xFF);
                    g += weight * ((pixel >> 8) & 0xFF);
                    b += weight * (pixel & 0xFF);
                }
                // Weights sum to 1, so each rounded channel stays within 0..255 and cannot spill
                // into its neighbour when shifted.
                out[start + i * step] = Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
            }
        }
    }
}
