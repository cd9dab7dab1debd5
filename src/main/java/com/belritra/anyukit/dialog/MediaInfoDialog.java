/*
 * Shows one library item's details in the media_info format string under a music or video title,
 * with a single close button that submits nothing.
 */
package com.belritra.anyukit.dialog;

import android.app.Activity;
import android.view.View;

import com.belritra.anyukit.R;
import com.belritra.anyukit.entity.LibraryFileItem;

/**
 * A downloaded file's details: name, path, duration, format, size and date, and its source.
 */
public class MediaInfoDialog extends ConfirmDialog {
    private final LibraryFileItem mFileItem;
    private final boolean mIsMusic;

    public MediaInfoDialog(Activity activity, LibraryFileItem fileItem, boolean isMusic) {
        super(activity);
        mFileItem = fileItem;
        mIsMusic = isMusic;
        // Only the confirm button remains, relabelled close; pressing it dismisses through submit
        // with no values.
        mCancel.setVisibility(View.GONE);
        mOk.setText(R.string.close);
    }

    public void showDialog() {
        // Null duration or source become empty strings, so the formatted text never reads null.
        String duration = mFileItem.getDuration() == null ? "" : mFileItem.getDuration();
        String source = mFileItem.getMediaSource() == null ? "" : mFileItem.getMediaSource();
        setTexts(mActivity.getString(mIsMusic ? R.string.music_details : R.string.video_details),
                mActivity.getString(R.string.media_info, mFileItem.getFileName(), mFileItem.getFileAbsolutePath(),
                        duration, mFileItem.getFinishedFormatText(), source));
        show();
    }
}
