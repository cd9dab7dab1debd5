/*
 * Takes a new name in the text input and, on confirm, applies it to the library row, the player's
 * current track and, if asked, the file on disk, then submits the name. The work runs inside
 * onConfirm, so the dialog closes only after it is done.
 */
package com.belritra.anyukit.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.belritra.anyukit.DataBaseManager;
import com.belritra.anyukit.R;
import com.belritra.anyukit.entity.LibraryFileItem;
import com.belritra.anyukit.music.player.PlayerServicePlus;

import java.io.File;

/**
 * Renames a downloaded file: its library row, the playing title, and with renameFile the file
 * on disk too (its extension kept). An empty name is refused.
 */
public class RenameMusicDialog extends ConfirmDialog {
    private final int mFileId;
    private final boolean mRenameFile;
    private final LibraryFileItem mFileItem;

    public RenameMusicDialog(Activity activity, int fileId, boolean renameFile, LibraryFileItem fileItem) {
        super(activity);
        mFileId = fileId;
        mRenameFile = renameFile;
        mFileItem = fileItem;
        mInput.setVisibility(View.VISIBLE);
        mOk.setText(R.string.rename);
    }

    public void showDialog(String name) {
        setTexts(mActivity.getString(R.string.rename), "");
        mInput.setText(name);
        show();
    }

    @Override
    protected void onConfirm() {
        String name = mInput.getText().toString().trim();
        // Whitespace-only input trims to empty; the toast shows and the dialog stays open.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(mActivity, R.string.name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        String path = mFileItem.getFileAbsolutePath();
        if (mRenameFile && path != null) {
            File file = new File(path);
            String fileName = file.getName();
            // Only a dot after the first character counts as an extension: renaming song.mp3 to
            // tune gives tune.mp3, while .hidden has its dot at 0 and keeps no extension.
            int dot = fileName.lastIndexOf('.');
            File renamed = new File(file.getParentFile(), name + (dot > 0 ? fileName.substring(dot) : ""));
            // If the move fails, path stays the old one and the database still gets the new name
            // with that path.
            if (file.renameTo(renamed)) {
                path = renamed.getAbsolutePath();
            }
        }
        DataBaseManager.Instance(mActivity).renameLibraryItem(mFileId, name, path);
        if (PlayerServicePlus.Instance() != null) {
            // The old name comes from mFileItem, which this method leaves unchanged.
            PlayerServicePlus.Instance().renameCurrentMusic(mFileId, mFileItem.getFileName(), name);
        }
        submit(name);
    }
}
