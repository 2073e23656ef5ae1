/*
 * Runs a local demo wheel with four fixed entries and no server traffic. The first entry is the
 * user's profile image from preferences; the other three are bundled drawables. Each tap of the
 * play button spins the wheel to an index taken from a fixed table, until five spins are done. The
 * selection callback adds 100 to the chosen entry's score and redraws the wheel. It shows a
 * closing message after the fifth spin. onDestroy recycles the entry bitmaps.
 */
package com.torletor.firstfate.luckywheel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.torletor.firstfate.R;
import com.torletor.firstfate.luckywheel.model.WheelData;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.text.StringEscapeUtils;

import untils.BaseActivity;
import untils.PrefKeys;

public class WheelSpinTestActivity extends BaseActivity {

    LuckyWheelView wheelView;

    TextView roundsText;

    EmojiTextView messageText;

    Button playButton;

    /**
     * Starts equal to startRound, so roundsSpun minus startRound counts completed spins from 0.
     */
    int roundsSpun = 0;

    int startRound;

    /**
     * Entry order is the order the wheel draws them, and indexes here match the index passed to
     * onItemSelected.
     */
    List<WheelData> prizes = new ArrayList<>();

    int totalRounds = 0;

    ImageLoader imageLoader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_spin_test);

        wheelView = (LuckyWheelView) findViewById(R.id.luckyWheel);

        imageLoader = ImageLoader.getInstance();

        totalRounds = 5;
        roundsSpun = 0;

        Random r = new Random();
        // A random start of 1 to 6 shifts where the fixed spin table begins. Example: a start of 4
        // gives remainders 4, 0, 1, 2, 3, which target indexes 2, 0, 1, 0 and 3.
        roundsSpun = startRound = r.nextInt(6) + 1;

        roundsText = (TextView) findViewById(R.id.textView6);
        messageText = (EmojiTextView) findViewById(R.id.textView23);

        wheelView.setRound(5);

        WheelData wheelData1 = new WheelData();
        SharedPreferences sp = getSharedPreferences(getResources()
                .getString(R.string.app_name), MODE_PRIVATE);
        String profilepath = sp.getString(PrefKeys.profileImagePref, "");
        // The user's image is loaded synchronously from the stored path and, unlike the other
        // three entries, is not circle-cropped.
        wheelData1.bitmap = imageLoader.loadImageSync(profilepath);
        // score holds a numeric counter as a string. Each selection adds 100, so it must always
        // parse as an integer.
        wheelData1.score = "0";
        wheelData1.color = -0x000c20;

        prizes.add(wheelData1);

        WheelData wheelData2 = new WheelData();
        wheelData2.score = "0";
        wheelData2.bitmap = ImageUtils.circleCrop(
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.talent_user));

        wheelData2.color = -0x001f4e;

        prizes.add(wheelData2);

        WheelData wheelData3 = new WheelData();
        wheelData3.score = "0";
        wheelData3.color = -0x003380;

        wheelData3.bitmap = ImageUtils.circleCrop(
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.avatar1));

        prizes.add(wheelData3);



        WheelData wheelData4 = new WheelData();
        wheelData4.score = "0";
        wheelData4.bitmap = ImageUtils.circleCrop(
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.blue_user));

        wheelData4.color = -0x001f4e;

        prizes.add(wheelData4);

        // The wheel is given the list only after all four entries are added.
        wheelView.setData(prizes);

        playButton = (Button) findViewById(R.id.play);

        findViewById(R.id.play2).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent goToCreateEvent = new Intent(
                        getApplicationContext(), WheelCreateActivity.class);

                startActivity(goToCreateEvent);
            }
        });

        findViewById(R.id.back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }

                }
        );

        playButton.setOnClickListener(
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The remainder picks the target: 0 and 2 go to index 0, 1 to index 1, 3 to index
                // 3, and 4 to index 2.
                switch(roundsSpun % totalRounds) {
                    case 0:
                        wheelView.spinTo(0);
                        break;
                    case 1:
                        wheelView.spinTo(1);
                        break;
                    case 2:
                        wheelView.spinTo(0);
                        break;
                    case 3:
                        wheelView.spinTo(3);
                        break;
                    default:
                        wheelView.spinTo(2);
                }

                // The count advances at tap time, before the spin's selection callback fires.
                ++roundsSpun;
                roundsText.setText("Rounds Completed: " + (roundsSpun - startRound) + " /" + totalRounds);

                // After the fifth tap, roundsSpun minus startRound reaches 5. The button then
                // becomes unclickable and grey, so no sixth spin can start.
                if ((roundsSpun - startRound) >= totalRounds) {

                    playButton.setText("Done");
                    playButton.setClickable(false);
                    playButton.setBackgroundColor(Color.LTGRAY);
                }

            }

        });



        wheelView.setLuckyRoundItemSelectedListener(
                new LuckyWheelView.LuckyRoundItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {

                        WheelData currentWinner = prizes.get(index);

                        // Example: a score of "200" becomes "300". The entry object is changed in
                        // place, and setData passes the list again so the wheel redraws with the
                        // new score.
                        currentWinner.score = String.valueOf(
                                Integer.parseInt(currentWinner.score) + 100);

                        prizes.set(index, currentWinner);

                        wheelView.setData(prizes);

                        // The count already includes the spin that just finished, so this is true
                        // for the fifth spin's selection and for any selection after it.
                        if ((roundsSpun - startRound) >= totalRounds) {
                             messageText.setText(StringEscapeUtils.unescapeJava("You won \\ud83c\\udfc6 ..Thanks for buying these strangers a pizza. \\ud83c\\udf55.So maybe you didn't really win this one \\ud83d\\udcb8 \\ud83e\\udd23"));
                        }
                    }
                });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy and skips null or already recycled bitmaps. Recycling twice
        // is therefore avoided.
        for (int i = 0; i< prizes.size(); i++) {
            if (prizes.get(i).bitmap != null && !prizes.get(i).bitmap.isRecycled()) {
                prizes.get(i).bitmap.recycle();
            }
        }
    }
}
