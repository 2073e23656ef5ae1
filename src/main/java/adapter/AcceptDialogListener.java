/*
 * Handles the accept button of a contact-request dialog by starting the owning adapter's accept
 * task for the row that was clicked.
 */
package adapter;

import android.content.DialogInterface;

class AcceptDialogListener implements DialogInterface.OnClickListener {
    final ChatContactClickListener clickListener;
    AcceptDialogListener(ChatContactClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The clicked row is copied into the adapter's shared position field before the task is
        // started, because the task is built without any row argument.
        clickListener.adapter.position = clickListener.position;
        clickListener.adapter.progressDialog.setMessage("Accepting..");
        clickListener.adapter.new AcceptRequestTask().execute();
    }
}
