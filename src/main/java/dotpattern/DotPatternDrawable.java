/*
 * Fills its bounds with a repeating two-colour checker pattern. The constructor copies the cell
 * size and colours from a Config and paints one tile bitmap. That bitmap becomes a repeating
 * shader on the paint that draw uses, and alpha and colour filters are applied to that same paint.
 */
package dotpattern;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class DotPatternDrawable extends Drawable {

    private int tileSize;
    private int backgroundColor;
    private int dotColor;

    /**
     * Holds the tile shader once buildTile runs; draw, setAlpha and setColorFilter all act on this
     * one paint.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private DotPatternDrawable(Config config) {
        this.tileSize = config.tileSize;
        this.backgroundColor = config.backgroundColor;
        this.dotColor = config.dotColor;
        buildTile();
    }

    // Builds a 2x2 checker tile and repeats it across the whole drawable.
    private void buildTile() {
        // The tile is two cells wide and two cells high, so with the default size of 40 the bitmap
        // is 80 by 80 pixels.
        Bitmap bitmap = Bitmap.createBitmap(tileSize * 2, tileSize * 2, Bitmap.Config.ARGB_8888);

        Paint tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tilePaint.setStyle(Paint.Style.FILL);

        Canvas canvas = new Canvas(bitmap);
        Rect r = new Rect(0, 0, tileSize, tileSize);

        tilePaint.setColor(backgroundColor);
        canvas.drawRect(r, tilePaint);  // draw background first
        r.offset(tileSize, tileSize);
        canvas.drawRect(r, tilePaint);

        tilePaint.setColor(dotColor);
        // The rect moves from the bottom-right cell to the bottom-left one, and the next offset
        // takes it to the top-right, so the dot colour fills the opposite diagonal to the
        // background.
        r.offset(-tileSize, 0);
        canvas.drawRect(r, tilePaint);
        r.offset(tileSize, -tileSize);
        canvas.drawRect(r, tilePaint);

        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void draw(Canvas canvas) {
        // The paint has no geometry, so the shader tiles across the canvas's whole clip.
        canvas.drawPaint(paint);
    }

    public static DotPatternDrawable create() {
        Config config = new Config();
        return new DotPatternDrawable(config);
    }

    public static final class Config {
        private int tileSize = 40;
        private int backgroundColor = 0xFFC2C2C2;
        private int dotColor = 0xFFF3F3F3;
    }
}
