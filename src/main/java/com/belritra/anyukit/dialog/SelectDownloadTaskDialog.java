package com.belritra.anyukit.dialog;

import android.app.Activity;
import android.view.View;

import com.belritra.anyukit.LinkApplication;
import com.belritra.anyukit.R;
import com.belritra.anyukit.share.SharedPreferencesUtils;

/**
 * How many downloads run at once: one, or several for pro users. A user who is not pro and picks
 * several is offered the upgrade, and the setting stays as it was.
 */
public class SelectDownloadTaskDialog extends ConfirmDialog {
    private OnDownloadTaskListener mListener;

    public SelectDownloadTaskDialog(Activity activity) {
        super(activity);
        setTexts(activity.getString(R.string.simultaneous_downloads), "");
        addOption(R.string.one_task, 0);
        addOption(R.string.multi_task, 1);
        mOk.setVisibility(View.GONE);
    }

    public void setOnDownloadTaskListener(OnDownloadTaskListener listener) {
        mListener = listener;
    }

    @Override
    protected void submit(Object... values) {
        dismiss();
        boolean multi = (int) values[0] == 1;
        boolean upgrade = multi && !LinkApplication.getApplication().isPro();
        if (!upgrade) {
            // This is stored as "1" or "0". maxTasks in FileDownloadManager reads anything other
            // than empty or "0" as three at once.
            SharedPreferencesUtils.setKey(mActivity, SharedPreferencesUtils.IS_MULTITHREADING, multi ? "1" : "0");
        }
        if (mListener != null) {
            // isUpgrade is true exactly when the setting was left unchanged.
            mListener.onDownloadTask(multi, upgrade);
        }
    }

    public interface OnDownloadTaskListener {
        void onDownloadTask(boolean isMultiThreading, boolean isUpgrade);
    }
}
