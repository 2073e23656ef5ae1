/*
 * Draws an AR marker for a visit: a profile icon at the item's projected screen position, an
 * @handle line with distance, a visited-here line, and a badge drawn by the base class. The
 * constructor starts an asynchronous profile image load, whose callback stores the bitmap and
 * raises rebuildSprite. Until that load finishes, draw() decodes the profile1 drawable through
 * ImageUtils.circleCrop, so the marker can draw from the first frame. It swaps its icon when the
 * downloaded image arrives. draw() places the icon, drawName() and drawSubtitle() stack text below
 * it, and drawBadge is called last with half the icon width.
 */
package com.ar.lorlefen.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.ar.lorlefen.activity.ArActivity;
import com.ar.lorlefen.data.ArSession;
import com.ar.lorlefen.overlay.sprite.ImageSprite;
import com.ar.lorlefen.overlay.sprite.SpriteNode;
import com.ar.lorlefen.overlay.sprite.TextSprite;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torletor.firstfate.R;
import com.torletor.firstfate.luckywheel.ImageUtils;

public class VisitMarker extends ArItem {

    private Bitmap image = null;
    /**
     * Written by the loader callback and cleared by draw(); volatile, so the flag's update is
     * visible across threads.
     */
    private volatile boolean rebuildSprite = false;
    /**
     * Used only to reach resources for the placeholder image in draw().
     */
    Context context;
    ImageLoader imageLoader;
    ImageSize imageSize = new ImageSize(100, 100);
    DisplayImageOptions displayOptions;

    public VisitMarker(String userHandle, String userName,
                       String userId, String timeText,
                       double latitude, double longitude, double altitude, int color, String profileImageUrl, Context context) {
        super(userHandle, userName, userId, timeText, latitude, longitude,
            altitude, color);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Loads skip the loader's memory and disk caches.
        builder.cacheInMemory(false);
        builder.cacheOnDisk(false);
        displayOptions = builder.build();
        this.context=context;
        imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage(profileImageUrl, imageSize, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // Assigns image before raising the flag, so a draw() that sees the flag also sees
                // the new bitmap.
                image = loadedImage;
                rebuildSprite = true;
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {

        if (image==null ) {
            // Once this placeholder is set, image is non-null, so the decode runs again only if it
            // produced null; the loader callback later overwrites it.
            image = ImageUtils.circleCrop(BitmapFactory.decodeResource(context.getResources(), R.drawable.profile1));
        }
        // If no placeholder could be produced, nothing is drawn this frame.
        if (image==null)
            return;
        if (canvas == null || image==null) {
            throw new NullPointerException();
        }

        // The sprite is built from the image set at that time, and rebuilt once a profile image
        // arrives later.
        if (iconSprite == null || rebuildSprite) {
            rebuildSprite = false;
            iconSprite = new ImageSprite(image, 200, 200);
        }

        getScreenPosition().get(locationArray);
        float p_x = locationArray[0];
        float p_y = locationArray[1];
        // The icon is offset by minus half its height and the handle text by plus half its own, so
        // they sit on opposite sides of the screen point.
        iconSprite.setOffset(0, -(iconSprite.getHeight() / 2f));

        float rotation = 0f;
        if (ArActivity.followHeading) {
            // Example: heading 180 gives 360 - 270 = 90 degrees.
            rotation = 360f - (ArSession.getHeading() + 90);
        }
        if (iconNode == null) {
            iconNode = new SpriteNode(iconSprite, p_x, p_y, rotation, 1f);
        } else {
            iconNode.update(iconSprite, p_x, p_y, rotation, 1f);
        }

        iconNode.draw(canvas);

        drawName(canvas);
        // drawBadge receives half the width of the icon sprite just drawn.
        super.drawBadge(canvas, (iconSprite.getWidth() / 2f));
    }

    @Override
    protected void drawName(Canvas canvas) {
        if (canvas == null) {
            throw new NullPointerException();
        }
        getScreenPosition().get(locationArray);
        float x = locationArray[0];
        float y = locationArray[1];

        float rotation = 0f;
        if (ArActivity.followHeading) {
            rotation = 360f - (ArSession.getHeading() + 90);
        }

        textBuilder.setLength(0);
        // Under 1000 the distance is shown with an m suffix; otherwise it is divided by 1000 and
        // shown with km, so 3200 is formatted from 3.2.
        if (distance < 1000)
            textBuilder.append("  @")
                .append(userHandle)
                .append(" \n")
                .append(" (")
                .append(DECIMAL_FORMAT.format(distance))
                .append("m)");
        else
            textBuilder.append("  @")
                .append(userHandle)
                .append(" \n")
                .append(" (")
                .append(DECIMAL_FORMAT.format((distance / 1000)))
                .append("km)");

        // At 1920 pixels, 1920 / 15 = 128 and + 1 gives 129, so the sprite size is round(64.5) + 1
        // = 66.
        float textHeight = Math.round(canvas.getHeight() / 15f) + 1;
        // The handle sprite is created once, then reused by resetting its text each frame.
        if (textSprite == null) {
            textSprite = new TextSprite(textBuilder.toString(), Math.round(textHeight / 2f) + 1,
                500);
        } else {
            textSprite.setText(textBuilder.toString(), Math.round(textHeight / 2f) + 1, 500);
        }
        textSprite.setOffset(0, (textSprite.getHeight() / 2f));
        if (textNode == null) {
            textNode = new SpriteNode(textSprite, x, y, rotation, 1f);
        } else {
            textNode.update(textSprite, x, y, rotation, 1f);
        }
        textNode.draw(canvas);
        // The handle node's height becomes the subtitle's vertical offset.
        drawSubtitle(canvas, (textNode.getWidth() / 2f), textNode.getHeight());
    }

    @Override
    protected void drawSubtitle(Canvas canvas, float centerX, float imgHeight) {
        if (canvas == null) {
            throw new NullPointerException();
        }
        getScreenPosition().get(locationArray);
        float x = locationArray[0];
        float y = locationArray[1];

        float rotation = 0f;
        if (ArActivity.followHeading) {
            rotation = 360f - (ArSession.getHeading() + 90);
        }

        int mainColor = Color.rgb(255, 255, 255);
        int secondaryColor = Color.argb(200, 255, 255, 255);
        int shadowColor = Color.rgb(0, 0, 0);

        textBuilder.setLength(0);
        if (distance < 1000)
            textBuilder.append(userName)
                .append(" visited here ")
                .append(timeText);
        else
            textBuilder.append(userName)
                .append(" visited here ")
                .append(timeText);

        // Divides by 18, so the subtitle is smaller: at 1920 pixels, round(106.67) + 1 = 108, and
        // the sprite size is 54 + 1 = 55.
        float textHeight = Math.round(canvas.getHeight() / 18f) + 1;
        // A new sprite is built every frame, with white main text, a partly transparent white
        // secondary colour and a black shadow.
        TextSprite s = new TextSprite(textBuilder.toString(), Math.round(textHeight / 2f) + 1,
            500, mainColor, secondaryColor, shadowColor);
        s.setOffset(0, imgHeight + (s.getHeight() / 2f));
        // Reuses the node drawName just drew; the handle text is already painted, so pointing the
        // node at this sprite affects only what is drawn next.
        if (textNode == null) {
            textNode = new SpriteNode(s, x, y, rotation, 1f);
        } else {
            textNode.update(s, x, y, rotation, 1f);
        }
        textNode.draw(canvas);
    }

}
