package com.briderix.camera.template.gpuimage;

/**
 * A filter that GPUImage applies to an image's ARGB pixels, given row by row. There is no GL context
 * to run a shader in, so each filter computes on the pixels themselves.
 */
public abstract class GPUImageFilter {

    /** Returns the filtered pixels of a width x height image, leaving the given array as it is. */
    public abstract int[] apply(int[] pixels, int width, int height);
}
