/*
 * Draws a small radar widget near the top-left of the canvas. It has a translucent ring, a compass
 * that turns opposite to the device azimuth, two pointers at half the view angle on each side, and
 * labels for bearing and search radius. Every sprite, node, anchor and text buffer is static, so
 * each is built on first use and shared by all Radar instances. draw() first rotates the canvas to
 * match the screen orientation when adjustForOrientation is set, then shifts it down 5 pixels. It
 * then runs ring, compass, pointers and labels in that order, so later parts paint over earlier
 * ones. Any exception while drawing is swallowed, and the frame goes on without the radar.
 */
package com.ar.lorlefen.overlay;

import android.graphics.Canvas;
import android.graphics.Color;

import com.ar.lorlefen.activity.ArActivity;
import com.ar.lorlefen.camera.ScreenMetrics;
import com.ar.lorlefen.data.Anchor;
import com.ar.lorlefen.data.ArSession;
import com.ar.lorlefen.overlay.sprite.BoxSprite;
import com.ar.lorlefen.overlay.sprite.CircleSprite;
import com.ar.lorlefen.overlay.sprite.SpriteNode;
import com.ar.lorlefen.overlay.sprite.CompassSprite;
import com.ar.lorlefen.overlay.sprite.LabelSprite;
import com.ar.lorlefen.sensor.OrientationTracker.ScreenOrientation;

public class Radar {

    /**
     * The ring and pointers have alpha below 255, so whatever is drawn beneath them shows through.
     */
    private static final int pointerColor = Color.argb(150, 0, 0, 220);
    private static final int ringColor = Color.argb(100, 0, 0, 200);
    private static final int textColor = Color.rgb(255, 255, 255);
    /**
     * viewRadius adds a 10-pixel margin: the ring's centre sits at (74, 74), and the 64-pixel ring
     * fits with 10 pixels to spare.
     */
    static final int radarRadius = 64;
    static final int viewRadius = radarRadius + 10;

    /**
     * Static buffers are cleared and refilled on each call. formatDistance calls formatFixed while
     * building its own text, which is why decimalText is separate from distanceText.
     */
    private static final StringBuilder directionText = new StringBuilder();
    private static final StringBuilder bearingText = new StringBuilder();
    private static final StringBuilder decimalText = new StringBuilder();
    private static final StringBuilder distanceText = new StringBuilder();

    /**
     * Transformed once in drawPointers on the first draw; the resulting pointer offsets are then
     * kept for every later frame.
     */
    private static Anchor leftAnchor = null;
    private static Anchor rightAnchor = null;

    private static SpriteNode ringNode = null;
    private static SpriteNode leftPointerNode = null;
    private static SpriteNode rightPointerNode = null;

    private static CompassSprite compassSprite = null;
    private static SpriteNode compassNode = null;

    private static LabelSprite labelSprite = null;
    private static SpriteNode labelNode = null;

    /**
     * Only the first Radar constructed creates the anchors; later instances reuse them.
     */
    public Radar() {

        if (leftAnchor == null) {
            leftAnchor = new Anchor();
        }

        if (rightAnchor == null) {
            rightAnchor = new Anchor();
        }

    }

    private void drawRing(Canvas canvas) {
        if (canvas == null) {
            throw new NullPointerException();
        }
        if (ringNode == null) {
            // The ring never changes, so its node is created once and never updated.
            CircleSprite s = new CircleSprite(ringColor, radarRadius, true);
            ringNode = new SpriteNode(s, viewRadius, viewRadius, 0f, 1f);
        }
        ringNode.draw(canvas);
    }

    private void drawPointers(Canvas canvas) {
        if (canvas == null) {
            throw new NullPointerException();
        }

        if (leftPointerNode == null) {
            // Transform order: start radarRadius above the origin, rotate by half the view angle,
            // then move to the ring centre. Subtracting viewRadius afterwards turns the anchor's
            // absolute position back into an offset from the centre for the BoxSprite.
            leftAnchor.translate(0, -radarRadius);
            leftAnchor.rotate(-ScreenMetrics.viewAngle / 2f);
            leftAnchor.translate(viewRadius, viewRadius);
            float pointerX = leftAnchor.getX() - viewRadius;
            float pointerY = leftAnchor.getY() - viewRadius;
            BoxSprite s = new BoxSprite(pointerColor, pointerX, pointerY);
            leftPointerNode = new SpriteNode(s, viewRadius, viewRadius, 0f, 1f);
        }
        leftPointerNode.draw(canvas);

        // Mirrors the left pointer with the opposite rotation sign, marking the other side of the
        // view angle.
        if (rightPointerNode == null) {
            rightAnchor.translate(0, -radarRadius);
            rightAnchor.rotate(+ScreenMetrics.viewAngle / 2f);
            rightAnchor.translate(viewRadius, viewRadius);
            float pointerX = rightAnchor.getX() - viewRadius;
            float pointerY = rightAnchor.getY() - viewRadius;
            BoxSprite s = new BoxSprite(pointerColor, pointerX, pointerY);
            rightPointerNode = new SpriteNode(s, viewRadius, viewRadius, 0f, 1f);
        }
        rightPointerNode.draw(canvas);
    }

    private void drawCompass(Canvas canvas) {
        if (canvas == null) {
            throw new NullPointerException();
        }
        // The compass node carries no rotation of its own; turning comes from the canvas transform
        // below.
        if (compassSprite == null) {
            compassSprite = new CompassSprite();
        }

        if (compassNode == null) {
            compassNode = new SpriteNode(compassSprite, 0, 0, 0, 1f);
        } else {
            compassNode.update(compassSprite, 0, 0, 0, 1f);
        }

        canvas.save();
        // Rotates about the compass centre. First move to the centre, inset 10 pixels from the
        // corner. Then rotate by minus the azimuth; for example, azimuth 90 turns the canvas by
        // -90 degrees. Finally move back by half the size, so the sprite draws from its top-left.
        canvas.translate(compassSprite.getWidth() / 2f + 10, compassSprite.getHeight() / 2f + 10);
        canvas.rotate(-ArSession.getAzimuth());
        canvas.scale(1f, 1f);
        canvas.translate(-(compassSprite.getWidth() / 2f), -(compassSprite.getHeight() / 2f));

        compassNode.draw(canvas);
        // Pairs with the save() above, so the compass rotation does not carry over into the
        // pointers and labels.
        canvas.restore();
    }

    private void drawBearing(Canvas canvas) {

        if (canvas == null) {
            throw new NullPointerException();
        }
        // Splits 360 degrees into 16 sectors of 22.5, and pairs of sectors map to eight
        // directions, with sectors 15 and 0 both N. For example, azimuth 100 gives sector 4, which
        // is E. A sector outside 0 to 15 matches no case, so no direction is added.
        int sector = (int) (ArSession.getAzimuth() / 22.5f);

        String direction = "";

        directionText.setLength(0);
        switch (sector) {
            case 0:
            case 15:
                direction = "N";
                directionText.append(direction);
                break;

            case 1:
            case 2:
                direction = "NE";
                directionText.append(direction);
                break;

            case 3:
            case 4:
                direction = "E";
                directionText.append(direction);
                break;

            case 5:
            case 6:
                direction = "SE";
                directionText.append(direction);
                break;

            case 7:
            case 8:
                direction = "S";
                directionText.append(direction);
                break;

            case 9:
            case 10:
                direction = "SW";
                directionText.append(direction);
                break;

            case 11:
            case 12:
                direction = "W";
                directionText.append(direction);
                break;

            case 13:
            case 14:
                direction = "NW";
                directionText.append(direction);
                break;
        }
        // The bearing is truncated to whole degrees and followed by a degree sign and the
        // direction, so azimuth 100.7 gives 100, the sign, then E.
        int bearing = (int) ArSession.getAzimuth();
        bearingText.setLength(0);
        bearingText.append(bearing).append((char) 0x00B0).append(" ").append(directionText);
        // Both labels are centred on x = viewRadius, the ring's centre line.
        drawLabel(canvas, bearingText.toString(), viewRadius, 5, true);

        // The radius (km) is converted to metres. This label goes at y 128, below the ring, while
        // the bearing label goes at y 5, above it.
        drawLabel(canvas, formatDistance(ArSession.getRadius() * 1000f), viewRadius, 128, false);

    }

    /**
     * Builds the integer part, a dot and a truncated fraction. For example, 2.37 with one digit
     * gives dec 10, and (int) 23.7 % 10 = 3, so the result is 2.3; the fraction is cut, not
     * rounded.
     */
    private static String formatFixed(float value, int digits) {
        decimalText.setLength(0);
        int dec = (int) Math.pow(10, digits);
        int decimals = (int) Math.abs(value * dec) % dec;
        decimalText.append((int) value).append(".").append(decimals);
        return decimalText.toString();
    }

    /**
     * Uses three ranges: under 1000 gives whole metres, under 10000 gives km with one decimal, and
     * anything larger gives whole km. For example, 850 gives 850m, 2370 gives 2.3km, and 15400
     * gives 15km.
     */
    private static String formatDistance(float meters) {
        distanceText.setLength(0);
        if (meters < 1000f) {
            distanceText.append((int) meters).append("m");
        } else if (meters < 10000f) {
            distanceText.append(formatFixed(meters / 1000f, 1));
            distanceText.append("km");
        } else {
            distanceText.append((int) (meters / 1000f)).append("km");
        }
        return distanceText.toString();
    }

    /**
     * Both labels share one sprite and one node. Each call retargets them and draws at once, so
     * the bearing label is already on the canvas before the distance label reuses them.
     */
    private void drawLabel(Canvas canvas, String text, float xPos, float yPos, boolean infoTop) {

        if (canvas == null || text == null) {
            throw new NullPointerException();
        }

        if (labelSprite == null) {
            labelSprite = new LabelSprite(text, textColor, 14, infoTop);
        } else {
            labelSprite.update(text, textColor, 14, infoTop);
        }
        if (labelNode == null) {
            labelNode = new SpriteNode(labelSprite, xPos, yPos, 0, 1f);
        } else {
            labelNode.update(labelSprite, xPos, yPos, 0, 1f);
        }
        labelNode.draw(canvas);
    }

    public void draw(Canvas canvas) {

        if (canvas == null) {
            throw new NullPointerException();
        }

        try {
            int leftMargin;
            // The margin matters only in the two upside-down orientations, where it shifts the
            // translated origin.
            if (!ArActivity.smallScreen) {
                leftMargin = 80;
            } else {
                leftMargin = 55;
            }
            // LANDSCAPE is the untransformed case. When adjustForOrientation is off the value
            // stays LANDSCAPE, so no extra save is made and none is restored below.
            ScreenOrientation orientation = ScreenOrientation.LANDSCAPE;
            if (ArActivity.adjustForOrientation) {
                orientation = ArSession.getScreenOrientation();
                if (orientation == ScreenOrientation.PORTRAIT) {
                    // Each rotated branch saves before transforming; the matching restore runs
                    // after drawing whenever orientation is not LANDSCAPE.
                    canvas.save();
                    canvas.translate(0, canvas.getHeight());
                    // Android's rotate(-90) turns the canvas counterclockwise about the new origin
                    // at the bottom-left.
                    canvas.rotate(-90);
                } else if (orientation == ScreenOrientation.PORTRAIT_UPSIDE_DOWN) {
                    canvas.save();
                    canvas.translate(canvas.getWidth() - leftMargin, 0);
                    canvas.rotate(90);
                } else if (orientation == ScreenOrientation.LANDSCAPE_UPSIDE_DOWN) {
                    canvas.save();
                    canvas.translate(canvas.getWidth() - leftMargin, canvas.getHeight());
                    canvas.rotate(180);
                }
            }
            canvas.save();
            // Moves the whole radar down 5 pixels; the restore after drawBearing undoes this.
            canvas.translate(0, 5);
            // The call order sets the layering: ring first, then compass and pointers, with labels
            // on top.
            drawRing(canvas);
            drawCompass(canvas);
            drawPointers(canvas);
            drawBearing(canvas);

            canvas.restore();

            if (orientation != ScreenOrientation.LANDSCAPE) {
                canvas.restore();
            }
        } catch (Exception ex) {
            //simply skip radar on error
        }
    }

}
