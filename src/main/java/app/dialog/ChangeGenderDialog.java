/*
 * Lets the user choose one of three genders, using radio buttons that are kept mutually exclusive
 * by hand. The constructor checks the button that matches the current value, and each button's own
 * click handler unchecks the other two. The caller reads the choice through the three getters
 * after cancel or submit is passed to its DialogClickListener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.torletor.firstfate.R;

public class ChangeGenderDialog extends Dialog implements android.view.View.OnClickListener {

    RadioButton maleRadio,femaleRadio,otherRadio;
    RelativeLayout cancelLayout,submitLayout;
    DialogClickListener listener;

    public ChangeGenderDialog(Context context,String gender) {
        super(context);
        initView(gender);
    }

    /**
     * gender must not be null, because it is compared with equalsIgnoreCase.
     */
    private void initView(String gender) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customchangegender);
        cancelLayout= (RelativeLayout) findViewById(R.id.lay_cancel);
        submitLayout = (RelativeLayout) findViewById(R.id.lay_submit);

        maleRadio = (RadioButton) findViewById(R.id.radio_male);
        femaleRadio = (RadioButton) findViewById(R.id.radio_female);
        otherRadio = (RadioButton) findViewById(R.id.radio_other);

        // Matching ignores case, so "MALE" checks the male button. Any value other than the three
        // names, such as "", leaves the buttons as the layout sets them.
        if (gender.equalsIgnoreCase("male")) {
            maleRadio.setChecked(true);
            femaleRadio.setChecked(false);
            otherRadio.setChecked(false);
        }
        // This is a separate if, not an else: a "male" input fails both later tests, so the male
        // button stays checked.
        if (gender.equalsIgnoreCase("female")) {
            maleRadio.setChecked(false);
            femaleRadio.setChecked(true);
            otherRadio.setChecked(false);
        } else if (gender.equalsIgnoreCase("other")) {
            maleRadio.setChecked(false);
            femaleRadio.setChecked(false);
            otherRadio.setChecked(true);
        }
        // Each handler sets all three buttons, so exactly one is checked after any tap, even if
        // the buttons do not share a group.
        maleRadio.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                femaleRadio.setChecked(false);
                maleRadio.setChecked(true);
                otherRadio.setChecked(false);
            }
        });
        femaleRadio.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                maleRadio.setChecked(false);
                femaleRadio.setChecked(true);
                otherRadio.setChecked(false);
            }
        });
        otherRadio.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                maleRadio.setChecked(false);
                femaleRadio.setChecked(false);
                otherRadio.setChecked(true);
            }
        });

        cancelLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
        listener = null;
    }
    /**
     * Each getter returns its own name when its button is checked and "" otherwise. With female
     * checked, the three getters give "", "female" and "", so joining them gives the single
     * choice.
     */
    public String getFemaleValue()
    {
        String gender ="";
        if (femaleRadio.isChecked()) {
            gender = "female";
        }
        return gender;
    }
    public String getMaleValue()
    {
        String gender ="";
        if (maleRadio.isChecked()) {
            gender = "male";
        }
        return gender;
    }
    public String getOtherValue()
    {
        String gender ="";
        if (otherRadio.isChecked()) {
            gender = "other";
        }
        return gender;
    }
    public void setListener(DialogClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.onViewClick(view);
    }
}
