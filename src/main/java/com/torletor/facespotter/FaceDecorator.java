/*
 * Draws a costume of drawables over one tracked face on a GraphicOverlay: a full-screen complexion
 * bitmap, the eyes, a nose or mask, an optional ear and beard, a background bitmap, then a hat,
 * eye accessories, mouth and a piece below the mouth. applyFaceData stores landmark points from a
 * FaceData in volatile fields and calls invalidateOverlay. draw copies each field to a local and
 * returns early while any landmark is null. It then maps the points to view coordinates and hands
 * them to helpers that each derive a box from landmark distances and draw one drawable. One
 * constructor takes the parts from FaceChooseActivity.maskItems by index and the other from the
 * "FirstFateF" preferences; GIF Movies from assets and the overlay's effectReset flag drive the
 * timed and one-shot effects.
 */
package com.torletor.facespotter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.torletor.facespotter.ui.camera.GraphicOverlay;
import com.torletor.firstfate.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Each instance is tied to one overlay and one choice of parts. The drawing helpers take all
 * positions as parameters and read only the part ids, the drawables, mirrored and headTilt from
 * the fields.
 */
class FaceDecorator extends GraphicOverlay.Graphic {


    /**
     * Face box origin from FaceData. draw passes it only through scaleX/scaleY, while the other
     * landmarks also go through translateX/translateY.
     */
    private volatile PointF facePosition;
    private volatile PointF mouthRightCorner;
    /**
     * Holds the face height from FaceData. faceBoxWidth holds the face width. draw passes this one
     * through scaleX and uses the result as faceWidth.
     */
    private volatile float faceBoxHeight;
    /**
     * Passed through scaleY in draw and used there as faceHeight.
     */
    private volatile float faceBoxWidth;
    /**
     * Euler Z angle from FaceData. Both eye-accessory helpers draw nothing when its absolute value
     * is 40 or more.
     */
    private volatile float headTilt;
    private volatile PointF leftEye;

    /**
     * When false, drawRightEye switches to the closed-eye drawable at the larger eyeSize box.
     */
    private volatile boolean rightEyeOpen;
    private volatile boolean leftEyeOpen;
    private volatile PointF rightEye;

    private volatile PointF noseBridge;
    private volatile PointF mouthLeft;
    private volatile PointF mouthBottom;
    GraphicOverlay overlay2;

    /**
     * Set from the FaceData smile flag. When showEffect is not 1, a true value makes draw pick a
     * random effect pair.
     */
    private volatile boolean animated;
    private int faceIndex;
    /**
     * Swaps which landmark feeds each eye helper, which eye anchors the mask, ear, beard and head
     * piece, and the edge order of the mouth box.
     */
    private boolean mirrored;

    //Drawable
    private Drawable chinDrawable;
    private Drawable rightEyeAccDrawable;
    private Drawable leftEyeAccDrawable;
    private Drawable rightEyeDrawable;
    private Drawable noseDrawable;
    private Drawable leftEyeDrawable;
    private Drawable hatDrawable;
    private Drawable headDrawable;
    private Drawable closeRightDrawable;
    private Drawable closeLeftDrawable;
    private Drawable maskDrawable;
    /**
     * Compared in draw and drawMask, and flipped between mask1 and mask2 on each frame while it
     * holds either of them.
     */
    private int maskRes;
    private Drawable mouthDrawable;
    private Drawable rightEarDrawable;

    private Context context;
    int prefsMode = Context.MODE_PRIVATE;
    /**
     * Set only by the preferences constructor.
     */
    SharedPreferences prefs;
    /**
     * One-shot guard for overlay2.showPreviewEffect. draw clears it whenever the overlay raises
     * effectReset.
     */
    private boolean effectShown = false;

    private int backgroundRes = R.drawable.trans;
    /**
     * When 0, draw widens the open-eye box from the small radius to eyeSize.
     */
    private int isIris= 0;
    /**
     * 0 draws the nose drawable. Any other value draws the mask instead, and can start the sci-fi
     * Movie.
     */
    private int noseMode = 0;
    private int chinEffectEnabled= 0;
    private int rightEyeEffectEnabled =0;
    private int showEffect= 0;

    /**
     * When 1, draw plays flowMovie at the face position. Only the index constructor sets it.
     */
    int showFlow = 0;
    private int hatRes = R.drawable.trans;
    private int leftEyeRes = R.drawable.trans;
    private int mouthRes = R.drawable.trans;
    int noseRes = R.drawable.trans;

    private int effectRes = R.drawable.trans;
    private int effectRes2 = R.drawable.trans;

    /**
     * One follower per eye, because each keeps its own state from frame to frame.
     */
    private PointFollower leftSmoother = new PointFollower();
    private PointFollower rightSmoother = new PointFollower();
    /**
     * Left/right pairs of eye ids. Both eye helpers test leftEyeRes against every entry, so either
     * id of a pair selects the half-height box.
     */
    int[] eyeResIds = {
            R.drawable.lefteye4, R.drawable.righteye4,
            R.drawable.lefteye6, R.drawable.righteye6,
            R.drawable.lefteye7, R.drawable.righteye7,
            R.drawable.lefteye8, R.drawable.righteye8,
            R.drawable.lefteye10, R.drawable.righteye10,
            R.drawable.lefteye11, R.drawable.righteye11
    };

    /**
     * Decoded only by the index constructor, so they stay null for objects built from preferences.
     */
    Movie flowMovie;
    Movie sciFiMovie;

    /**
     * 0 means the animation has not started. The mask branch and the lefteye23 branch both use
     * sciFiStartTime, so they play on one clock.
     */
    long flowStartTime;
    long sciFiStartTime;


    /**
     * index must be valid in FaceChooseActivity.maskItems. Both the drawables and the raw resource ids
     * are kept, because draw picks special cases by comparing ids.
     */
    FaceDecorator(GraphicOverlay overlay, Context context, boolean mirrored, int index) {
        // The item at index supplies every part. Parts whose ids draw compares later are also kept
        // as raw ids.
        super(overlay);
        Color.rgb(176, 224, 230);
        Color.rgb(139, 69, 19);
        overlay2 = overlay;

        this.context = context;

        // try-with-resources closes both asset streams. An IOException is printed and leaves both
        // Movies null.
        try (InputStream flowStream = context.getResources().getAssets().open("flow.gif");
             InputStream sciFiStream = this.context.getResources().getAssets().open("scifi.gif")) {
            flowMovie = Movie.decodeStream(flowStream);
            sciFiMovie = Movie.decodeStream(sciFiStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.mirrored = mirrored;
        this.faceIndex = index;

        // Every get(index) reads the same item, so the drawable and its id always come from one
        // choice.
        noseDrawable = ContextCompat.getDrawable(this.context, FaceChooseActivity.maskItems.get(index).getNoseRes());
                noseRes = FaceChooseActivity.maskItems.get(index).getNoseRes();
        ContextCompat.getDrawable(this.context, R.drawable.eye1);
        ContextCompat.getDrawable(this.context, R.drawable.ff_background1);

         hatDrawable = ContextCompat.getDrawable(this.context, FaceChooseActivity.maskItems.get(index).getHatRes());
                hatRes = FaceChooseActivity.maskItems.get(index).getHatRes();
                rightEyeDrawable = ContextCompat.getDrawable(this.context, FaceChooseActivity.maskItems.get(index).getRightEyeRes());
                leftEyeDrawable = ContextCompat.getDrawable(this.context, FaceChooseActivity.maskItems.get(index).getLeftEyeRes());
                leftEyeRes = FaceChooseActivity.maskItems.get(index).getLeftEyeRes();
                // Closed-eye images are fixed and do not depend on the chosen item.
                closeRightDrawable = ContextCompat.getDrawable(this.context, R.drawable.closeright1);
                closeLeftDrawable = ContextCompat.getDrawable(this.context, R.drawable.closeleft1);
            maskDrawable = ContextCompat.getDrawable(this.context, FaceChooseActivity.maskItems.get(index).getMaskRes());
                maskRes = FaceChooseActivity.maskItems.get(index).getMaskRes();
                mouthDrawable = ContextCompat.getDrawable(this.context, FaceChooseActivity.maskItems.get(index).getMouthRes());
                mouthRes = FaceChooseActivity.maskItems.get(index).getMouthRes();
            rightEyeAccDrawable = ContextCompat.getDrawable(this.context, FaceChooseActivity.maskItems.get(index).getRightEyeAccRes());
              leftEyeAccDrawable = ContextCompat.getDrawable(this.context, FaceChooseActivity.maskItems.get(index).getLeftEyeAccRes());
             chinDrawable = ContextCompat.getDrawable(this.context, FaceChooseActivity.maskItems.get(index).getChinRes());
             rightEarDrawable = ContextCompat.getDrawable(this.context, FaceChooseActivity.maskItems.get(index).getRightEarRes());
              headDrawable =  ContextCompat.getDrawable(this.context, FaceChooseActivity.maskItems.get(index).getHeadRes());
            backgroundRes = FaceChooseActivity.maskItems.get(index).getBackgroundRes();
            noseMode = FaceChooseActivity.maskItems.get(index).getNoseMode();
           isIris= FaceChooseActivity.maskItems.get(index).getIrisMode();
           chinEffectEnabled= FaceChooseActivity.maskItems.get(index).getChinEffectEnabled();
           rightEyeEffectEnabled = FaceChooseActivity.maskItems.get(index).getRightEyeEffectEnabled();
           showEffect = FaceChooseActivity.maskItems.get(index).getShowEffect();
               showFlow= FaceChooseActivity.maskItems.get(index).getShowFlow();
        effectRes = FaceChooseActivity.maskItems.get(index).getEffectRes();
        effectRes2 = FaceChooseActivity.maskItems.get(index).getEffectRes2();

    }
    /**
     * Builds the costume from saved preferences. The mask, chin, right-ear effect and head stay
     * transparent, noseMode is 0 so draw always uses drawNose, and the Movies are never loaded.
     */
    FaceDecorator(GraphicOverlay overlay, Context context, boolean mirrored, int index,String tag) {
        super(overlay);
        Color.rgb(176, 224, 230);
        Color.rgb(139, 69, 19);
        overlay2 = overlay;

        this.context = context;
        this.mirrored = mirrored;
        this.faceIndex = index;

        // Every stored value is a drawable id, defaulting to R.drawable.trans.
        prefs = context.getSharedPreferences("FirstFateF",prefsMode);
        noseDrawable = ContextCompat.getDrawable(this.context, prefs.getInt("nose", R.drawable.trans));
        noseRes = prefs.getInt("nose", R.drawable.trans);
        ContextCompat.getDrawable(this.context, R.drawable.eye1);

        ContextCompat.getDrawable(this.context, R.drawable.ff_background1);

        hatDrawable = ContextCompat.getDrawable(this.context, prefs.getInt("hat", R.drawable.trans));
        rightEyeDrawable = ContextCompat.getDrawable(this.context, prefs.getInt("right_eye", R.drawable.trans));
        leftEyeDrawable = ContextCompat.getDrawable(this.context, prefs.getInt("left_eye", R.drawable.trans));
        closeRightDrawable = ContextCompat.getDrawable(this.context, R.drawable.closeright1);
        closeLeftDrawable = ContextCompat.getDrawable(this.context, R.drawable.closeleft1);
        maskDrawable = ContextCompat.getDrawable(this.context, R.drawable.trans);
        mouthDrawable = ContextCompat.getDrawable(this.context, prefs.getInt("mouth", R.drawable.trans));
       mouthRes = prefs.getInt("mouth", R.drawable.trans);
        // The "right_ear" and "left_ear" keys supply the drawables that the eye-accessory helpers
        // draw.
        rightEyeAccDrawable = ContextCompat.getDrawable(this.context, prefs.getInt("right_ear", R.drawable.trans));
        leftEyeAccDrawable = ContextCompat.getDrawable(this.context, prefs.getInt("left_ear", R.drawable.trans));
        chinDrawable = ContextCompat.getDrawable(this.context, R.drawable.trans);
        rightEarDrawable = ContextCompat.getDrawable(this.context, R.drawable.trans);
        backgroundRes = prefs.getInt("background_img", R.drawable.trans);
        headDrawable =  ContextCompat.getDrawable(this.context,R.drawable.trans);
        noseMode = 0;
        // Reads the same keys twice, so each saved id matches its drawable.
        isIris= prefs.getInt("isiris",0);
        hatRes = prefs.getInt("hat",R.drawable.trans);
        chinEffectEnabled = 0;
        rightEyeEffectEnabled = 0;
        leftEyeRes=prefs.getInt("left_eye",R.drawable.trans);
        showEffect = 0;
    }

    @Override
    public void draw(Canvas canvas) {
        // The complexion bitmap is drawn before the null check, so it shows even when no face has
        // been seen. It is 1.5 screen widths wide and one screen height tall.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        double width = metrics.widthPixels;
        Resources resources = context.getResources();
        Bitmap bitmap;
        Rect destRect;
        Paint paint;

        bitmap = BitmapFactory.decodeResource(resources, R.drawable.complexion);
        destRect = new Rect(0, 0,  (int)(width *1.5), metrics.heightPixels);
        paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, null, destRect, paint);

        // Each volatile field is read once, so a concurrent applyFaceData cannot turn a checked
        // reference null partway through the frame.
        PointF currentFacePosition = facePosition;
        PointF currentLeftEye = leftEye;
        PointF currentRightEye = rightEye;
        PointF currentNoseBridge = noseBridge;
        PointF currentMouthLeft = mouthLeft;
        PointF currentMouthRightCorner = mouthRightCorner;
        PointF currentMouthBottom = mouthBottom;
        if (currentFacePosition == null ||
                currentLeftEye == null ||
                currentRightEye == null ||
                currentNoseBridge == null||
                 currentMouthLeft == null||
                 currentMouthRightCorner == null ||
                 currentMouthBottom == null ) {
            return;
        }

        long now = SystemClock.uptimeMillis();
        // The face box is only scaled, while landmarks are also translated. The helpers mix both
        // kinds of values when they clamp boxes.
        PointF facePosition = new PointF(scaleX(currentFacePosition.x), scaleY(currentFacePosition.y));
        float faceWidth = scaleX(faceBoxHeight);
        float faceHeight = scaleY(faceBoxWidth);

        PointF leftEye = new PointF(translateX(currentLeftEye.x), translateY(currentLeftEye.y));
        PointF rightEye = new PointF(translateX(currentRightEye.x), translateY(currentRightEye.y));
        PointF noseBridge = new PointF(translateX(currentNoseBridge.x), translateY(currentNoseBridge.y));
        PointF mouthLeft = new PointF(translateX(currentMouthLeft.x), translateY(currentMouthLeft.y));
        PointF mouthBottom = new PointF(translateX(currentMouthBottom.x), translateY(currentMouthBottom.y));
        PointF mouthRightCorner = new PointF(translateX(currentMouthRightCorner.x), translateY(currentMouthRightCorner.y));

        // Distance between the eyes in view pixels. For example, eyes at (100,200) and (200,200)
        // give 100, so eyeSize is 51 and eyeRadius is 10.625.
        float rawEyeDistance = (float) Math.sqrt(
                (rightEye.x - leftEye.x) * (rightEye.x - leftEye.x) +
                        (rightEye.y - leftEye.y) * (rightEye.y - leftEye.y)
        );

    // Calculate the dynamic size of the eyes on the screen.
        float eyeSize = rawEyeDistance * 0.51f;

        float eyeRadius = rawEyeDistance * (0.5f * 0.2125f);

        // The followers receive the small radius before the isIris check below can replace it.
        PointF smoothedLeftEye = leftSmoother.update(leftEye, eyeSize, eyeRadius);
        PointF smoothedRightEye = rightSmoother.update(rightEye, eyeSize, eyeRadius);

        // With isIris 0, an open eye is drawn in the same eyeSize box as a closed one, for example
        // 51 px instead of about 10.6 px.
        if (isIris == 0) {
            eyeRadius = eyeSize;
        }
        // The flow GIF is drawn before the eyes, so the eyes cover it. If it started at 10000 ms
        // and now is 12500 ms with a 1000 ms duration, relTime is 500.
        if (showFlow == 1) {
            //if motion has just started, remember the current time
            if (flowStartTime == 0)
                flowStartTime = now;
            // subtract the start time from current time and modulus with duration
            int relTime = (int) ((now - flowStartTime) % flowMovie.duration());
            // set the current frame or position
            flowMovie.setTime(relTime);
            // draw the frame on the canvas at x,y position
            flowMovie.draw(canvas, facePosition.x,facePosition.y+20);
        }

        // When mirrored, each eye helper gets the landmark from the opposite side.
        if (mirrored) {
            drawLeftEye(canvas, rightEye, eyeSize, smoothedRightEye, eyeRadius, rightEyeOpen, animated);
            drawRightEye(canvas, leftEye, eyeSize, smoothedLeftEye, eyeRadius, leftEyeOpen, animated);
        } else {
            drawRightEye(canvas, rightEye, eyeSize, smoothedRightEye, eyeRadius, rightEyeOpen, animated);
            drawLeftEye(canvas, leftEye, eyeSize, smoothedLeftEye, eyeRadius, leftEyeOpen, animated);
        }
        // drawNose spans ±1.2 × its size argument. With eyeSize 51 and ratio 0.75 that is ±45.9
        // px, and nose3 to nose5 at 0.90 give ±55.08 px.
        float noseRatio = 0.75f;
        if(noseRes ==R.drawable.nose3 || noseRes==R.drawable.nose4 || noseRes== R.drawable.nose5){
            noseRatio= 0.90f;
        }
        if (noseMode == 0) {
            drawNose(canvas, noseBridge, leftEye, rightEye, eyeSize*noseRatio);
        } else {

            // nextInt(50)+1 yields 1 to 50. Values above 15 (35 of 50) choose mask2 and the rest
            // mask1, so about 70% of frames show mask2.
            if (maskRes==R.drawable.mask1 || maskRes== R.drawable.mask2){
                Random r = new Random();
                int low = 1;
                int high = 50;
                int randomNumber = r.nextInt(high) + low;

                if (randomNumber > 15 ){
                    maskRes= R.drawable.mask2;
                }else {
                    maskRes= R.drawable.mask1;
                }
                //if motion has just started, remember the current time
                 if (sciFiStartTime == 0)
                    sciFiStartTime = now;
                // subtract the start time from current time and modulus with duration
                int relTime = (int) ((now - sciFiStartTime) % sciFiMovie.duration());
                 sciFiMovie.setTime(relTime);
                sciFiMovie.draw(canvas, 10,10);
            }
            // Reloaded on every frame because maskRes may have just changed.
            maskDrawable= ContextCompat.getDrawable(this.context, maskRes);
            drawMask(canvas, noseBridge, facePosition, mirrored ? leftEye : rightEye, faceWidth, faceHeight, mouthBottom);
        }
        // The null check keeps objects built from preferences from touching the Movie, since that
        // constructor never loads it.
        if ((leftEyeRes ==R.drawable.lefteye23 ||leftEyeRes ==R.drawable.righteye23) && sciFiMovie != null){
            if (sciFiStartTime == 0)
                sciFiStartTime = now;
            // subtract the start time from current time and modulus with duration
            int relTime = (int) ((now - sciFiStartTime) % sciFiMovie.duration());
            sciFiMovie.setTime(relTime);
            // draw the frame on the canvas at x,y position
            sciFiMovie.draw(canvas, 10,10);
        }
        if ( rightEyeEffectEnabled == 1){
            drawRightEar(canvas, noseBridge, facePosition, mirrored ? leftEye : rightEye, faceWidth, faceHeight, mouthBottom);
        }
        if (chinEffectEnabled==1) {
            drawBeard(canvas, facePosition, faceWidth, noseBridge, mirrored ? leftEye : rightEye);
        }

        // This second bitmap is drawn over the eyes, nose or mask, ear and beard drawn so far, but
        // under the hat, accessories, mouth and head piece that follow.
        width = metrics.widthPixels;
        resources = context.getResources();

        bitmap = BitmapFactory.decodeResource(resources, backgroundRes);
        destRect = new Rect(0, 0,  (int)(width *1.5), metrics.heightPixels);
        paint = new Paint();
        paint.setFilterBitmap(true);

        // ff_background18 swaps to ff_background19 on values above 25, about half the frames. It
        // is also drawn 1.1 instead of 1.5 screen widths wide.
        if (backgroundRes== R.drawable.ff_background18)
        {
            Random r = new Random();
            int low = 1;
            int high = 50;
            int randomNumber = r.nextInt(high) + low;
            if (randomNumber> 25 ){
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.ff_background19);
            }
            destRect = new Rect(0, 0,  (int)(width *1.1), metrics.heightPixels);
        }

        canvas.drawBitmap(bitmap, null, destRect, paint);

        // Handshake with the overlay: the overlay raises effectReset, this frame clears it and
        // effectShown, and the preview effect may fire once more.
        if (overlay2.effectReset){
            effectShown =false;
            overlay2.effectReset=false;
        }
        // An item with showEffect 1 sends its own effect pair once until the next reset.
        if (showEffect ==1){
            if (effectShown == false) {
                overlay2.showPreviewEffect(effectRes, effectRes2);
                effectShown = true;
             }
            }
        else {
            // While smiling, a new pair is drawn at random on every frame, but it reaches the
            // overlay only while effectShown is false. Cases 0 and 1 both give flakes, so flakes
            // have 2 of 6 chances.
            if (animated) {
                Random random=new Random();
                switch (random.nextInt(6)){

                    case 0 :
                        effectRes= R.drawable.flake1;
                        effectRes2= R.drawable.flake2;
                        break;
                    case 1:
                        effectRes= R.drawable.flake1;
                        effectRes2= R.drawable.flake2;
                        break;
                    case 2:
                        effectRes= R.drawable.autumn1;
                        effectRes2= R.drawable.autumn2;
                        break;
                    case 3:
                        effectRes= R.drawable.leaf;
                        effectRes2= R.drawable.leaf2;
                        break;
                    case 4:
                        effectRes= R.drawable.rose1;
                        effectRes2= R.drawable.rose2;
                        break;
                    case 5:
                        effectRes= R.drawable.confetti1;
                        effectRes2= R.drawable.confetti2;
                        break;
                    default:
                        effectRes= R.drawable.bubble1;
                        effectRes2= R.drawable.bubble2;


                }
                if (effectShown == false) {
                    overlay2.showPreviewEffect(effectRes, effectRes2);

                }
                effectShown = true;

            }
        }

        // The hat always gets the unmirrored left eye, unlike the mask, ear, beard and head piece.
        drawHat(canvas, facePosition, faceWidth, faceHeight, noseBridge,leftEye);

        // For example, eyeSize 51 gives 76, so each accessory box is 76 px across its main span.
        int eyeAccessorySize = (int) (eyeSize *1.5);
        drawLeftEyeAccessory(canvas, facePosition, faceWidth,
                leftEye,
                rightEye,
                eyeAccessorySize);
        drawRightEyeAccessory(canvas, facePosition, faceWidth,
                leftEye,
                rightEye,
                eyeAccessorySize);
        // mouthRightCorner is passed as the mouth's right point and mouthBottom as its bottom,
        // matching how applyFaceData filled them.
        drawMouth(canvas, mouthLeft, mouthRightCorner, mouthBottom, noseBridge);

        drawHeadTop(canvas, facePosition, faceWidth, faceHeight, mouthBottom, mirrored ? leftEye : rightEye);
    }

    /**
     * Any landmark getter that returns null makes the next draw skip every face part for that
     * frame.
     */
    void applyFaceData(FaceData faceData) {
        facePosition= faceData.getFacePosition();

        faceBoxWidth = faceData.getFaceWidth();
        faceBoxHeight= faceData.getFaceHeight();
        faceData.getEulerY();
        headTilt = faceData.getEulerZ();

        leftEye = faceData.getLeftEye();
        leftEyeOpen = faceData.isLeftEyeOpen();
        rightEye = faceData.getRightEye();
        rightEyeOpen = faceData.isRightEyeOpen();
        noseBridge = faceData.getNoseBase();
        mouthLeft = faceData.getMouthBottom();
        mouthBottom= faceData.getBottomMouth();
        // mouthRightCorner is taken from FaceData.getRightEarTip, which the trackers fill with the
        // right mouth corner. The smile flag drives the random effect in draw.
        mouthRightCorner = faceData.getRightEarTip();
        animated = faceData.isSmiling();

        // Requests a redraw, so draw runs with the values just stored.
        invalidateOverlay();
    }

    private void drawLeftEye(Canvas canvas, PointF mEyePosition, float mEyeSize,
                             PointF mPupilPosition, float mPupilSize, boolean mIsOpen, boolean mIsSmiling) {
        // The open-eye box is a square of side mPupilSize centred on the eye. mPupilPosition does
        // not enter the bounds.
        int left = (int)(mEyePosition.x - mPupilSize / 2);
        int top = (int)(mEyePosition.y - mPupilSize / 2);
        int right = (int)(mEyePosition.x + mPupilSize / 2);
        int bottom = (int)(mEyePosition.y + mPupilSize / 2);
        // these eye styles are drawn at half height

        for (int resId : eyeResIds) {
           if (resId == leftEyeRes) {
               top = (int)(mEyePosition.y - mPupilSize /4);
               bottom = (int)(mEyePosition.y + mPupilSize /4);
               break;
           }
       }
        // The 0.98 factor scales the absolute top coordinate, so the box grows upward by 2% of its
        // distance from the canvas top.
        if (leftEyeRes ==R.drawable.lefteye23 ||leftEyeRes ==R.drawable.righteye23){
            top = (int) (top * .98);
        }

        Drawable eye;
        if (mIsOpen) {
            leftEyeDrawable.setBounds(left, top, right, bottom);
            eye = leftEyeDrawable;
        }
        else {
            // A closed eye always uses the eyeSize square. For example, an eye at (150,200) with
            // size 51 gives 124,174 to 175,225.
            left = (int)(mEyePosition.x - mEyeSize / 2);
            top = (int)(mEyePosition.y - mEyeSize / 2);
            right = (int)(mEyePosition.x + mEyeSize / 2);
            bottom = (int)(mEyePosition.y + mEyeSize / 2);

            closeLeftDrawable.setBounds(left, top, right, bottom);
            eye = closeLeftDrawable;
        }

        eye.draw(canvas);
    }

    /**
     * Same geometry as drawLeftEye with the right-eye drawables. The style tests also read
     * leftEyeRes, so both eyes always share one box shape.
     */
    private void drawRightEye(Canvas canvas, PointF mEyePosition, float mEyeSize,
                              PointF mPupilPosition, float mPupilSize, boolean mIsOpen, boolean mIsSmiling) {

        int left = (int)(mEyePosition.x - mPupilSize / 2);
        int top = (int)(mEyePosition.y - mPupilSize / 2);
        int right = (int)(mEyePosition.x + mPupilSize / 2);
        int bottom = (int)(mEyePosition.y + mPupilSize / 2);
        // these eye styles are drawn at half height

        for (int resId : eyeResIds) {
            if (resId == leftEyeRes) {
                top = (int)(mEyePosition.y - mPupilSize /4);
                bottom = (int)(mEyePosition.y + mPupilSize /4);
                break;
            }
        }
        if (leftEyeRes ==R.drawable.lefteye23 ||leftEyeRes ==R.drawable.righteye23){
            top = (int) (top * .98);
        }

        Drawable eye;
        if (mIsOpen) {
            rightEyeDrawable.setBounds(left, top, right, bottom);
            eye = rightEyeDrawable;
        }
        else {
            left = (int)(mEyePosition.x - mEyeSize / 2);
            top = (int)(mEyePosition.y - mEyeSize / 2);
            right = (int)(mEyePosition.x + mEyeSize / 2);
            bottom = (int)(mEyePosition.y + mEyeSize / 2);

            closeRightDrawable.setBounds(left, top, right, bottom);
            eye = closeRightDrawable;
        }

        eye.draw(canvas);
    }

    /**
     * noseBridge is the nose bridge point, and facePosition is the scaled face position that
     * serves as the box origin.
     */
    private void drawRightEar(Canvas canvas, PointF noseBridge, PointF facePosition,
                              PointF eye, float faceWidth,  float faceHeight,PointF mouthBottom) {
        // The left edge goes 1.2 bridge-to-eye distances beyond the eye but never left of the face
        // box. The right edge stops at the face box's right side.
        int left = (int) Math.max( facePosition.x, (double) eye.x - 1.20* (noseBridge.x - eye.x) );
        int right = (int) Math.min(facePosition.x + faceWidth ,  (double)noseBridge.x + 2.207 * (noseBridge.x - eye.x)) ;
        // The top sits halfway between the eye and the nose bridge vertically.
        int top = (int) (noseBridge.y - (noseBridge.y - eye.y) / 2);
        // The bottom reaches 1.1 bridge-to-mouth heights below the mouth, clamped to the face box
        // bottom.
        int bottom = (int) Math.min(facePosition.y+ faceHeight,
                (double)mouthBottom.y +
                        1.1* (mouthBottom.y - noseBridge.y) );

        rightEarDrawable.setBounds(left, top, right, bottom);
        rightEarDrawable.draw(canvas);
    }

    private void drawBeard(Canvas canvas, PointF facePosition, float width, PointF noseBridge, PointF eyePosition) {
        // The left edge lies two bridge-to-eye widths beyond the eye, clamped at the face box
        // origin.
        int left = (int) Math.max(facePosition.x,
                eyePosition.x - (noseBridge.x - eyePosition.x) * 2);
        int right = (int) Math.min(facePosition.x + width,
                facePosition.x + (noseBridge.x - facePosition.x) * 2);
        // The top is one eye-to-bridge height above the eye. The bottom at 95% of the bridge y
        // scales with absolute position, for example 260 becomes 247.
        int top = (int) (eyePosition.y - (noseBridge.y - eyePosition.y));
        int bottom = (int) (noseBridge.y * 0.95);

        chinDrawable.setBounds(left, top, right, bottom);
        chinDrawable.draw(canvas);
    }
    private void drawMask(Canvas canvas, PointF noseBridge, PointF facePosition, PointF eye,
                          float faceWidth , float faceHeight,PointF mouthBottom) {

        // The default box runs from 1.2 bridge-to-eye widths beyond the eye to whichever is
        // further right, the bridge or the mouth bottom.
        int left = (int)(Math.max(facePosition.x,
                (double)eye.x - 1.2 * (noseBridge.x - eye.x)));

        int right = (int) Math.max(noseBridge.x, mouthBottom.x);

        int top = (int) Math.max(facePosition.y,
                (double)eye.y - 1.7 * (noseBridge.y - eye.y));

        // The bottom extends 1.05 bridge-to-mouth heights below the mouth, clamped to the face box
        // bottom.
        int bottom = (int) Math.min(facePosition.y + faceHeight,
                (double)mouthBottom.y + 1.05 * (mouthBottom.y - noseBridge.y)) ;

        // The flickering masks are wider: the right edge goes 2.11 eye widths past the bridge. The
        // left and top are scaled as absolute coordinates, for example left 200 becomes 220.
        if (maskRes==R.drawable.mask1 || maskRes== R.drawable.mask2){
            right = (int)Math.min( facePosition.x + faceWidth,
                    (double)noseBridge.x + 2.11 * (noseBridge.x - eye.x));
            left = (int)((double) left * 1.1);
            int maskTop = (int) Math.max(facePosition.y,
                    (double)eye.y - 1.845 * (noseBridge.y - eye.y));
            top = (int)((double) maskTop * 0.98);
        }

        maskDrawable.setBounds(left, top, right, bottom);
        maskDrawable.draw(canvas);
    }

    /**
     * ps receives the left eye and pl the right eye from draw. The facePosition and faceWidth
     * parameters are not read.
     */
    private void drawLeftEyeAccessory(Canvas canvas, PointF facePosition
            , float faceWidth, PointF ps, PointF pl, float accessorySize) {
        // When mirrored, the points are swapped so that ps is always the eye on this accessory's
        // side.
        if (Math.abs(headTilt) < 40) {
            if (mirrored) {
                PointF temp = pl;
                pl=ps;
                ps = temp;
            }
            float accessoryHeight = 2 * accessorySize;
            // The box is accessorySize wide and ends one eye distance beyond ps, away from pl. For
            // example, ps.x 100 and pl.x 200 give right 0 and left -76 for size 76.
            int left = (int) (ps.x - pl.x + ps.x - accessorySize);
            int right = (int) (ps.x + (ps.x - pl.x));
            // The vertical span runs from 1.15 to 0.75 accessory heights above the eye, so it is
            // 0.8 × accessorySize tall. Size 76 gives about 61 px.
            int top = (int) (ps.y - 1.15 * accessoryHeight);
            int bottom = (int) (ps.y - accessoryHeight * 0.75);

            // The lefteye23 styles scale the absolute edges, raising the top 4% and lowering the
            // bottom 10% of their y values.
            if (leftEyeRes == R.drawable.lefteye23 || leftEyeRes == R.drawable.righteye23) {
                top = (int) ((double) top * .96);
                bottom = (int) ((double) bottom * 1.1);
            }
            leftEyeAccDrawable.setBounds(left, top, right, bottom);
            leftEyeAccDrawable.draw(canvas);
        }
    }

    private void drawRightEyeAccessory(Canvas canvas, PointF facePosition
            , float faceWidth, PointF ps, PointF pl, float accessorySize) {
        // The swap runs in the opposite case to drawLeftEyeAccessory, so the two accessories sit
        // on opposite eyes.
        if (Math.abs(headTilt) < 40) {
            float accessoryHeight = 2 * accessorySize;
            if (!mirrored ) {
                PointF temp = pl;
                pl=ps;
                ps = temp;
            }
            // The width is accessorySize/3 + accessoryHeight/3. For example, 51 + 102 = 153 px.
            int left = (int) (ps.x - 0.9*(pl.x - ps.x) - accessorySize / 3);
            // The anchor is 0.9 eye distances beyond ps, away from pl. For example, ps.x 200 and
            // pl.x 100 put it at 290.
            int right = (int) (ps.x - 0.9*(pl.x - ps.x) + accessoryHeight / 3);
            int top = (int) (ps.y - 1.15 * accessoryHeight);
            int bottom = (int) (ps.y - accessoryHeight * 0.75);

            if (leftEyeRes == R.drawable.lefteye23 ||leftEyeRes == R.drawable.righteye23){
                top = (int) ((double)top * .96);
                bottom = (int) ((double) bottom * 1.1);
            }
            rightEyeAccDrawable.setBounds(left, top, right, bottom);
            rightEyeAccDrawable.draw(canvas);
        }
    }

    /**
     * Width is ±1.2 × eyeSize around the bridge point.
     */
    private void drawNose(Canvas canvas, PointF noseBridge,
                          PointF leftEye, PointF rightEye, float eyeSize) {
        // The top is slightly above the eye-bridge midpoint and the bottom 2% below the bridge in
        // absolute y. Eye y 200 and bridge y 260 give 227 and 265.
        int left = (int)(noseBridge.x - eyeSize*1.2f);
        int top = (int)((leftEye.y + noseBridge.y)/2.02);
        int right = (int)(noseBridge.x + eyeSize*1.2f);
        int bottom = (int)(noseBridge.y*1.02);
        noseDrawable.setBounds(left, top, right, bottom);
        noseDrawable.draw(canvas);
    }

    /**
     * Centred on mouthBottom.x at 1.05 times the face width, reaching 2.1 face heights below the face
     * position.
     */
    private void drawHeadTop(Canvas canvas, PointF facePosition,
                             float faceWidth, float faceHeight, PointF mouthBottom, PointF eye) {
        // The width is 1.05 face widths centred on the mouth bottom's x.
        int right = (int) (mouthBottom.x + faceWidth*1.05f/2);
        int left = (int) (mouthBottom.x - faceWidth*1.05f/2);
        // The top is the higher of the face box bottom and a point (mouthBottom.y − eye.y)/2.32
        // below the mouth. Mouth y 400 and eye y 200 give about 486.
        int top = (int) Math.min(facePosition.y + faceHeight, mouthBottom.y + (mouthBottom.y - eye.y)/2.32);
        int bottom = (int) (facePosition.y + faceHeight*2.1);
        headDrawable.setBounds(left, top, right, bottom);
        headDrawable.draw(canvas);
    }

    /**
     * pl, pr and mb are the points passed from draw: mouthLeft, mouthRightCorner and mouthBottom.
     */
    private void drawMouth(Canvas canvas, PointF pl, PointF pr, PointF mb
            , PointF noseBridge) {
        // Horizontal edges come straight from the two mouth points. The top divides by 1.978, so
        // it falls just below the midpoint: 300 and 260 give 283.
        int left = (int) pl.x;
        int right = (int) pr.x;
        int top = (int) ((Math.min(pl.y, pr.y) + noseBridge.y) /1.978);
        int bottom = (int) (1.018*mb.y);

        // These styles lower the bottom by 5% of its y and raise the top by 0.3%.
        if (mouthRes==R.drawable.mouth24 || mouthRes==R.drawable.mouth28 ||
                mouthRes==R.drawable.mouth18 || mouthRes==R.drawable.mouth19||
                mouthRes== R.drawable.mouth20 || mouthRes== R.drawable.mouth21||
                mouthRes== R.drawable.mouth27){
            bottom =(int) ((double)bottom*1.05);
            top =(int) ((double)top*.997);
        }
        // Mirrored bounds use left then right. Otherwise right is passed as the left edge, and
        // each edge is scaled by 1.5% as an absolute coordinate.
        if (mirrored){
            right = (int) (((double)right)*1.015);
            left = (int) (0.985 *((double)left));
           mouthDrawable.setBounds(left, top, right, bottom);
        }else {
             left = (int) (((double)left)*1.015);
            right=(int) (0.985 *(double)right);
            mouthDrawable.setBounds(right, top, left, bottom);
        }

        // mouth28 overrides the box, spanning from the bridge to 10% below the mouth bottom. It
        // always passes left before right, whatever the mirroring.
        if (mouthRes ==R.drawable.mouth28){
            top =(int) noseBridge.y;
            bottom = (int) (mb.y*1.1);

            mouthDrawable.setBounds(left, top, right, bottom);
        }

        mouthDrawable.draw(canvas);
    }

    /**
     * The default box is centred on noseBridge.x at faceWidth / 1.1. The cases below retune it per hat
     * id.
     */
    private void drawHat(Canvas canvas, PointF facePosition, float faceWidth
            , float faceHeight, PointF noseBridge, PointF leftEye) {
        int left;
        int right;
        int top;
        int bottom;
        // The default top sits one eye-to-bridge height plus faceHeight/1.3 above the eye, clamped
        // at 0. The bottom is the higher of 1.52 eye-bridge heights above the eye and the face-y
        // and eye midpoint.
        float adjustableHeight = faceHeight/1.3f;
        left = (int) (noseBridge.x - faceWidth/1.1f/2);
        top = (int) Math.max(leftEye.y - (noseBridge.y - leftEye.y ) - adjustableHeight, 0);
        right = (int) (noseBridge.x + faceWidth/1.1f/2);

        double eyeDiffY = (double)(noseBridge.y-leftEye.y);
        double potentialBottom = leftEye.y -  (eyeDiffY * 1.52);
        double averageEyeY = (facePosition.y + leftEye.y) / 2.0f;
        bottom = (int) Math.min(potentialBottom, averageEyeY);
         // Ids not listed keep the default box. Multiplying an edge scales its absolute
         // coordinate, so left 200 × 0.7 becomes 140 and right 400 × 1.15 becomes 460.
         switch (hatRes){

             case R.drawable.hat27:
                 adjustableHeight = adjustableHeight * 1.1f;
                 // falls through: placed like the wide hats below, just taller
             case R.drawable.hat5:
             case R.drawable.hat16:
             case R.drawable.hat21:
             case R.drawable.hat25:
                 left = (int) (left * .7);
                 right = (int) (right * 1.15);
                 top = (int) Math.max(leftEye.y - (noseBridge.y - leftEye.y ) - adjustableHeight/1.68, 0);
                 break;
             case R.drawable.hat13:
             case R.drawable.hat22:
                 top = (int) (top * 1.25);
                 break;
             // hat23 ignores the default box and fits one enlarged face height starting 0.8 face
             // heights above the bridge.
             case R.drawable.hat23:
                 faceWidth= faceWidth*1.02f;
                 faceHeight= faceHeight*1.05f;
                 left = (int) Math.min(facePosition.x, noseBridge.x - faceWidth/2);
                 top = (int) (noseBridge.y - faceHeight * .8);
                 right = (int) (Math.max(facePosition.x + faceWidth , noseBridge.x + faceWidth/2));
                 bottom = (int) (top + faceHeight);
                break;
             // hat30 and hat12 are thin bands, faceHeight/6 and faceHeight/4 tall, above the eye.
             case R.drawable.hat30:
                 adjustableHeight = faceHeight/6f;
                 left = (int) (noseBridge.x - faceWidth/1.1f/2);
                 right = (int) (noseBridge.x + faceWidth/1.1f/2);
                 top =   (int) Math.max(leftEye.y - (noseBridge.y - leftEye.y )*1.2 - adjustableHeight, 0);
                 bottom = (int) (top + adjustableHeight);
                 break;
             case R.drawable.hat29:
                 left = (int) (left * .9);
                 right = (int) (right * 1.1);
                 top = (int) (top * 1.14);
                break;
             // hat28 and hat24 scale from the face origin toward the bridge instead of using eye
             // offsets.
             case R.drawable.hat28:
                 left = (int) (facePosition.x - (noseBridge.x - facePosition.x )*0.4);
                 top = (int) (facePosition.y -  (noseBridge.y - facePosition.y ) *.49);
                 right = (int) (noseBridge.x + (noseBridge.x - facePosition.x)*.45);
                 bottom = (int) ((double)(facePosition.y + noseBridge.y)/1.7);
                 break;
             case R.drawable.hat12:
                 adjustableHeight = faceHeight/4f;
                 left = (int) (left * .9);
                 right = (int) (right * 1.01);
                 top = (int) Math.max(leftEye.y - (noseBridge.y - leftEye.y)*1.5 - adjustableHeight, 0);
                 bottom = (int) (top + adjustableHeight);
                 break;
             case R.drawable.hat24:
                 left = (int) (facePosition.x -  (noseBridge.x - facePosition.x )*0.6);
                 top = (int) (facePosition.y -  (noseBridge.y - facePosition.y ) *.9);
                 right = (int) (noseBridge.x + (noseBridge.x - facePosition.x)*1.01);
                 bottom = (int) (((double)noseBridge.y )*.92);
                 break;
             // hat26 keeps the default bottom and sets its top 0.7 face heights above it.
             case R.drawable.hat26:
                 left = (int) (left * .6);
                 right = (int) (right * 1.22);
                 top = (int) (bottom - faceHeight*.7);
                 break;
             case R.drawable.hat7:
                 top = (int) (top * 1.05);
                 left = (int) (left * .9);
                 right = (int) (right * 1.1);
                 break;
         }

        hatDrawable.setBounds(left, top, right, bottom);
        hatDrawable.draw(canvas);
    }
}
