/*
 * Lists two settings rows under the download settings title; with confirm hidden, a row click
 * submits its code through the inherited listener, and cancel only closes.
 */
package com.belritra.anyukit.dialog;

import android.app.Activity;
import android.view.View;

import com.belritra.anyukit.R;

/**
 * Download settings: the folder (submits 2) and the default quality (submits 3).
 */
public class DownloadSettingDialog extends ConfirmDialog {

    public DownloadSettingDialog(Activity activity) {
        super(activity);
        addOption(R.string.download_folder, 2);
        addOption(R.string.default_quality, 3);
        mOk.setVisibility(View.GONE);
    }

    public void showDownloadSettingDialog() {
        setTexts(mActivity.getString(R.string.download_settings), "");
        show();
    }
}
