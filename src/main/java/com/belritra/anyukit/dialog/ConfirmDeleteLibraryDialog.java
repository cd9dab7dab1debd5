package com.belritra.anyukit.dialog;

import android.app.Activity;
import android.view.View;

import com.belritra.anyukit.R;
import com.belritra.anyukit.share.SharedPreferencesUtils;

/**
 * Asks before the selected files are deleted, with the "also delete local files" box as it was
 * last left.
 */
public class ConfirmDeleteLibraryDialog extends ConfirmDialog {

    public ConfirmDeleteLibraryDialog(Activity activity) {
        super(activity);
        mCheck.setText(R.string.delete_local_files);
        mCheck.setVisibility(View.VISIBLE);
        // The box starts checked only when the stored value equals the key name itself. No value,
        // or any other value, leaves it unchecked.
        mCheck.setChecked(SharedPreferencesUtils.DELETE_LOCAL_FILE.equals(
                SharedPreferencesUtils.getKey(activity, SharedPreferencesUtils.DELETE_LOCAL_FILE)));
        mOk.setText(R.string.delete);
    }

    public boolean isRemember() {
        return mCheck.isChecked();
    }

    /**
     * The empty title hides the title row.
     */
    public void showDialog(String message) {
        setTexts("", message);
        show();
    }
}
