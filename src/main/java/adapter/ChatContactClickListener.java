/*
 * Reacts to a tap on a chat contact row. It first takes the row's unread messages off the global
 * chat counter. Then it branches on the contact's state: a banned contact gets an alert only, an
 * accepted contact opens the chat screen, and a pending contact gets an accept-or-reject dialog
 * whose listeners reuse this listener's adapter and position.
 */
package adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.torletor.firstfate.ChatPerform;
import com.torletor.firstfate.MyFcmListenerService;

class ChatContactClickListener implements View.OnClickListener {
    final ChatContactAdapter adapter;
    final int position;
    ChatContactClickListener(ChatContactAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder alertDialog;
        // Subtracts the row's unread count from the global counter and clamps the result at zero;
        // for example 5 and 3 give 2, while 2 and 3 give 0. A non-numeric count throws
        // NumberFormatException.
        MyFcmListenerService.chatCount = MyFcmListenerService.chatCount >= Integer.parseInt(adapter.items.get(position).getUnreadMsgCount()) ?
                MyFcmListenerService.chatCount - Integer.parseInt(adapter.items.get(position).getUnreadMsgCount()) : 0;
        // A ban state of 1 shows an alert whose buttons only dismiss it, and the return keeps the
        // chat from opening.
        if (adapter.items.get(position).getBanState() == 1) {
            alertDialog = new AlertDialog.Builder(adapter.context).setTitle("Alert!")
                    .setMessage("Currently, you cannot chat with " + adapter.items.get(position).getUserName() + ".")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialog.show();
            return;
        }

        if (adapter.items.get(position).getAcceptState() == 1) {
            // Passes the contact's name and id as extras, with type set to GcmService, to the chat
            // activity.
            Intent intent = new Intent(adapter.context,
                    ChatPerform.class);
            intent.putExtra("target_name", adapter.items.get(position).getUserName());
            intent.putExtra("target_id", adapter.items.get(position).getId());
            intent.putExtra("type", "GcmService");
            adapter.context.startActivity(intent);
        } else {
            // Any accept state other than 1 is treated as a pending request; both buttons get this
            // listener so they can reach the adapter and the row position.
            alertDialog = new AlertDialog.Builder(adapter.context).setTitle("Alert!")
                    .setMessage("If you select accept, you can chat with "
                            + adapter.items.get(position).getUserName()
                            + " .If you select reject, "
                            + adapter.items.get(position).getUserName()
                            + " will be deleted in your chat contact list, and "
                            + "will not be able to contact you.")
                    .setPositiveButton("accept", new AcceptDialogListener(this))
                    .setNegativeButton("reject", new RejectDialogListener(this));
            alertDialog.show();
        }
    }
}
