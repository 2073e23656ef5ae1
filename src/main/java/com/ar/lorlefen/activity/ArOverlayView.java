/*
 * Draws the AR markers and the optional radar over the camera preview on each onDraw pass. Every
 * item from ArSession gets drawAt, and the ones that are both in front and visible are gathered
 * into a shared list. That list may be spread apart where markers overlap, and is then drawn with
 * drawItem in reverse order. All buffers are static, so every instance shares them, and an atomic
 * flag makes an onDraw call that arrives mid-pass skip drawing instead of sharing those buffers.
 */
package com.ar.lorlefen.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.ar.lorlefen.data.ArSession;
import com.ar.lorlefen.overlay.ArItem;
import com.ar.lorlefen.overlay.Radar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Overlay view which draws all AR items and radar in the camera view.
 */
public class ArOverlayView extends View {

    /**
     * Radar renderer
     */
    private static final Radar renderer = new Radar();

    /**
     * Reused buffer for item positions
     */
    private static final float tmpPoint[] = {0, 0, 0};

    /**
     * List for items visible in AR view
     */
    private static final List<ArItem> visibleItems = new ArrayList<ArItem>();

    /**
     * Is already rendering or not
     */
    private static final AtomicBoolean rendering = new AtomicBoolean(false);

    /**
     * Set of visited items
     */
    private static final Set<ArItem> visited = new HashSet<ArItem>();

    /**
     * Constructor
     *
     * @param activity activity owner
     */
    public ArOverlayView(Context activity) {
        super(activity);
    }

    /**
     * Stacks overlapping markers. Each visible item not yet visited acts as an anchor, and every
     * later visible item that overlaps it is moved along the second coordinate by a growing
     * multiple of the anchor's larger side, redrawn there and marked visited so it never anchors
     * or moves again. Example: an anchor 40 wide and 60 high gives displacement 60, so the first
     * overlapping item moves by 60 and the second by 120.
     */
    private static void spreadOverlapping(Canvas canvas, List<ArItem> items) {
        // The set is static and reused, so each pass must start empty.
        visited.clear();
        for (int i = 0, size = items.size(); i < size; i++) {
            ArItem item = items.get(i);
            if (!item.isVisible()) {
                visited.add(item);
                continue;
            }
            if (visited.contains(item)) {
                continue;
            }
            int jumps = 1;
            for (int j = i + 1; j < size; j++) {
                ArItem nextItem = items.get(j);
                if (!nextItem.isVisible()) {
                    visited.add(nextItem);
                    continue;
                }
                if (visited.contains(nextItem)) {
                    continue;
                }
                float displacement = Math.max(item.getWidth(), item.getHeight());
                if (!item.overlapsWith(nextItem)) {
                    continue;
                }
                // The position is copied into the shared buffer, shifted and written back; jumps
                // increments after use, so offsets go 1x, 2x, 3x.
                nextItem.position().get(tmpPoint);
                tmpPoint[1] = tmpPoint[1] + (jumps++) * displacement;
                nextItem.position().set(tmpPoint);
                nextItem.drawAt(canvas, 0, 0);
                visited.add(nextItem);
            }
            visited.add(item);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }


        // Draw items
        if (rendering.compareAndSet(false, true)) {
            // Draw all items in current list
            List<ArItem> items = ArSession.getItems();
            visibleItems.clear();
            for (ArItem item : items) {
                item.drawAt(canvas, 0, 0);
                if (item.isInFront() && item.isVisible()) {
                    visibleItems.add(item);
                }
            }

            // Draw all items from the current state
            List<ArItem> drawItems = visibleItems;
            if (ArActivity.spreadItems) {
                spreadOverlapping(canvas, drawItems);
            }

            // Draw items in reverse order
            for (ListIterator<ArItem> it = drawItems.listIterator(drawItems.size()); it.hasPrevious(); ) {
                it.previous().drawItem(canvas);
            }
            if (ArActivity.showRadar) {
                renderer.draw(canvas);
            }

            // Clearing the flag lets the next onDraw render again.
            rendering.set(false);
        }
    }
}
