/*
 * Callback that dialogs use to report a tapped view.
 */
package app.dialog;

import android.view.View;

public interface DialogClickListener {
    void onViewClick(View view);
}
