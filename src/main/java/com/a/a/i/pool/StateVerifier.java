package com.a.a.i.pool;

/**
 * Tracks whether a pooled object has been released, so that use after release can be caught.
 */
public final class StateVerifier {
    /**
     * Volatile so that a release on one thread is seen by a check on another.
     */
    private volatile boolean isRecycled;

    public void setRecycled(boolean isRecycled) {
        this.isRecycled = isRecycled;
    }

    /**
     * Throws when the object has been released to its pool and not acquired again.
     */
    public void throwIfRecycled() {
        if (isRecycled) {
            throw new IllegalStateException("Already released");
        }
    }
}
