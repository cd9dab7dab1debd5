package com.belritra.anyukit.dialog;

import android.app.Activity;

import com.belritra.anyukit.R;

/**
 * The vocal remover app's offer: get it from the store (submit) or not (cancel).
 */
public class VocalRemoveDownloadDialog extends ConfirmDialog {

    public VocalRemoveDownloadDialog(Activity activity) {
        super(activity);
        setTexts(activity.getString(R.string.vocal_remover), activity.getString(R.string.vocal_remover_offer));
        // The texts are set here, so a plain show() is enough.
        mOk.setText(R.string.get_it);
    }
}
