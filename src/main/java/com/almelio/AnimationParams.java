/*
 * Immutable pair of a target size and a direction flag, fixed in the constructor and read back
 * through two getters.
 */
package com.almelio;

/**
 * Target size and direction for a ResizeAnimation.
 */
public class AnimationParams {

    private final int targetSize;
    private final boolean vertical;

    public AnimationParams(int targetSize, boolean vertical) {
        this.targetSize = targetSize;
        this.vertical = vertical;
    }

    public boolean isVertical() {
        return vertical;
    }

    public int getTargetSize() {
        return targetSize;
    }
}
