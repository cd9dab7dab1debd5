package com.belritra.anyukit.dialog;

import android.app.Activity;
import android.view.View;

import com.belritra.anyukit.R;

/**
 * Asks before a live stream's recording is ended, with a box to stop asking; it knows the file
 * it was opened for (-1 for none).
 */
public class ConfirmLiveEndDialog extends ConfirmDialog {
    /**
     * This stays -1 until setFileId is called. The caller reads it back when the answer comes.
     */
    private int mFileId = -1;

    public ConfirmLiveEndDialog(Activity activity) {
        super(activity);
        mCheck.setText(R.string.do_not_ask_again);
        mCheck.setVisibility(View.VISIBLE);
        mOk.setText(R.string.end_live);
    }

    public int getFileId() {
        return mFileId;
    }

    public void setFileId(int fileId) {
        mFileId = fileId;
    }

    /**
     * This only reports whether "do not ask again" was checked; storing that is left to the
     * caller.
     */
    public boolean isRemember() {
        return mCheck.isChecked();
    }

    public void showDialog(String message) {
        setTexts("", message);
        show();
    }
}
