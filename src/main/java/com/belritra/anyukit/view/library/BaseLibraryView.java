/*
 * Base for a Library page. The subclass's layout is inflated into the FrameLayout, and the list
 * and the tip view that stands in for it are looked up by id. The screen hands in the activity,
 * the player service, the listener and the parent view through setters before use. initData,
 * deleteAll, deleteSelectData and setHome are empty hooks for subclasses. showDataComplete and
 * showDownloadNoData switch between the list and the tip. showBottomDialog can add a track to the
 * shared queue, then lists the queue in a dialog at the bottom, marking the current track.
 */
package com.belritra.anyukit.view.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.anyukit.DataBaseManager;
import com.belritra.anyukit.R;
import com.belritra.anyukit.entity.BaseMultiEntity;
import com.belritra.anyukit.entity.LibraryFileItem;
import com.belritra.anyukit.music.MusicContent;
import com.belritra.anyukit.music.player.MusicPlayerList;
import com.belritra.anyukit.music.player.PlayerServicePlus;
import com.belritra.anyukit.view.browser.ItemLoginDiscoverActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the Library screen: its layout holds the list (rv_library) and the tip shown in its
 * place (library_loading). Pages that need their content loaded show "loading" until it is.
 */
public abstract class BaseLibraryView extends FrameLayout {
    protected RecyclerView mRv;
    protected LoadingView mLoading;
    protected Activity mActivity;
    protected OnItemSelectListener mListener;
    protected View mParentView;
    protected PlayerServicePlus mPlayerService;

    public BaseLibraryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getLayout and needContentLayout run from this constructor, before the subclass's field
        // initialisers, so they must not rely on subclass fields.
        LayoutInflater.from(context).inflate(getLayout(), this);
        // Both ids must be in the subclass's layout, or these lookups return null.
        mRv = findViewById(R.id.rv_library);
        mLoading = findViewById(R.id.library_loading);
        if (needContentLayout()) {
            mLoading.showFirstTip(getResources().getString(R.string.loading));
        }
    }

    protected abstract int getLayout();

    protected abstract boolean needContentLayout();

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Empty by default; pages that care override it.
     */
    public void setHome(boolean isHome) {
    }

    public void setPlayerService(PlayerServicePlus playerService) {
        mPlayerService = playerService;
    }

    public void setListener(OnItemSelectListener listener) {
        mListener = listener;
    }

    public void setParentView(View parentView) {
        mParentView = parentView;
    }

    /**
     * Empty hook for pages that load content.
     */
    protected void initData() {
    }

    protected void deleteAll() {
    }

    public void deleteSelectData(boolean deleteFile) {
    }

    protected void showDataComplete() {
        // Hides the tip and shows the list once rows are ready.
        mLoading.setVisibility(GONE);
        mRv.setVisibility(VISIBLE);
    }

    protected void showDownloadNoData() {
        mRv.setVisibility(GONE);
        // The tip takes the list's place with the empty message.
        mLoading.showFirstTip(getResources().getString(R.string.no_files_yet));
    }

    /**
     * The selected files among the rows.
     */
    public List<BaseMultiEntity> getSelectList(List list) {
        List<BaseMultiEntity> selected = new ArrayList<>();
        for (Object row : list) {
            // Only LibraryFileItem rows can be selected; rows of any other kind are skipped.
            if (row instanceof LibraryFileItem && ((LibraryFileItem) row).isSelected()) {
                selected.add((LibraryFileItem) row);
            }
        }
        return selected;
    }

    /**
     * Opens the file's source page, to look at it or to log in there.
     */
    protected void loadDiscoverUrl(LibraryFileItem fileItem) {
        // Auto-close is off, so the page stays open after a login is detected.
        mActivity.startActivity(new Intent(mActivity, ItemLoginDiscoverActivity.class)
                .putExtra("url_extra", fileItem.getMediaSource())
                .putExtra("EXTRA_FLAG_AUTO_CLOSE", false));
    }

    /**
     * The play queue, from the bottom of the screen; a track handed in is added to it first,
     * after the current one.
     */
    public void showBottomDialog(Object item, boolean fromBottom) {
        // Nothing is shown while the player service has no instance.
        PlayerServicePlus service = PlayerServicePlus.Instance();
        if (service == null) {
            return;
        }
        MusicPlayerList player = service.getPlayList();
        if (item instanceof MusicContent.MusicItem) {
            MusicContent.MusicItem music = (MusicContent.MusicItem) item;
            // Records the track in the database playlist and keeps the returned id on the item.
            music.setId(DataBaseManager.Instance(getContext()).addToPlaylist(music.getFileId(), 1, false, null));
            // restart is false, so playback of the current track goes on.
            player.addMusic(music, false);
        }
        List<String> titles = new ArrayList<>();
        for (MusicContent.MusicItem music : player.getPlayList()) {
            // The current track is found by identity and gets a play mark before its title.
            titles.add((music == player.getCurrentMusic() ? "\u25B6 " : "") + music.getTitle());
        }
        ListView list = new ListView(mActivity);
        list.setBackgroundColor(getResources().getColor(android.R.color.white));
        list.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, titles));
        Dialog dialog = new Dialog(mActivity);
        dialog.setTitle(R.string.playlist);
        dialog.setContentView(list);
        // Anchored to the bottom and stretched to full width.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Called when a row of a page is chosen.
     */
    public interface OnItemSelectListener {
        void onItemSelect();
    }
}
