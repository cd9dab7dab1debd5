/*
 * Shows a title, message and confirm/cancel pair from the dialog_confirm layout, plus an input, a
 * check box and an option list that subclasses reveal or fill. Confirm goes through onConfirm,
 * which subclasses override to check or do work before calling submit. Submit and cancel both
 * dismiss first and then call the inherited mOnSubmitListener, if set, with onSubmit(values) or
 * onCancel. Rows added with addOption submit their single integer code.
 */
package com.belritra.anyukit.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritra.anyukit.R;
import com.kcode.lib.base.dialog.BaseDialog;

/**
 * A question with a confirm and a cancel button: confirm submits, cancel cancels. The app's other
 * dialogs are built on it: a check box, a list of options that each submit their code.
 */
public class ConfirmDialog extends BaseDialog {
    protected final Activity mActivity;
    protected final TextView mTitle;
    protected final TextView mMessage;
    protected final EditText mInput;
    protected final CheckBox mCheck;
    protected final LinearLayout mOptions;
    protected final Button mOk;
    protected final Button mCancel;

    public ConfirmDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        setContentView(R.layout.dialog_confirm);
        mTitle = findViewById(R.id.dialog_title);
        mMessage = findViewById(R.id.dialog_message);
        mInput = findViewById(R.id.dialog_input);
        mCheck = findViewById(R.id.dialog_check);
        mOptions = findViewById(R.id.dialog_options);
        mOk = findViewById(R.id.dialog_ok);
        mCancel = findViewById(R.id.dialog_cancel);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        // Cancel dismisses before notifying, so the listener runs with the dialog already closed.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnSubmitListener != null) {
                    mOnSubmitListener.onCancel();
                }
            }
        });
    }

    public void showDialog(String title, String content, String button) {
        setTexts(title, content);
        mOk.setText(button);
        show();
    }

    /**
     * An empty or null title or content hides its view instead of leaving a blank line;
     * setTexts("", message) shows only the message.
     */
    protected void setTexts(String title, String content) {
        mTitle.setText(title);
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        mMessage.setText(content);
        mMessage.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }

    protected void onConfirm() {
        submit();
    }

    /**
     * The values reach onSubmit as given: a plain confirm passes an empty array, an option row
     * passes one Integer.
     */
    protected void submit(Object... values) {
        dismiss();
        if (mOnSubmitListener != null) {
            mOnSubmitListener.onSubmit(values);
        }
    }

    /**
     * A row that submits its code.
     */
    protected void addOption(int textRes, final int code) {
        // Inflated against mOptions without attaching, so it takes that parent's layout params,
        // then appended, so rows appear in call order.
        TextView option = (TextView) getLayoutInflater().inflate(R.layout.item_dialog_option, mOptions, false);
        option.setText(textRes);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(code);
            }
        });
        mOptions.addView(option);
    }
}
