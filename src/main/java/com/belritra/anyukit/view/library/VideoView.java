package com.belritra.anyukit.view.library;

import android.content.Context;

import com.belritra.anyukit.entity.LibraryFileItem;
import com.belritra.anyukit.router.IntentHelper;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;

/**
 * The downloaded videos: a tap plays the file in the system's player.
 */
public class VideoView extends FilesView {

    public VideoView(Context context) {
        // Location 2: the video rows.
        super(context, 2);
    }

    /**
     * With sendEvent the app is told that a video was opened (event 10005).
     */
    public void playVideo(LibraryFileItem fileItem, boolean sendEvent) {
        IntentHelper.playVideoPath(mActivity, fileItem.getFileAbsolutePath(), fileItem.getFileName(), "", fileItem.getId());
        if (sendEvent) {
            EventBusManager.sendEvent(new EventBase<>(10005));
        }
    }

    @Override
    protected void onFileTap(LibraryFileItem item) {
        // A tap from the list always sends the video-opened event.
        playVideo(item, true);
    }
}
