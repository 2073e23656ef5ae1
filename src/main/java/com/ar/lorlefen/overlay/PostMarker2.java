/*
 * Draws an AR marker for a post: an image icon at the item's projected screen position, a
 * description-and-distance block below it, and a posted-by line beneath that. The constructor
 * starts an asynchronous load of the post image. The first draw() with no bitmap starts a fallback
 * load, and draw() returns early until some bitmap exists. Each frame draw() places the icon and
 * calls drawInfo(), which builds the title sprite and passes its node height to drawPostedBy() to
 * stack the next line. All three steps read the same screen position and apply the same
 * heading-based rotation when followHeading is set.
 */
package com.ar.lorlefen.overlay;

import android.graphics.Bitmap;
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

public class PostMarker2 extends ArItem {

	/**
	 * Set by a loader callback; draw() renders nothing while it is null.
	 */
	private Bitmap bitmap = null;
	/**
	 * Cleared to null as soon as its load is started, so the fallback load is requested at most
	 * once.
	 */
	private String imageUrl = null;
	ImageLoader imageLoader;
	/**
	 * Target size passed to every load in this class; the icon sprite itself is built at 200 by
	 * 200.
	 */
	ImageSize imageSize = new ImageSize(100, 100);
	DisplayImageOptions displayOptions;

	public PostMarker2(String id, String userHandle, String fullName, String userId,
                       String postId, String description, String timeText, String isLike, String likesCount,
                       double latitude, double longitude, double altitude, int color, String fallbackImageUrl, String postImageUrl) {
		super(id, userHandle, fullName, userId, postId, description, timeText, isLike, likesCount, latitude, longitude,
				altitude, color);
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Both loads skip the loader's memory and disk caches.
		builder.cacheInMemory(false);
		builder.cacheOnDisk(false);
		displayOptions = builder.build();
		// fallbackImageUrl is kept for a one-time fallback load in draw(). postImageUrl is loaded asynchronously,
		// and bitmap is set only when that load completes.
		this.imageUrl=fallbackImageUrl;
		imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage(postImageUrl, imageSize, displayOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				bitmap = loadedImage;
			}
		});
	}
	@Override
	public void draw(Canvas canvas) {

		// If the asynchronous load has not finished yet, this starts one asynchronous load of
		// imageUrl, which is used only if no image has arrived by then.
		if (bitmap==null && imageUrl != null) {
			String url = imageUrl;
			imageUrl = null;
			imageLoader.loadImage(url, imageSize, displayOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Only the fallback is guarded; the post image callback in the constructor
					// assigns unconditionally, so a post image that arrives later still replaces
					// the fallback.
					if (bitmap == null)
						bitmap = loadedImage;
				}
			});
		}
		if (bitmap==null)
			return;
		if (canvas == null || bitmap==null) {
            throw new NullPointerException();
        }
        // Built once from the first bitmap seen and then reused; a bitmap arriving later does not
        // change the drawn icon.
        if (iconSprite == null) {
            iconSprite = new ImageSprite(bitmap, 200, 200);
        }

		// Each drawing step refills locationArray from getScreenPosition() rather than relying on
		// values left by another step.
		getScreenPosition().get(locationArray);
		float p_x = locationArray[0];
		float p_y = locationArray[1];
        // The icon gets an offset of minus half its height and the title in drawInfo gets plus
        // half its own height, so the two sit on opposite sides of the same screen point.
        iconSprite.setOffset(0, -(iconSprite.getHeight() / 2f));
        float rotation = 0f;
        if (ArActivity.followHeading) {
            // Example: heading 0 gives 360 - 90 = 270 degrees; heading 90 gives 180.
            rotation = 360f - (ArSession.getHeading() + 90);
        }
        if (iconNode == null) {
            iconNode = new SpriteNode(iconSprite, p_x, p_y, rotation, 1f);
        } else {
            iconNode.update(iconSprite, p_x, p_y, rotation, 1f);
        }
		iconNode.draw(canvas);


        drawInfo(canvas);
	}


    protected void drawInfo(Canvas canvas) {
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

        // Titles longer than 50 characters are cut to their first 50.
        String title = description;
        if (title.length() > 50) {
            title = title.substring(0, 50);
        }

        textBuilder.setLength(0);
        // Under 1000 the distance is shown with an m suffix; otherwise it is divided by 1000 and
        // shown with km, so 2500 is formatted from 2.5.
        if (distance < 1000)
            textBuilder.append(title).append(" \n ").append(" (").append(DECIMAL_FORMAT.format(distance)).append("m)");
        else
            textBuilder.append(title).append(" \n ").append(" (").append(DECIMAL_FORMAT.format((distance / 1000))).append("km)");
        // Text size scales with canvas height: at 1080 pixels, round(72) + 1 = 73, and the sprite
        // size is round(36.5) + 1 = 38.
        float textHeight = Math.round(canvas.getHeight() / 15f) + 1;
        // The title sprite is created once and then reused by resetting its text each frame.
        if (textSprite == null) {
            textSprite = new TextSprite(textBuilder.toString(), Math.round(textHeight / 2f) + 1, 500);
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

        // The title node's height becomes the vertical offset of the posted-by line.
        drawPostedBy(canvas, (textNode.getWidth() / 2f), textNode.getHeight());
    }

	protected void drawPostedBy(Canvas canvas, float centerX, float imgHeight) {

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
            textBuilder.append(userName).append(" Posted this ").append(timeText);
        else
            textBuilder.append(userName).append(" Posted this ").append(timeText);

        // Divides by 18, so this line is smaller than the title: at 1080 pixels, 60 + 1 = 61, and
        // the sprite size is round(30.5) + 1 = 32.
        float textHeight = Math.round(canvas.getHeight() / 18f) + 1;
        // A new sprite is built every frame, with white main text, a partly transparent white
        // secondary colour and a black shadow.
        TextSprite s = new TextSprite(textBuilder.toString(), Math.round(textHeight / 2f) + 1, 400, mainColor,
            secondaryColor, shadowColor);
        s.setOffset(0, imgHeight + (s.getHeight() / 2f));
        // Reuses the node drawInfo just drew; the title is already painted, so pointing the node
        // at this sprite affects only what is drawn next.
        if (textNode == null) {
            textNode = new SpriteNode(s, x, y, rotation, 1f);
        } else {
            textNode.update(s, x, y, rotation, 1f);
        }
        textNode.draw(canvas);
    }
}
