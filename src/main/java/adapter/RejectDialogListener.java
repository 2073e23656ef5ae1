/*
 * Handles the reject button of a contact-request dialog by starting the owning adapter's reject
 * task for the row that was clicked.
 */
package adapter;

import android.content.DialogInterface;

class RejectDialogListener implements DialogInterface.OnClickListener {
    final ChatContactClickListener clickListener;
    RejectDialogListener(ChatContactClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The row index goes into the adapter's shared position field first, since the reject task
        // takes no row argument.
        clickListener.adapter.position = clickListener.position;
        clickListener.adapter.progressDialog.setMessage("Rejecting..");
        clickListener.adapter.new RejectRequestTask().execute();
    }
}
