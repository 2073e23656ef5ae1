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

/**
 * Derived class of ArItem. A PostMarker is a post placed at a particular
 * latitude/longitude and altitude position, drawn with an image.
 */
public class PostMarker extends ArItem {
	private Bitmap image = null; // loaded asynchronously
								
	private int textMode = 0;
	private String imagePath = null;

	com.nostra13.universalimageloader.core.assist.ImageSize imageSize;
	DisplayImageOptions displayOptions;
	ImageLoader imageLoader;

	/**
	 * Constructor; starts asynchronous loading of the marker image from
	 * imageUri and draws the title with distance below it.
	 */
	public PostMarker(String id, String userHandle, String fullName, String userId, String postId, String description, 
			String timeText, String isLike, String likesCount, double latitude, double longitude, 
			double altitude, int color, String imageUri) {
		super(id, userHandle, fullName, userId, postId, description, timeText, isLike, likesCount, latitude, longitude, 
				altitude, color);

		this.imageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(100, 100);
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(false);
		builder.cacheOnDisk(false);
		this.displayOptions = builder.build();

		this.imageLoader = ImageLoader.getInstance();
		this.imageLoader.loadImage(imageUri, imageSize,
				displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						image = loadedImage;
					}
					
				});
		
		// The value 1 selects drawTitle in draw; the other constructor keeps 0 and uses the
		// inherited label instead.
		this.textMode = 1;

	}
	
	/**
	 * Constructor; starts asynchronous loading of the marker image from
	 * imageUri and keeps imagePath to fetch the image from the loader
	 * while it has not arrived yet.
	 */
	public PostMarker(String id, String userHandle, String fullName, String userId, String postId, String description, 
			String timeText, String isLike, String likesCount, double latitude, double longitude, 
			double altitude, int color, String imagePath, String imageUri) {
		super(id, userHandle, fullName, userId, postId, description, timeText, isLike, likesCount, latitude, longitude, 
				altitude, color);

		this.imageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(100, 100);
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(false);
		builder.cacheOnDisk(false);
		this.displayOptions = builder.build();

		this.imageLoader = ImageLoader.getInstance();
		this.imagePath = imagePath;
		
		this.imageLoader.loadImage(imageUri, imageSize,
				displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						image = loadedImage;
					}
					
				});
		
	}
	

	/**
	 * Draws the marker image at its current screen position, followed by
	 * either the default label or the title; draws nothing while the image
	 * has not been loaded.
	 */
	@Override
	public void draw(Canvas canvas) {
		// Until the image arrives, the first frame asks the loader once for it by imagePath; only the second
		// constructor sets imagePath, so the first constructor's markers wait for the callback
		// alone.
		if(image == null){
			// Image not delivered yet: try to get it from the loader by its path
			if(this.imagePath != null){
				String path = this.imagePath;
				this.imagePath = null;
				this.imageLoader.loadImage(path, imageSize,
						displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (image == null) image = loadedImage;
							}

						});
			}
		}
		if (image == null)		return; // Nothing to draw until the image is loaded
		if (canvas == null || image == null)	throw new NullPointerException();

		// The sprite is built once from the first available image at 250x250, so a later change to
		// image does not reach it.
		if (iconSprite == null) { // One-time marker sprite initialization
			iconSprite = new ImageSprite(this.image, 250, 250);
		}
		
		//Calculate current position on screen:
		getScreenPosition().get(locationArray);
		float x = locationArray[0];
		float y = locationArray[1];
		float rotation=0f;
		if(ArActivity.followHeading){
			// The rotation is only applied when followHeading is on; e.g. a session rotation of
			// 0 gives 270 and 90 gives 180.
			rotation = 360f-((ArSession.getHeading())+90);
		}
		
		// Image sits above the position
		iconSprite.setOffset(0, -iconSprite.getHeight()/2f);
		
		if (iconNode==null) {
			iconNode = new SpriteNode(iconSprite, x, y, rotation, 1.0F);
		} else {
			iconNode.update(iconSprite, x, y, rotation, 1.0F);
		}
		iconNode.draw(canvas);
		
		if(textMode==0){
			drawName(canvas);
		}else{
			this.drawTitle(canvas);
		}
	}
	
	protected void drawTitle(Canvas canvas){
		if (canvas == null)		throw new NullPointerException();
		
		getScreenPosition().get(locationArray);
		float x = locationArray[0];
		float y = locationArray[1];
		
		float rotation=0f;
		if(ArActivity.followHeading){
			rotation = 360f-((ArSession.getHeading())+90);
		}

		//TITLE
		String titleToUse = "";
		// Titles longer than 51 characters are cut to their first 50; a title of exactly 51 is
		// kept whole.
		if (userHandle.length() > 51)
			//truncate long titles
			titleToUse = userHandle.substring(0,50);
		else
			titleToUse = userHandle;

		textBuilder.setLength(0);
		// Under 1000 the distance is shown in metres; otherwise it is divided by 1000, so 1500 is
		// formatted as 1.5 with "km".
		if(super.distance<1000){			
			textBuilder.append(titleToUse).append(" \n ").append(" (").append(DECIMAL_FORMAT.format(super.distance)).append("m)");
						
		}else{
			textBuilder.append(titleToUse).append(" \n ").append(" (").append(DECIMAL_FORMAT.format(super.distance/1000)).append("km)");				
			
		}
		// On a 1500 px tall canvas this gives 101, and the sprite text size becomes round(50.5)+1
		// = 52.
		float fontSize = Math.round(canvas.getHeight()/15.0f)+1;
		if (textSprite == null) {			
			textSprite = new TextSprite(textBuilder.toString(), Math.round(fontSize/2.0f)+1, 500.0F);
		} else {
			textSprite.setText(textBuilder.toString(), Math.round(fontSize/2.0f)+1, 500.0F);
		}
		// A positive half-height offset places the title below the point, while the marker image
		// sits above it.
		textSprite.setOffset(0f, textSprite.getHeight()/2.0f);		
		if (textNode==null) {
			textNode = new SpriteNode(textSprite, x, y, rotation, 1.0F);
		} else {
			textNode.update(textSprite, x, y, rotation, 1.0F);
		}

		
		// The title must be drawn before drawSubtitle, which puts the subtitle sprite into the
		// same textNode.
		textNode.draw(canvas);
		
		drawSubtitle(canvas, textNode.getWidth()/2f, textNode.getHeight());
		
	}
	
	/**
	 * Draws the "Posted this ..." line below the title.
	 * 
	 * @param canvas
	 * @param width
	 * @param height height of the title, the subtitle is placed below it
	 */
	protected void drawSubtitle(Canvas canvas, float width, float height){
		if (canvas == null)		throw new NullPointerException();			
		
		getScreenPosition().get(locationArray);
		float x = locationArray[0];
		float y = locationArray[1];
		
		float rotation=0f;
		if(ArActivity.followHeading){
			rotation = 360f-((ArSession.getHeading())+90);
		}	

		int strokeColor = Color.rgb(255, 255, 255);				
		int insideColor = Color.argb(200, 255, 255, 255);	
		int shadowColor = Color.rgb(0, 0, 0);
		
		textBuilder.setLength(0);
		textBuilder.append("Posted this ");

		textBuilder.append(timeText);
		
		float fontSize = Math.round(canvas.getHeight()/18.0f)+1;
		TextSprite subtitleSprite = new TextSprite(textBuilder.toString(), Math.round(fontSize/2.0f)+1,400.0F,
				strokeColor,insideColor,shadowColor);
		// The subtitle is shifted by the title height plus half its own height, so it sits under
		// the title.
		subtitleSprite.setOffset(0, height+subtitleSprite.getHeight()/2.0f);
		if (textNode==null) {
			textNode = new SpriteNode(subtitleSprite, x, y, rotation, 1.0F);
		} else {
			textNode.update(subtitleSprite, x, y, rotation, 1.0F);
		}
		
		textNode.draw(canvas);
		
	}

}
