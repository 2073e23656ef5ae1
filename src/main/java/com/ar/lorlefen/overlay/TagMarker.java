/*
 * Draws an AR marker for a tag: an image icon at the item's projected screen position, then an
 * @handle line with distance and a tagged-you line beneath it. The constructor starts an
 * asynchronous load of the post image. It also keeps the profile image URL for a single fallback
 * load, started by the first draw() that finds no image. draw() places the icon and calls
 * drawName(), which builds the handle sprite and passes its node height to drawSubtitle().
 * drawSubtitle() stacks the subtitle below using the same text node. Each step reads the same
 * screen position and applies the heading-based rotation when followHeading is set.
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

public class TagMarker extends ArItem {

	public TagMarker(String id, String userHandle,
					   String userName, String userId, String postId, String description, String timeText,
					   String isLike, String likesCount, double latitude, double longitude, double altitude, int color, String profileImageUrl, String postImageUrl) {
		super(id, userHandle, userName, userId, postId, description, timeText, isLike, likesCount, latitude, longitude,
				altitude, color);
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Both loads skip the loader's memory and disk caches.
		builder.cacheInMemory(false);
		builder.cacheOnDisk(false);
		displayOptions = builder.build();
		// profileImageUrl is kept for a one-time fallback load in draw(). postImageUrl is loaded
		// asynchronously, and image is set only when that load completes.
		this.imageUrl=profileImageUrl;
		imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage(postImageUrl, imageSize, displayOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				image = loadedImage;
			}
		});
	}

	/**
	 * Set by loader callbacks. The post image callback assigns unconditionally, while the fallback
	 * callback fills it only when it is still null.
	 */
	private Bitmap image = null;
	/**
	 * Cleared once the fallback load starts, so that load is requested at most once.
	 */
	String imageUrl = null;
	ImageLoader imageLoader;
	ImageSize imageSize = new ImageSize(100, 100);
	DisplayImageOptions displayOptions;

	@Override
	public void draw(Canvas canvas) {

		// If the asynchronous load has not finished, this starts one asynchronous load of imageUrl,
		// which is used only if no image has arrived by then. Until some image exists, the marker
		// draws nothing.
		if (image==null && imageUrl != null) {
			String url = imageUrl;
			imageUrl = null;
			imageLoader.loadImage(url, imageSize, displayOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (image == null)
						image = loadedImage;
				}
			});
		}
		if (image==null)
			return;
		if (canvas == null || image==null) {
			throw new NullPointerException();
		}

		// Built once from the first image and then reused; an image arriving later does not change
		// the drawn icon.
		if (iconSprite == null) {
			iconSprite = new ImageSprite(image, 200, 200);
		}

		getScreenPosition().get(locationArray);
		float p_x = locationArray[0];
		float p_y = locationArray[1];
		// The icon is offset by minus half its height, the opposite sign to the text offset in
		// drawName, so icon and text sit on opposite sides of the screen point.
		iconSprite.setOffset(0, -(iconSprite.getHeight() / 2f));

		float rotation = 0f;
		if (ArActivity.followHeading) {
			// Example: heading 45 gives 360 - 135 = 225 degrees.
			rotation = 360f - (ArSession.getHeading() + 90);
		}
		if (iconNode == null) {
			iconNode = new SpriteNode(iconSprite, p_x, p_y, rotation, 1f);
		} else {
			iconNode.update(iconSprite, p_x, p_y, rotation, 1f);
		}

        iconNode.draw(canvas);

        drawName(canvas);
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
		// shown with km, so 1500 is formatted from 1.5.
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

		// At a canvas height of 720, 720 / 15 = 48 and + 1 gives 49, so the sprite size is
		// round(24.5) + 1 = 26.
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
					.append(" tagged you ")
					.append(timeText);
		else
			textBuilder.append(userName)
					.append(" tagged you ")
					.append(timeText);

		// Divides by 20, so the subtitle is smaller than the handle line: at 720 pixels, 36 + 1 =
		// 37, and the sprite size is round(18.5) + 1 = 20.
		float textHeight = Math.round(canvas.getHeight() / 20f) + 1;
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
