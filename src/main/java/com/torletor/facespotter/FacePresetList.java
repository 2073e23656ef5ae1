/*
 * Builds a fixed, ordered catalogue of face-decoration presets and publishes it by pointing
 * FaceChooseActivity.maskItems at the list. Each Preset holds drawable resource ids for face parts
 * plus integer flags. The constructor creates an empty list and fills it through loadPresets,
 * which adds 33 presets in a set order, so a preset's position is its index in both presets and
 * maskItems. Preset starts every part at the trans drawable and every flag at 0, so each block
 * sets only what differs. The Res-style getters hand those fields out under the names a decorator
 * asks for.
 */
package com.torletor.facespotter;

import com.torletor.firstfate.R;

import java.util.ArrayList;

public class FacePresetList {
    /**
     * Public and mutable, and the same object as FaceChooseActivity.maskItems once loadPresets has
     * run; inserting or removing an entry shifts the index of every later preset for both readers.
     */
    public ArrayList<Preset> presets;

    FacePresetList(){
        presets = new ArrayList<>();
        // Must come after the list is created, because loadPresets appends to presets rather than
        // creating it.
        loadPresets();
    }

    /**
     * Appends and never clears: a second call adds the same 33 presets again, leaving 66 entries,
     * and reassigns maskItems to the same list.
     */
    public void loadPresets(){

        // Each block starts with new Preset() because the one variable is reused; add has already
        // stored the previous reference, so setting fields without a fresh instance would change
        // the preset added just before.
        Preset preset = new Preset();
        // The first preset, index 0, is the only one that sets a scarf; every other preset returns
        // trans from getScarf.
        preset.setLeftEye(R.drawable.lefteye6);preset.setRightEye(R.drawable.righteye6);preset.setHat(R.drawable.hat5);preset.setBackground(R.drawable.ff_background13);preset.setScarf(R.drawable.scarf2);
        // animated 1 turns on the effect pair; here autumn1 and autumn2 replace the flake1 and
        // flake2 defaults.
        preset.setAnimated(1);preset.setEffectLeft(R.drawable.autumn1);preset.setEffectRight(R.drawable.autumn2);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEye(R.drawable.lefteye3);preset.setRightEye(R.drawable.righteye3);preset.setHat(R.drawable.hat11);preset.setBackground(R.drawable.ff_background10);
        // setMirrored(0) repeats the field's default of 0, so dropping it changes nothing; only
        // the eye2 preset further down sets 1.
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEye(R.drawable.lefteye14);preset.setRightEye(R.drawable.righteye14);preset.setHat(R.drawable.hat18);preset.setMouth(R.drawable.mouth21);preset.setBackground(R.drawable.ff_background16);
        preset.setAnimated(1);preset.setEffectLeft(R.drawable.bubble1);preset.setEffectRight(R.drawable.bubble2);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        // An upper-face preset: upMode 1 with upFace set and no eyes, so both eye ids stay at
        // trans.
        preset.setUpFace(R.drawable.upface2);preset.setHat(R.drawable.hat12);
        preset.setUpMode(1);
        presets.add(preset);

        preset = new Preset();
        // A lower-face preset: lowFace is what getChinRes returns, and lowerFaceMode 1 is what
        // getChinEffectEnabled reports.
        preset.setLowFace(R.drawable.lowface1);preset.setLeftEye(R.drawable.lefteye15);preset.setRightEye(R.drawable.righteye15);
        preset.setMirrored(0);
        preset.setLowerFaceMode(1);
        presets.add(preset);

        preset = new Preset();
        // Half-face presets set halfFace, which getMaskRes returns, and halfMode 1, which
        // getNoseMode returns; the nose id itself stays trans.
        preset.setHalfFace(R.drawable.half3);
        preset.setHalfMode(1);
        presets.add(preset);

        preset = new Preset();
        preset.setUpFace(R.drawable.upface1);preset.setMouth(R.drawable.mouth2);
        preset.setUpMode(1);
        presets.add(preset);

        preset = new Preset();
        preset.setHalfFace(R.drawable.half1);
        preset.setHalfMode(1);
        presets.add(preset);

        preset = new Preset();
        preset.setHalfFace(R.drawable.half2);preset.setHat(R.drawable.hat21);
        preset.setHalfMode(1);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEye(R.drawable.lefteye19);preset.setRightEye(R.drawable.righteye19);preset.setHat(R.drawable.hat13);preset.setBackground(R.drawable.ff_background14);preset.setMouth(R.drawable.mouth5);
        preset.setAnimated(1);preset.setEffectLeft(R.drawable.bubble1);preset.setEffectRight(R.drawable.bubble2);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEye(R.drawable.lefteye20);preset.setRightEye(R.drawable.righteye20);preset.setHat(R.drawable.hat3);preset.setBackground(R.drawable.ff_background2);
        preset.setNose(R.drawable.nose1);
        preset.setAnimated(1);preset.setEffectLeft(R.drawable.leaf);preset.setEffectRight(R.drawable.leaf2);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEye(R.drawable.lefteye3);preset.setRightEye(R.drawable.righteye3);preset.setMouth(R.drawable.mouth5);
        // Setting rightEar to rightear6 makes getRightEyeEffectEnabled return 1 and also supplies
        // getRightEyeAccRes and getRightEarRes.
        preset.setLeftEar(R.drawable.leftear6);preset.setRightEar(R.drawable.rightear6);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        // singleEye 1 is what getIrisMode returns; both eye ids are still set here.
        preset.setLeftEye(R.drawable.lefteye7);preset.setRightEye(R.drawable.righteye7);preset.setSingleEye(1);preset.setMouth(R.drawable.mouth11);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEye(R.drawable.lefteye13);preset.setRightEye(R.drawable.righteye13);preset.setHat(R.drawable.hat16);preset.setBackground(R.drawable.ff_background5);
        preset.setAnimated(1);preset.setEffectLeft(R.drawable.flake1);preset.setEffectRight(R.drawable.flake2);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEye(R.drawable.lefteye16);preset.setRightEye(R.drawable.righteye16);preset.setHat(R.drawable.hat19);preset.setBackground(R.drawable.ff_background1);preset.setMouth(R.drawable.mouth15);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEye(R.drawable.lefteye1);preset.setRightEye(R.drawable.righteye1);preset.setRightEar(R.drawable.rightear4);preset.setLeftEar(R.drawable.leftear4);preset.setNose(R.drawable.nose6);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEye(R.drawable.lefteye9);preset.setRightEye(R.drawable.righteye9);preset.setRightEar(R.drawable.rightear8);preset.setLeftEar(R.drawable.leftear8);preset.setMouth(R.drawable.mouth4);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEye(R.drawable.lefteye10);preset.setRightEye(R.drawable.righteye10);preset.setHat(R.drawable.hat7);preset.setMouth(R.drawable.mouth2);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEye(R.drawable.eye2);preset.setRightEye(R.drawable.eye2);preset.setHat(R.drawable.hat1);preset.setBackground(R.drawable.ff_background3);preset.setMouth(R.drawable.mouth12);
        // The one preset with mirrored 1, and it uses the single eye2 drawable for both eyes
        // rather than a left and right pair.
        preset.setMirrored(1);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEye(R.drawable.lefteye2);preset.setRightEye(R.drawable.righteye2);preset.setHat(R.drawable.hat17);preset.setBackground(R.drawable.ff_background7);preset.setLeftEar(R.drawable.leftear7);preset.setRightEar(R.drawable.rightear7);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEye(R.drawable.lefteye12);preset.setRightEye(R.drawable.righteye12);preset.setHat(R.drawable.hat4);preset.setBackground(R.drawable.ff_background10);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEye(R.drawable.lefteye20);preset.setRightEye(R.drawable.righteye20);preset.setHat(R.drawable.hat15);preset.setNose(R.drawable.nose2);preset.setMouth(R.drawable.mouth17);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEye(R.drawable.lefteye18);preset.setRightEye(R.drawable.righteye18);preset.setHat(R.drawable.hat4);preset.setNose(R.drawable.nose5);preset.setMouth(R.drawable.mouth8);
        preset.setMirrored(0);
        presets.add(preset);

        // No eye ids are set, so both eyes fall back to trans; animated 1 is what getShowEffect
        // reports, with rose1 and rose2 as the pair.
        preset = new Preset();
        preset.setHat(R.drawable.hat24);
        preset.setAnimated(1);preset.setEffectLeft(R.drawable.rose1);preset.setEffectRight(R.drawable.rose2);preset.setMouth(R.drawable.mouth14);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEye(R.drawable.lefteye18);preset.setRightEye(R.drawable.righteye18);preset.setHat(R.drawable.hat25);
        preset.setAnimated(1);preset.setEffectLeft(R.drawable.rose1);preset.setEffectRight(R.drawable.rose2);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEye(R.drawable.lefteye22);preset.setRightEye(R.drawable.righteye22);preset.setHat(R.drawable.hat30);preset.setBackground(R.drawable.ff_background4);
        // Combines singleEye with the animated flake pair; setting flake1 and flake2 explicitly
        // matches the Preset defaults.
        preset.setAnimated(1);preset.setSingleEye(1);preset.setEffectLeft(R.drawable.flake1);preset.setEffectRight(R.drawable.flake2);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEye(R.drawable.lefteye10);preset.setRightEye(R.drawable.righteye10);preset.setHat(R.drawable.hat23);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEye(R.drawable.lefteye21);preset.setRightEye(R.drawable.righteye21);preset.setHat(R.drawable.hat12);
        preset.setAnimated(1);preset.setEffectLeft(R.drawable.rose1);preset.setEffectRight(R.drawable.rose2);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEye(R.drawable.lefteye16);preset.setRightEye(R.drawable.righteye16);preset.setHat(R.drawable.hat28);preset.setBackground(R.drawable.ff_background7);preset.setMouth(R.drawable.mouth2);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEar(R.drawable.leftear1);preset.setRightEar(R.drawable.rightear1);preset.setHat(R.drawable.hat26);preset.setBackground(R.drawable.ff_background15);preset.setNose(R.drawable.nose4);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        preset.setUpFace(R.drawable.upface3);preset.setHat(R.drawable.hat14);
        // Sets upMode and animated together; no setter clears another field, so flags combine
        // freely.
        preset.setUpMode(1);preset.setAnimated(1);preset.setEffectLeft(R.drawable.confetti1);preset.setEffectRight(R.drawable.confetti2);
        presets.add(preset);

        preset = new Preset();
        preset.setLeftEar(R.drawable.leftear9);preset.setRightEar(R.drawable.rightear9);preset.setLeftEye(R.drawable.lefteye23);preset.setRightEye(R.drawable.righteye23);preset.setBackground(R.drawable.ff_background18);preset.setMouth(R.drawable.mouth28);preset.setNose(R.drawable.nose8);
        preset.setMirrored(0);
        presets.add(preset);

        preset = new Preset();
        // The only half-mode preset with a background, which is read through getBackgroundRes.
        preset.setHalfFace(R.drawable.mask1);preset.setBackground(R.drawable.ff_background17);
        preset.setHalfMode(1);
        presets.add(preset);

        // Shares this same list object with FaceChooseActivity.maskItems, not a copy. Later changes to
        // presets show up there too.
        FaceChooseActivity.maskItems = presets;
    }

    /**
     * A non-static inner class, so creating a Preset needs an enclosing FacePresetList instance,
     * which loadPresets supplies implicitly.
     */
    public class Preset{
        /**
         * Every part id defaults to R.drawable.trans, so any part a preset leaves unset resolves
         * to that drawable rather than to 0.
         */
        int leftEye = R.drawable.trans;
        int rightEye = R.drawable.trans;
        int nose = R.drawable.trans;
        int mouth = R.drawable.trans;
        int leftEar = R.drawable.trans;
        int rightEar = R.drawable.trans;
        int halfFace = R.drawable.trans;
        int lowFace = R.drawable.trans;
        int upFace = R.drawable.trans;
        int hat = R.drawable.trans;
        int background = R.drawable.trans;
        int scarf = R.drawable.trans;
        /**
         * The effect pair defaults to flake1 and flake2, so a preset that sets animated 1 without
         * its own effects gets those.
         */
        int effectLeft = R.drawable.flake1;
        int effectRight = R.drawable.flake2;
        /**
         * The flags are ints that every preset above sets only to 0 or 1; nothing here rejects
         * other values.
         */
        int animated = 0;
        int mirrored = 0;
        int halfMode = 0;
        int upMode = 0;
        int lowerFaceMode = 0;
        int singleEye = 0;

        Preset() {}

        // The parts as FaceDecorator reads them: a half face is drawn as the mask in place of the
        // nose, the upper face as the head top, the lower face as the chin piece, and the ears also
        // as the eye accessories, as the saved-preferences decorator does.
        public int getNoseRes() { return nose; }
        public int getHatRes() { return hat; }
        public int getRightEyeRes() { return rightEye; }
        public int getLeftEyeRes() { return leftEye; }
        public int getMaskRes() { return halfFace; }
        public int getMouthRes() { return mouth; }
        /**
         * rightEar is read three ways: as the right eye accessory, as the right ear, and as the
         * switch in getRightEyeEffectEnabled; leftEar feeds only getLeftEyeAccRes.
         */
        public int getRightEyeAccRes() { return rightEar; }
        public int getLeftEyeAccRes() { return leftEar; }
        public int getChinRes() { return lowFace; }
        public int getRightEarRes() { return rightEar; }
        public int getHeadRes() { return upFace; }
        public int getBackgroundRes() { return background; }
        /**
         * The mode getters return the raw flags under other names: halfMode as the nose mode,
         * singleEye as the iris mode, lowerFaceMode as the chin effect switch.
         */
        public int getNoseMode() { return halfMode; }
        public int getIrisMode() { return singleEye; }
        public int getChinEffectEnabled() { return lowerFaceMode; }
        /**
         * Derived rather than stored: 1 when rightEar holds anything other than trans, so the
         * rightear6 preset gives 1 while the first preset gives 0.
         */
        public int getRightEyeEffectEnabled() { return rightEar == R.drawable.trans ? 0 : 1; }
        public int getShowEffect() { return animated; }
        /**
         * Constant 0 for every preset; no field backs it.
         */
        public int getShowFlow() { return 0; }
        /**
         * The left and right effect images are returned even when animated is 0.
         */
        public int getEffectRes() { return effectLeft; }
        public int getEffectRes2() { return effectRight; }

        public void setSingleEye(int singleEye) {
            this.singleEye = singleEye;
        }

        public void setHalfMode(int halfMode) {
            this.halfMode = halfMode;
        }

        public void setMirrored(int mirrored) {
            this.mirrored = mirrored;
        }

        public void setLowerFaceMode(int lowerFaceMode) {
            this.lowerFaceMode = lowerFaceMode;
        }

        public void setUpMode(int upMode) {
            this.upMode = upMode;
        }

        public void setLeftEar(int leftEar) {
            this.leftEar = leftEar;
        }

        public void setLeftEye(int leftEye) {
            this.leftEye = leftEye;
        }

        public void setLowFace(int lowFace) {
            this.lowFace = lowFace;
        }

        public void setMouth(int mouth) {
            this.mouth = mouth;
        }

        public void setNose(int nose) {
            this.nose = nose;
        }

        public void setRightEar(int rightEar) {
            this.rightEar = rightEar;
        }

        public void setRightEye(int rightEye) {
            this.rightEye = rightEye;
        }

        /**
         * The plain getters below return the stored fields under their own names, beside the
         * Res-style getters above that read the same fields.
         */
        public int getBackground() {
            return background;
        }

        public int getEffectLeft() {
            return effectLeft;
        }

        public int getEffectRight() {
            return effectRight;
        }

        public int getHalfFace() {
            return halfFace;
        }

        public int getHat() {
            return hat;
        }

        public int getAnimated() {
            return animated;
        }

        public int getSingleEye() {
            return singleEye;
        }

        public int getHalfMode() {
            return halfMode;
        }

        public int getMirrored() {
            return mirrored;
        }

        public int getLowerFaceMode() {
            return lowerFaceMode;
        }

        public int getUpMode() {
            return upMode;
        }

        public int getLeftEar() {
            return leftEar;
        }

        public int getLeftEye() {
            return leftEye;
        }

        public int getLowFace() {
            return lowFace;
        }

        public int getMouth() {
            return mouth;
        }

        public int getNose() {
            return nose;
        }

        public int getRightEar() {
            return rightEar;
        }

        public int getRightEye() {
            return rightEye;
        }

        public int getScarf() {
            return scarf;
        }

        public int getUpFace() {
            return upFace;
        }

        public void setBackground(int background) {
            this.background = background;
        }

        public void setEffectLeft(int effectLeft) {
            this.effectLeft = effectLeft;
        }

        public void setEffectRight(int effectRight) {
            this.effectRight = effectRight;
        }

        public void setHalfFace(int halfFace) {
            this.halfFace = halfFace;
        }

        public void setHat(int hat) {
            this.hat = hat;
        }

        public void setScarf(int scarf) {
            this.scarf = scarf;
        }

        public void setAnimated(int animated) {
            this.animated = animated;
        }

        public void setUpFace(int upFace) {
            this.upFace = upFace;
        }
    }
}
