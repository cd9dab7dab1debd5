/*
 * Hosts the library view as a screen of its own. onCreate wires the view to this activity, turns
 * on its back button, opens the downloads tab and loads data. It connects the player only when a
 * player service instance already exists. Back presses go to the library first, and onDestroy
 * removes the listeners that were added.
 */
package com.belritra.anyukit.view.library;

import android.os.Bundle;

import com.belritra.anyukit.R;
import com.belritra.anyukit.music.player.PlayerServicePlus;
import com.belritra.anyukit.view.base.BaseLinkActivity;

/**
 * The Library screen on its own, with a back button.
 */
public class LibraryActivity extends BaseLinkActivity {
    private LibraryLayoutViewNeo mLibrary;
    private PlayerServicePlus mPlayerService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        mLibrary = findViewById(R.id.library_view);
        mLibrary.setmActivity(this);
        mLibrary.init(this);
        mLibrary.setActivity(this);
        mLibrary.setBack(true);
        mLibrary.switchToDownloads();
        mLibrary.getData();
        mPlayerService = PlayerServicePlus.Instance();
        if (mPlayerService != null) {
            mLibrary.setPlayerService(mPlayerService);
            mLibrary.initPlayer();
        }
    }

    @Override
    public void onBackPressed() {
        if (!mLibrary.backPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The play listener is removed only when the player was connected in onCreate.
        if (mPlayerService != null) {
            mLibrary.removePlaylistener();
        }
        mLibrary.removeDownloadListener();
        mLibrary.removeSpeedUpListener();
    }
}
