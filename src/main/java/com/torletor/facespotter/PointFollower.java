package com.torletor.facespotter;

import android.graphics.PointF;
import android.os.SystemClock;

/**
 * A point that falls under gravity and is pulled back onto a circle of radius distance - scale
 * around the target whenever it drifts past it.
 */
class PointFollower {
    private PointF target;
    private PointF position;
    private float distance;
    private float scale;

    private long lastTime = SystemClock.elapsedRealtime();
    private float velocityX = 0f;
    private float velocityY = 0f;
    private int chaseFrames = 0;

    /**
     * Reverses v, then grows it by |field| / scale * 20 * time. Example: v = 3, field = 10, scale
     * = 5, time = 0.05 gives -3 - 2 = -5.
     */
    private float dampVelocity(float v, float field, float time) {
        if (isNearZero(field)) {
            return v;
        }
        v *= -1f;
        float gravity = 20f;

        // The field is normalized by the scale; larger values change the velocity more.
        float normalizedField = Math.abs(field / scale);
        float diff = normalizedField * gravity * time;

        return v > 0
                ? v + diff  // v is a positive number trying to grow toward positive infinity
                : v - diff; // v is a negative number trying to grow towards negative infinity
    }

    /**
     * Linear drag of 2.2 per second that stops at zero. Example: v = 1, time = 0.5 gives 1 - 1.1,
     * which is clamped to 0.
     */
    private float decayVelocity(float v, float time) {
        if (isNearZero(v)) {
            return 0;
        }
        float drag = 2.2f;
        float diff = drag * time;
        return v > 0
                ? Math.max(0, v - diff)  // v is a positive number, let it reach zero but not pass it
                : Math.min(0, v + diff); // v is a negative number, let it reach zero but not pass it
    }

    private boolean isNearZero(float v) {
        return v < 0.001f && v > -0.001f;
    }

    private boolean isBlocked() {
        // If the point is above the target, then we are still falling. Return false.
        // You don't need to check the x dimension, because gravity is applied along the y axis.
        if (target.y >= position.y) {
            return false;
        }
        // Below the target but still inside the leash, so gravity keeps acting.
        if (position.y - target.y < distance - scale) {
            return false;
        }
        return isNearZero(velocityX) && isNearZero(velocityY);
    }

    /**
     * Example: target (0, 0), position (0, 30), maxDistance = 20 gives ratio 2/3 and a new
     * position of (0, 20).
     */
    private void moveTowardTarget(float time) {
        float dx = position.x - target.x;
        float dy = position.y - target.y;
        float maxDistance = distance - scale;
        float currentDistance = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
        if (currentDistance <= maxDistance) {
            chaseFrames = 0;
            return;
        }
        // Counts consecutive frames spent outside the leash. Dividing by it weakens the velocity
        // more the longer the pull lasts.
        chaseFrames++;
        float ratio = maxDistance / currentDistance;
        float newDx = dx * ratio;
        float x = target.x + newDx;
        float newDy = dy * ratio;
        float y = target.y + newDy;

        float xField = x - position.x;
        velocityX = dampVelocity(velocityX, xField, time) / chaseFrames;

        float yField = y - position.y;
        velocityY = dampVelocity(velocityY, yField, time) / chaseFrames;

        position = new PointF(x, y);
    }

    PointF update(PointF target, float distance, float scale) {
        this.target = target;
        this.distance = distance;
        // position is only ever replaced, never written field by field, so sharing the target's
        // PointF leaves the caller's point unchanged.
        if (position == null) {
            position = target;
        }
        this.scale = scale;

        long currentTime = SystemClock.elapsedRealtime();
        // Milliseconds to seconds: 16 ms gives 0.016.
        float dTime = (float)(currentTime - lastTime) / 1000f;

        lastTime = currentTime;

        float gravity = 40f;
        if (!isBlocked()) {
            float velocityDiff = dTime * gravity;
            velocityY += velocityDiff;
        }
        velocityX = decayVelocity(velocityX, dTime);
        velocityY = decayVelocity(velocityY, dTime);

        float newX = position.x + velocityX * scale * dTime;
        float newY = position.y + velocityY * scale * dTime;

        position = new PointF(newX, newY);
        // Runs after integration, so the point is pulled back onto the leash in the same frame.
        moveTowardTarget(dTime);
        return position;
    }
}
