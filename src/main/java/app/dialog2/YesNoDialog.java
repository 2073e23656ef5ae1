/*
 * An untitled two-button dialog on a transparent window; the buttons are public so callers attach
 * their own click handlers, and it stays cancelable by default.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;

import com.torletor.firstfate.R;

public class YesNoDialog extends Dialog {
    public Button yesButton;
    public Button noButton;

    public YesNoDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_back);
        yesButton = (Button) findViewById(R.id.yes_btn);
        noButton = (Button) findViewById(R.id.no_btn);
    }
}
