// Stand-in for Laser Native Editor's EditorListener.
package com.github.irshulx;

import android.text.Editable;
import android.widget.EditText;

public interface EditorListener {
    void onLinkClicked(String url);

    void onTextChanged(EditText editText, Editable text);

    void onUpload(String path, String uuid);
}
