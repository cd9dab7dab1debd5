/*
 * Music page of the library (location 1): it links the adapter to the player service so the rows
 * follow playback, and turns a tap into play, pause or resume.
 */
package com.belritra.anyukit.view.library;

import android.content.Context;

import com.belritra.anyukit.entity.LibraryFileItem;
import com.belritra.anyukit.music.player.PlayerServicePlus;
import com.belritra.anyukit.router.IntentHelper;

/**
 * The downloaded music: a tap plays the file, or pauses and resumes it when it is the one playing.
 */
public class MusicView extends FilesView {

    public MusicView(Context context) {
        super(context, 1);
    }

    @Override
    public void setPlayerService(PlayerServicePlus playerService) {
        super.setPlayerService(playerService);
        mAdapter.setPlayerService(playerService);
        // From here on the adapter receives player events; removePlaylistener undoes this
        // registration.
        playerService.setListener(mAdapter);
    }

    public void removePlaylistener() {
        if (mPlayerService != null) {
            mPlayerService.removeListener(mAdapter);
        }
    }

    public void updatePlaylistCache() {
        mAdapter.initCache(getContext());
    }

    public void onLastPlayMusicDelete() {
        // An id of -1 matches no row, so no row is shown as the playing one.
        mAdapter.setCurrentFileId(-1);
        notifyAdapter();
    }

    /**
     * Plays the file, next in the queue; showPlayer opens the player screen too.
     */
    public void playSingle(LibraryFileItem fileItem, boolean showPlayer) {
        // Without a player service nothing is played and the player screen is not opened.
        if (mPlayerService == null) {
            return;
        }
        mAdapter.playMusic(fileItem);
        notifyAdapter();
        if (showPlayer) {
            IntentHelper.showMusicPlayer(mActivity);
        }
    }

    @Override
    protected void onFileTap(LibraryFileItem item) {
        // A tap toggles pause only when the playlist is set up and the tapped row is the current
        // file; any other tap starts that file instead.
        if (mPlayerService != null && mPlayerService.getPlayList().hasInit() && mAdapter.getCurrentFileId() == item.getId()) {
            if (mPlayerService.isPlaying()) {
                mPlayerService.pause();
            } else {
                mPlayerService.restart();
            }
            notifyAdapter();
        } else {
            playSingle(item, false);
        }
    }
}
