package com.belritra.anyukit.dialog;

import android.app.Activity;
import android.view.View;

import com.belritra.anyukit.R;

/**
 * The library's options: the folder (submits 5), the default quality (6) and the number of
 * simultaneous downloads (7).
 */
public class LibraryOptionDialog extends ConfirmDialog {

    public LibraryOptionDialog(Activity activity) {
        super(activity);
        addOption(R.string.download_folder, 5);
        addOption(R.string.default_quality, 6);
        addOption(R.string.simultaneous_downloads, 7);
        // With confirm hidden, only 5, 6 or 7 are submitted.
        mOk.setVisibility(View.GONE);
    }

    public void showDialog() {
        setTexts(mActivity.getString(R.string.settings), "");
        show();
    }
}
