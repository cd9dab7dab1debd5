/*
 * Builds the Library screen's title bar from layout_library_title: a back control, a title text,
 * four action ids registered with the superclass, and a player icon that mirrors the player
 * service. The back handler calls the title listener first and then the activity's back handling.
 * refreshPlayState, also reached through initPlayer, reads the service each time it is called, so
 * the icon is only current after such a call.
 */
package com.belritra.anyukit.custom.title;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritra.anyukit.R;
import com.belritra.anyukit.music.player.PlayerServicePlus;

/**
 * The Library's title: back, the title, and the actions search (1), select (2), options (3) and
 * the player (4), whose icon shows whether music plays.
 */
public class LibraryTitleSkinView extends CustomTitleSkinView {
    private final View mBack;
    private final TextView mTitle;
    private final ImageView mPlayer;

    public LibraryTitleSkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_library_title, this);
        mBack = findViewById(R.id.title_back);
        mTitle = findViewById(R.id.title_text);
        mPlayer = findViewById(R.id.title_player);
        addAction(R.id.title_search, 1);
        addAction(R.id.title_batch, 2);
        addAction(R.id.title_options, 3);
        addAction(R.id.title_player, 4);
        // The context must be an Activity, or the cast below fails; the listener, if set, hears
        // onTitleLeft before the back press is handled.
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTitleListener != null) {
                    mTitleListener.onTitleLeft();
                }
                ((Activity) getContext()).onBackPressed();
            }
        });
    }

    public void setBackTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setBackTitle(String title) {
        mTitle.setText(title);
    }

    public void hideBack(boolean hide) {
        mBack.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * The inverse of hideBack: setBack(true) shows the back control, setBack(false) removes it
     * from the layout.
     */
    public void setBack(boolean back) {
        hideBack(!back);
    }

    /**
     * Takes drawable resource ids for the title's four sides, with 0 meaning no drawable on that
     * side.
     */
    public void setBackIcon(int left, int top, int right, int bottom) {
        mTitle.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void initPlayer() {
        refreshPlayState();
    }

    /**
     * The player action shows while a track is loaded, as a pause icon while it plays.
     */
    public void refreshPlayState() {
        PlayerServicePlus service = PlayerServicePlus.Instance();
        // No service instance and no current track both end in clearPlay, which hides the icon.
        if (service == null || service.getPlayList().getCurrentMusic() == null) {
            clearPlay();
            return;
        }
        mPlayer.setVisibility(VISIBLE);
        mPlayer.setImageResource(service.isPlaying() ? R.drawable.ic_pause_blue : R.drawable.ic_play_blue);
    }

    public void clearPlay() {
        mPlayer.setVisibility(GONE);
    }
}
