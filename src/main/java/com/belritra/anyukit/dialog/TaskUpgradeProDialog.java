package com.belritra.anyukit.dialog;

import android.app.Activity;

import com.belritra.anyukit.R;

/**
 * Several downloads at once are a pro feature: upgrade (submit) or not.
 */
public class TaskUpgradeProDialog extends ConfirmDialog {

    public TaskUpgradeProDialog(Activity activity) {
        super(activity);
    }

    public void showUpgradeProDialog() {
        // Confirm submits with no values; cancel calls onCancel.
        showDialog(mActivity.getString(R.string.upgrade_to_pro), mActivity.getString(R.string.multi_task_pro),
                mActivity.getString(R.string.upgrade));
    }
}
