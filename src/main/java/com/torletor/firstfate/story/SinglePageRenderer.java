/*
 * Renders one story page at a time into a bitmap that becomes a PageFlip texture, with pages
 * numbered 1 to pageCount. The inherited state field picks the work in updateFrame: state 2 draws
 * the resting page, while 0 (drag) and 1 (flip) fill whichever texture the flip direction needs.
 * Every frame posts message 1 with the state; onFlipMessage then keeps state 1 while the animation
 * runs, or settles to 2 and moves pageIndex forward after a finished forward flip. A backward flip
 * lowers pageIndex as soon as its texture is drawn.
 */
package com.torletor.firstfate.story;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;

import com.eschao.android.widget.pageflip.PageFlip;
import com.eschao.android.widget.pageflip.PageFlipState;

import untils.PrefKeys;

public class SinglePageRenderer extends PageRenderer
{

    public SinglePageRenderer(Context context, PageFlip pageFlip,
            Handler handler, int pageIndex) {
        super(context, pageFlip, handler, pageIndex);
    }

    @Override
    public boolean canFlipForward() {
        // With pageCount 5, pages 1 to 4 can flip forward and page 5 cannot.
        return pageIndex < pageCount;
    }

    @Override
    public boolean canFlipBackward() {
        // This is true only after the first page, and it calls setSecondTextureWithFirst() on
        // getFirstPage() before returning.
        if(pageIndex > 1) {
            pageFlip.getFirstPage().setSecondTextureWithFirst();
            return true;
        }
        return false;
    }

    @Override
    public void updateFrame(){
            // Frees textures PageFlip no longer uses before any new one is set in this frame.
            pageFlip.deleteUnusedTextures();
            com.eschao.android.widget.pageflip.Page page = pageFlip.getFirstPage();
            switch(state){
                case 0:
                        case 1:

                            // Forward flips draw the next page, pageIndex+1, into the second
                            // texture, without changing pageIndex until the flip ends.
                            if(pageFlip.getFlipState() == PageFlipState.FORWARD_FLIP){
                                if(!page.isSecondTextureSet()){
                                    drawPage(pageIndex+1);
                                    page.setSecondTexture(frontBitmap);
                                }
                            }
                            else{
                                if(!page.isFirstTextureSet()){
                                    // The pre-decrement changes pageIndex now: from page 3 it
                                    // becomes 2, and page 2 is drawn as the first texture.
                                    drawPage(--pageIndex);
                                    page.setFirstTexture(frontBitmap);
                                }
                            }

                            // Drawn even when both textures were already set, since the fold moves
                            // on every frame.
                            pageFlip.drawFlipFrame();
                            break;

                case 2:
                    // A texture is drawn only when missing, so a resting page is rendered once,
                    // not on every frame.
                    if(!page.isFirstTextureSet()){
                        drawPage(pageIndex);
                        page.setFirstTexture(frontBitmap);
                    }

                    pageFlip.drawPageFrame();
                    break;
            }

            // Sent every frame, and the state travels as arg1, which onFlipMessage receives as
            // msgId; a state other than 1 makes it return false, so no further frame is requested.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = state;
            handler.sendMessage(msg);
    }

    @Override
    public boolean onFlipMessage(int msgId){
        if(msgId == 1){
            // While PageFlip is still animating the state stays 1 and returning true asks for
            // another frame.
            if(pageFlip.animating() == true){
                this.state = 1;
                return true;
            }
            else{
                PageFlipState direction = pageFlip.getFlipState();

                // Only a forward flip that started from state 1 advances the page: the flipped-in
                // texture becomes the first texture and pageIndex goes, for example, from 3 to 4.
                if(direction == PageFlipState.END_WITH_FORWARD && this.state == 1){
                    pageFlip.getFirstPage().setFirstTextureWithSecond();
                    ++this.pageIndex;
                }

                // Any other ending, including a backward flip whose pageIndex already dropped,
                // just returns to the resting state.
                this.state = 2;
                return true;
            }
        }

        return false;
    }

    @Override
    public void onSizeChanged(int width, int height) {

        // The old bitmaps are recycled before a new one is created at the size of getFirstPage().
        // The canvas is then pointed at it, so drawPage renders into the new frontBitmap.
        if(backBitmap != null)
            backBitmap.recycle();
        if(frontBitmap != null)
            frontBitmap.recycle();

        com.eschao.android.widget.pageflip.Page page = pageFlip.getFirstPage();
        // frontBitmap is sized to the first page, not the whole surface, so drawPage's canvas
        // matches one page.
        frontBitmap = Bitmap.createBitmap((int) page.width(),
                (int) page.height(),
                Bitmap.Config.ARGB_8888);

        canvas.setBitmap(frontBitmap);
        // The cache receives the full surface size, not the page size used for frontBitmap.
        StoryImageCache.getInstance(context).setCurrentIndex(width, height, 1);
    }

    /**
     * Draw the story image of a page with its page number and captions
     *
     * @param index page index
     */
    private void drawPage(int index){
        // These are frontBitmap's dimensions, because onSizeChanged points the canvas at it.
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Black fill clears the previous page and is what shows in any letterbox margin left by
        // the image.
        canvas.drawColor(Color.rgb(0, 0, 0));

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        Bitmap bitmap = StoryImageCache.getInstance(context).getBitmap(index);

        // the image may still be loading, wait for it a few times
        int attempts = 0;
        // At most three one-second waits: attempts reaches 3 on the third wait, the fourth lookup
        // follows, then the loop stops. After an interrupt the flag is restored, so later sleeps
        // throw at once and the loop ends quickly.
        while (bitmap == null) {
            try {
                waitForBitmap();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            attempts++;
            bitmap = StoryImageCache.getInstance(context).getBitmap(index);
            if (attempts > 2) break;
        }
        // With no image, the page stays plain black and no number or caption is drawn.
        if (bitmap == null) return;

        Matrix matrix = new Matrix();
        float scaleX = width;
        float scaleY = height;
        // CENTER keeps the aspect ratio and centres the result: a 1000x500 image on an 800x1200
        // page scales by 0.8 to 800x400, placed 400 pixels from the top.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, scaleX, scaleY), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bitmap, matrix, paint);

        // recycle the bitmap after we have drawn it to the canvas
        if (bitmap != null) {
            bitmap.recycle();
        }

        // draw page number
        int fontSize = dpToPx(80);

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setShadowLayer(5f, 8, 8, Color.BLACK);
        paint.setTextSize(fontSize);

        String mText = String.valueOf(index) + "/" + String.valueOf(pageCount);
        float fontWidth = paint.measureText(mText);
        // Baseline sits one text height plus 20 pixels above the bottom: height 1200 with
        // 160-pixel text gives 1020.
        float fontY = height - paint.getTextSize() - 20;
        canvas.drawText(mText, (width - fontWidth) / 2, fontY, paint);

        // The first page gets a title under the page number; the name line sits near the top of
        // the page.
        if (index <= 1) {
            paint.setTextSize(dpToPx(16));
            String title = "The Beginning";
            float titleWidth = paint.measureText(title);
            float titleHeight = paint.getTextSize();
            canvas.drawText(title, (width - titleWidth) / 2, fontY + titleHeight + 8, paint);

            if (!PrefKeys.username.equals("")) {
                String userName = PrefKeys.fullName + " by @" + PrefKeys.username;
                float nameWidth = paint.measureText(userName);
                if (nameWidth + 20 > width) {
                    paint.setTextSize(dpToPx(12));
                    nameWidth = paint.measureText(userName);
                }
                if (nameWidth < width) {
                    float nameHeight = paint.getTextSize();
                    // The baseline is twice the text height plus 120 pixels, for example 184 with
                    // 32-pixel text.
                    canvas.drawText(userName, (width - nameWidth) / 2, nameHeight + 20 + nameHeight + 100, paint);
                }
            }
        } else if (index >= pageCount) {
            paint.setTextSize(dpToPx(16));
            String title = "That's it for now!";
            float titleWidth = paint.measureText(title);
            float titleHeight = paint.getTextSize();
            canvas.drawText(title, (width - titleWidth) / 2, fontY + titleHeight + 5, paint);
        }

        // This footer goes on every page whenever a username is set: 10dp italic, right-aligned
        // with a 20-pixel margin, and dropped if it is wider than the page.
        if (!PrefKeys.username.equals("")) {
            String userName = "Follow me on FirstFate @"  + PrefKeys.username;
            paint.setTextSize(dpToPx(10));
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
            float nameWidth = paint.measureText(userName);
            fontY = height - paint.getTextSize() - 5;
            if (nameWidth < width) {
                canvas.drawText(userName, width - nameWidth - 20, fontY, paint);
            }
        }
    }

    /**
     * Sleeps the calling thread for one second; the InterruptedException goes to drawPage, which
     * restores the interrupt flag.
     */
    private void waitForBitmap() throws InterruptedException {
        Thread.sleep(1000);
    }
}
