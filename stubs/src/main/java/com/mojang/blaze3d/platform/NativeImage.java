// Stand-in for Blaze3D's NativeImage.
package com.mojang.blaze3d.platform;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * useCalloc is ignored: pixels always start zero, unlike the real class.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setPixel(int x, int y, int color) {
        this.pixels[x + y * this.width] = color;
    }

    public int getPixel(int x, int y) {
        return this.pixels[x + y * this.width];
    }

    @Override
    public void close() {
        this.pixels = null;
    }
}
