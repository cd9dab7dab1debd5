/*
 * Stand-in for the kcode utility library's dialog base (not served): an Android Dialog that hands
 * its result to an OnSubmitListener.
 */
package com.kcode.lib.base.dialog;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
    protected OnSubmitListener mOnSubmitListener;

    public BaseDialog(Context context) {
        super(context);
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        mOnSubmitListener = listener;
    }

    public interface OnSubmitListener {
        void onSubmit(Object... values);

        void onCancel();
    }
}
