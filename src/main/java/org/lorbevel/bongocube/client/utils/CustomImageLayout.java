/*
 * Computes where and how large to draw an image on screen. The image is scaled down to fit the
 * screen, never up, and anchored at the given point by the chosen corner. It is then clamped so it
 * stays fully on screen. clampAnimatedY applies a vertical slide offset within the same bounds.
 */
package org.lorbevel.bongocube.client.utils;

import org.lorbevel.bongocube.client.Config;

final class CustomImageLayout {
    private CustomImageLayout() {
    }

    static Layout calculate(int x, int y, int screenWidth, int screenHeight, int imageWidth, int imageHeight,
            Config.ChibiPosition position) {
        // Sizes are floored at 1 so that fitWithin never divides by zero.
        screenWidth = Math.max(1, screenWidth);
        screenHeight = Math.max(1, screenHeight);
        int[] size = fitWithin(Math.max(1, imageWidth), Math.max(1, imageHeight), screenWidth, screenHeight);
        int width = size[0];
        int height = size[1];
        // A null position falls back to bottom-left.
        Config.ChibiPosition resolvedPosition = position == null ? Config.ChibiPosition.BOTTOM_LEFT : position;

        // For right-hand positions the given point becomes the image's right edge, and for bottom
        // positions it becomes the bottom edge.
        x = switch (resolvedPosition) {
            case TOP_LEFT, BOTTOM_LEFT -> x;
            case TOP_RIGHT, BOTTOM_RIGHT -> x - width;
        };
        y = switch (resolvedPosition) {
            case TOP_LEFT, TOP_RIGHT -> y;
            case BOTTOM_LEFT, BOTTOM_RIGHT -> y - height;
        };

        return new Layout(
                clamp(x, 0, screenWidth - width),
                clamp(y, 0, screenHeight - height),
                width,
                height);
    }

    /**
     * Example: a 400x200 image in a 300x300 screen gets scale min(1, 0.75, 1.5) = 0.75, giving
     * 300x150. Smaller images keep their size because the scale is capped at 1.
     */
    private static int[] fitWithin(int imageWidth, int imageHeight, int maxWidth, int maxHeight) {
        double scale = Math.min(1.0, Math.min(
                (double) maxWidth / imageWidth,
                (double) maxHeight / imageHeight));

        return new int[] {
                Math.max(1, (int) Math.floor(imageWidth * scale)),
                Math.max(1, (int) Math.floor(imageHeight * scale)),
        };
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(value, maximum));
    }

    /**
     * Limits the upward slide using the final, possibly downscaled height.
     */
    static int clampAnimatedY(Layout layout, int yOffset, int screenHeight) {
        int maximum = Math.max(0, screenHeight - layout.height());
        // Subtracting the offset moves the image upward, and it stops at the top edge.
        return clamp(layout.y() - yOffset, 0, maximum);
    }

    record Layout(int x, int y, int width, int height) {
    }
}
