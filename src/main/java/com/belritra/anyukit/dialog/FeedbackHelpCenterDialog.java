package com.belritra.anyukit.dialog;

import android.app.Activity;

import com.belritra.anyukit.R;

/**
 * After repeated failures: send feedback (submit) or read the help center (cancel).
 */
public class FeedbackHelpCenterDialog extends ConfirmDialog {

    public FeedbackHelpCenterDialog(Activity activity) {
        super(activity);
        setTexts(activity.getString(R.string.download_keeps_failing), activity.getString(R.string.feedback_or_help));
        mOk.setText(R.string.feedback);
        // The cancel button leads to the help center, so onCancel here means the help choice.
        mCancel.setText(R.string.me_help_center);
    }
}
