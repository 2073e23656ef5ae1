package com.ar.lorlefen.overlay;

import android.graphics.Canvas;
import android.location.Location;

import com.ar.lorlefen.camera.ScreenMetrics;
import com.ar.lorlefen.data.ArSession;
import com.ar.lorlefen.overlay.sprite.CircleSprite;
import com.ar.lorlefen.overlay.sprite.ImageSprite;
import com.ar.lorlefen.overlay.sprite.SpriteNode;
import com.ar.lorlefen.overlay.sprite.TextSprite;

import java.text.DecimalFormat;

/**
 * A post or user placed at a geographic point and drawn where that point appears in the camera
 * view. Subclasses draw it; the AR screen hands a tapped item to its showItemOptions.
 */
public abstract class ArItem {
    protected static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.#");

    protected String id, userHandle, userName, userId, postId, description, timeText, isLike, likedScore;
    protected String imageUrl, userImageUrl, mediaUrl;
    protected final double latitude, longitude, altitude;
    protected int color;
    /** Straight-line distance from the user, metres. */
    protected double distance;
    protected final float[] locationArray = new float[3];
    protected final StringBuilder textBuilder = new StringBuilder();
    protected ImageSprite iconSprite;
    protected TextSprite textSprite;
    protected SpriteNode iconNode, textNode;

    /** Position relative to the user in metres (east, up, north), and where it is on the screen. */
    private final Point position = new Point(), screenPosition = new Point();
    private float initialY;
    private boolean inFront, visible;

    /**
     * A post: its id, author's user name, full name and user id, post id, message, time text,
     * like state and like count, and where it is.
     */
    public ArItem(String id, String userHandle, String userName, String userId, String postId, String description,
                  String timeText, String isLike, String likedScore, double latitude, double longitude, double altitude, int color) {
        this.id = id;
        this.userHandle = userHandle;
        this.userName = userName;
        this.userId = userId;
        this.postId = postId;
        this.description = description;
        this.timeText = timeText;
        this.isLike = isLike;
        this.likedScore = likedScore;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.color = color;
    }

    /** A user: user name, full name, user id, time text, where the user is, and a badge colour. */
    public ArItem(String userHandle, String userName, String userId, String timeText, double latitude, double longitude,
                  double altitude, int color) {
        this(userHandle, userHandle, userName, userId, userHandle, "", timeText, "0", "0", latitude, longitude, altitude, color);
    }

    /** Places the item relative to the user's location. */
    public void updatePosition(Location user) {
        float[] result = new float[2];
        Location.distanceBetween(user.getLatitude(), user.getLongitude(), latitude, longitude, result);
        double bearing = Math.toRadians(result[1]);
        float up = altitude == 0 ? 0 : (float) (altitude - user.getAltitude());
        position.set(new float[]{(float) (result[0] * Math.sin(bearing)), up, (float) (result[0] * Math.cos(bearing))});
        initialY = up;
        distance = Math.sqrt(result[0] * result[0] + up * up);
    }

    /** Works out where the item is on the screen (moved by addX, addY) and whether it shows. */
    public void drawAt(Canvas canvas, float addX, float addY) {
        float[] p = new float[3], r = ArSession.getRotationMatrix();
        position.get(p);
        float[] world = {p[0], p[2], p[1]};
        float[] d = new float[3];
        for (int i = 0; i < 3; i++) d[i] = r[i] * world[0] + r[3 + i] * world[1] + r[6 + i] * world[2];
        inFront = d[2] < 0;
        float focal = (Math.max(canvas.getWidth(), canvas.getHeight()) / 2f) / (float) Math.tan(Math.toRadians(ScreenMetrics.viewAngle / 2f));
        float x = inFront ? canvas.getWidth() / 2f + focal * d[0] / -d[2] + addX : -1;
        float y = inFront ? canvas.getHeight() / 2f - focal * d[1] / -d[2] + addY : -1;
        screenPosition.set(new float[]{x, y, 0});
        visible = inFront && x > -getWidth() && x < canvas.getWidth() + getWidth() && y > -getHeight()
                && y < canvas.getHeight() + getHeight() && distance <= ArSession.getRadius() * 1000;
    }

    /** Draws the item, then takes back any shift that kept it clear of others. */
    public void drawItem(Canvas canvas) {
        draw(canvas);
        float[] p = new float[3];
        position.get(p);
        p[1] = initialY;
        position.set(p);
    }

    public abstract void draw(Canvas canvas);

    /** "@user name (distance)" below the point, then the subtitle. */
    protected void drawName(Canvas canvas) {
        getScreenPosition().get(locationArray);
        textBuilder.setLength(0);
        textBuilder.append("@").append(userHandle).append(" \n (").append(distance < 1000 ? DECIMAL_FORMAT.format(distance) + "m)"
                : DECIMAL_FORMAT.format(distance / 1000) + "km)");
        float textHeight = Math.round(canvas.getHeight() / 15f) + 1;
        if (textSprite == null) textSprite = new TextSprite(textBuilder.toString(), Math.round(textHeight / 2f) + 1, 500);
        else textSprite.setText(textBuilder.toString(), Math.round(textHeight / 2f) + 1, 500);
        textSprite.setOffset(0, textSprite.getHeight() / 2f);
        if (textNode == null) textNode = new SpriteNode(textSprite, locationArray[0], locationArray[1], 0, 1f);
        else textNode.update(textSprite, locationArray[0], locationArray[1], 0, 1f);
        textNode.draw(canvas);
        drawSubtitle(canvas, textNode.getWidth() / 2f, textNode.getHeight());
    }

    /** The full name and time text, below a name of the given height. */
    protected void drawSubtitle(Canvas canvas, float centerX, float height) {
        getScreenPosition().get(locationArray);
        TextSprite sprite = new TextSprite(userName + " " + timeText, Math.round((Math.round(canvas.getHeight() / 18f) + 1) / 2f) + 1, 400);
        sprite.setOffset(0, height + sprite.getHeight() / 2f);
        new SpriteNode(sprite, locationArray[0], locationArray[1], 0, 1f).draw(canvas);
    }

    /** A dot of the item's colour at the right of the point, x from it. */
    protected void drawBadge(Canvas canvas, float x) {
        getScreenPosition().get(locationArray);
        new SpriteNode(new CircleSprite(color, 12, true), locationArray[0] + x, locationArray[1], 0, 1f).draw(canvas);
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isInFront() {
        return inFront;
    }

    public boolean overlapsWith(ArItem other) {
        float[] a = new float[3], b = new float[3];
        getScreenPosition().get(a);
        other.getScreenPosition().get(b);
        return Math.abs(a[0] - b[0]) * 2 < getWidth() + other.getWidth() && Math.abs(a[1] - b[1]) * 2 < getHeight() + other.getHeight();
    }

    /** Whether a tap at (x, y) falls on the drawn item. */
    public boolean contains(float x, float y) {
        float[] a = new float[3];
        getScreenPosition().get(a);
        return visible && Math.abs(x - a[0]) * 2 < getWidth() && y > a[1] - (iconNode == null ? 0 : iconNode.getHeight())
                && y < a[1] + (textNode == null ? 0 : textNode.getHeight());
    }

    public Point position() {
        return position;
    }

    public Point getScreenPosition() {
        return screenPosition;
    }

    public float getWidth() {
        return Math.max(iconNode == null ? 0 : iconNode.getWidth(), textNode == null ? 0 : textNode.getWidth());
    }

    public float getHeight() {
        return (iconNode == null ? 0 : iconNode.getHeight()) + (textNode == null ? 0 : textNode.getHeight());
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userHandle;
    }

    public String getFullName() {
        return userName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImage(String url) {
        userImageUrl = url;
    }

    public void setPostImage(String url) {
        mediaUrl = url;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getTimeAgo() {
        return timeText;
    }

    public String getLoopId() {
        return id;
    }

    public String getPostId() {
        return postId;
    }

    public String getLikedScore() {
        return likedScore;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    /** Three coordinates, read into and written from an array. */
    public static class Point {
        private final float[] values = new float[3];

        public void get(float[] out) {
            System.arraycopy(values, 0, out, 0, 3);
        }

        public void set(float[] in) {
            System.arraycopy(in, 0, values, 0, 3);
        }
    }
}
