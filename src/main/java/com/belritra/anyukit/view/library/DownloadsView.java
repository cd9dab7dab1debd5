/*
 * Shows the library's download section: active downloads and finished files share one RecyclerView
 * driven by DownloadingAdapter. getData reads library rows on a small thread pool, then on the UI
 * thread rebuilds mList, the same list the adapter displays, into headers, file rows, banners and
 * a footer. The listeners set in initAdapter send each tap by row type and child view to playback,
 * download start, popup menus or dialogs, and batch-select mode turns taps into selection toggles.
 * setActivity has to run before any tap, since it builds the live-end dialog and the ringtone
 * helper and registers the adapter with DataBaseManager; the notify helpers move adapter updates
 * onto the UI thread.
 */
package com.belritra.anyukit.view.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belritra.anyukit.DataBaseManager;
import com.belritra.anyukit.LinkApplication;
import com.belritra.anyukit.MainActivity;
import com.belritra.anyukit.R;
import com.belritra.anyukit.config.DataTrace;
import com.belritra.anyukit.custom.CustomToast;
import com.belritra.anyukit.custom.manager.CustomLinearLayoutManager;
import com.belritra.anyukit.dialog.ConfirmDialog;
import com.belritra.anyukit.dialog.ConfirmLiveEndDialog;
import com.belritra.anyukit.dialog.DownloadSettingDialog;
import com.belritra.anyukit.dialog.FeedbackHelpCenterDialog;
import com.belritra.anyukit.dialog.MediaInfoDialog;
import com.belritra.anyukit.dialog.RenameMusicDialog;
import com.belritra.anyukit.dialog.SelectQualityFragmentDialog;
import com.belritra.anyukit.dialog.VocalRemoveDownloadDialog;
import com.belritra.anyukit.download.FileDownloadManager;
import com.belritra.anyukit.entity.BaseMultiEntity;
import com.belritra.anyukit.entity.BroadcastEntity;
import com.belritra.anyukit.entity.FooterEntity;
import com.belritra.anyukit.entity.HeaderEntity;
import com.belritra.anyukit.entity.LibraryFileItem;
import com.belritra.anyukit.music.MusicContent;
import com.belritra.anyukit.music.player.MusicPlayerList;
import com.belritra.anyukit.music.player.PlayerServicePlus;
import com.belritra.anyukit.pop.CustomPopMenu;
import com.belritra.anyukit.pop.bean.PopMenuItem;
import com.belritra.anyukit.pop.menu.base.BasePopupWindow;
import com.belritra.anyukit.router.IntentHelper;
import com.belritra.anyukit.share.SharedPreferencesUtils;
import com.belritra.anyukit.utils.GooglePlayUtils;
import com.belritra.anyukit.utils.RingtoneManager;
import com.belritra.anyukit.utils.UIUtil;
import com.belritra.anyukit.utils.share.ShareUtils;
import com.belritra.anyukit.view.base.BaseLinkActivity;
import com.belritra.anyukit.view.browser.ItemLoginDiscoverActivity;
import com.belritra.anyukit.view.library.adapter.DownloadingAdapter;
import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the adapter's NotifyUpdateListener, so DownloadingAdapter can ask for full refreshes,
 * single-row refreshes or a live-end check, and each request goes through this view's thread-aware
 * notify helpers.
 */
public class DownloadsView extends BaseLibraryView implements DownloadingAdapter.NotifyUpdateListener {

    /**
     * initAdapter passes this exact list instance to the adapter, so every clear, add or remove
     * here is what the RecyclerView shows after the next notify. It holds mixed row types:
     * headers, LibraryFileItem rows, banners and a footer.
     */
    private List<BaseMultiEntity> mList = new ArrayList<>();
    private DownloadingAdapter mDownloadsMultipleAdapter;
    /**
     * Running sum of vertical scroll deltas since the last toTop reset. The scroll listener
     * compares it with the height of the first visible row. With rows 120 tall, scrolls of 50 and
     * then 80 give 130, which is at least 120, so the back-to-top button appears.
     */
    private int mScrollHeight = 0;
    /**
     * Stays null until setPlayerService is called, and both play paths in initAdapter return early
     * while it is null.
     */
    private PlayerServicePlus playerService;
    private RingtoneManager ringtoneManager;
    /**
     * Created once in initConfirmLiveEnd. It carries the id of the live download waiting for
     * confirmation, and -1 there is treated as no pending file by onLiveEnd and onSubmit.
     */
    private ConfirmLiveEndDialog confirmLiveEndDialog;

    private TextView tvDownloadStorage;
    private LinearLayout llDownloadStorage;

    /**
     * Three threads with an unbounded LinkedBlockingQueue: extra getData calls queue up instead of
     * being rejected. Up to three can read the database at once, and each one ends in its own full
     * rebuild on the UI thread.
     */
    private ThreadPoolExecutor threadPool = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    {
        // Idle threads end, so a view that is discarded leaves none of them running.
        threadPool.allowCoreThreadTimeOut(true);
    }
    /**
     * A field initializer runs after the superclass constructor returns, so this lookup finds the
     * button only if that constructor has already set up the view hierarchy.
     */
    private ImageView mToTop = findViewById(R.id.to_top);

    /**
     * Only this constructor binds the storage bar views and fills in the storage text. initAdapter
     * depends on mRv from the base class being ready at this point.
     */
    public DownloadsView(Context context) {
        super(context, null);

        llDownloadStorage = findViewById(R.id.ll_download_storage);
        tvDownloadStorage = findViewById(R.id.tv_download_storage);

        initAdapter();
        // Reads the storage sizes synchronously on whatever thread builds the view.
        setStorageText(tvDownloadStorage);
    }

    /**
     * Builds the adapter only: it binds no storage bar views and writes no storage text.
     */
    public DownloadsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter();
    }

    /**
     * With every duration at zero and change animations off, the frequent notifyItemChanged calls
     * during downloads redraw rows in place instead of cross-fading. The cast works with
     * RecyclerView's default DefaultItemAnimator, which extends SimpleItemAnimator.
     */
    public void closeDefaultAnimator() {
        mRv.getItemAnimator().setAddDuration(0L);
        mRv.getItemAnimator().setChangeDuration(0L);
        mRv.getItemAnimator().setMoveDuration(0L);
        mRv.getItemAnimator().setRemoveDuration(0L);
        ((SimpleItemAnimator) mRv.getItemAnimator()).setSupportsChangeAnimations(false);
    }


    /**
     * Goes through notifyAdapter, so the adapter can call this from any thread.
     */
    @Override
    public void onNotifyDataSetChange() {
        notifyAdapter();
    }

    /**
     * This view ignores the download count.
     */
    @Override
    public void onNotifyDownloads(int downloads) {

    }

    @Override
    public void onTop() {
        toTop();
    }

    /**
     * Posted so the scroll happens after any pending layout. mScrollHeight is reset to zero so the
     * scroll sum starts again from the top and matches the hidden button.
     */
    private void toTop() {
        post(new Runnable() {
            @Override
            public void run() {
                mRv.scrollToPosition(0);
                mScrollHeight = 0;
                mToTop.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onNotifyItemChange(int pos, int type) {
        notifyDataItemChange(pos, type);
    }

    @Override
    public void onNotifyItemChangeDelay(int pos, int type) {
        notifyDataItemChangeDelay(pos, type);
    }

    /**
     * Dismisses the live-end confirmation only when it was shown for the same file that ended. A
     * value of -1 on either side means there is nothing to match: with the dialog holding 42, a
     * callback for 42 closes it and one for 43 leaves it open.
     */
    @Override
    public void onLiveEnd(int fileId) {
        if (fileId == -1) {
            return;
        }
        int liveFileId = confirmLiveEndDialog.getFileId();
        if (liveFileId == -1) {
            return;
        }
        if (liveFileId == fileId) {
            confirmLiveEndDialog.dismiss();
        }
    }

    /**
     * The order matters. super sets mActivity first, then the live-end dialog exists before
     * startDownload can need it, and the adapter is registered for both library and playlist
     * changes. ringtoneManager is created last, and the audio popup's ringtone entry uses it, so
     * popups need this call first.
     */
    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        initConfirmLiveEnd(activity);
        initData();
        DataBaseManager.Instance(getContext()).addLibraryListener(mDownloadsMultipleAdapter);
        DataBaseManager.Instance(activity).addPlayListListener(mDownloadsMultipleAdapter);
        mDownloadsMultipleAdapter.setNotifyUpdateListener(this);
        ringtoneManager = new RingtoneManager(activity, activity);
    }

    /**
     * Passes the flag on to the adapter as well as to the base view.
     */
    @Override
    public void setHome(boolean isHome) {
        super.setHome(isHome);
        mDownloadsMultipleAdapter.setHome(isHome);
    }

    /**
     * Stores the service, hands it to the adapter and registers the adapter as the player
     * listener. removePlaylistener undoes that registration. The adapter already exists here
     * because the constructors create it.
     */
    @Override
    public void setPlayerService(PlayerServicePlus playerService) {
        this.playerService = playerService;
        mDownloadsMultipleAdapter.setPlayerService(playerService);
        this.playerService.setListener(mDownloadsMultipleAdapter);
    }

    /**
     * Unregisters the same adapter that setPlayerService registered, and needs playerService to be
     * set.
     */
    public void removePlaylistener() {
        playerService.removeListener(mDownloadsMultipleAdapter);
    }

    /**
     * Builds the adapter over mList, attaches a vertical layout manager and installs every click,
     * long-click, banner and scroll listener. Animations are turned off at the end, after the
     * adapter is attached.
     */
    private void initAdapter() {
        mDownloadsMultipleAdapter = new DownloadingAdapter(getContext(), mList);
        mDownloadsMultipleAdapter.setDownloaded(true);
        final CustomLinearLayoutManager mLinearLayoutManager = new CustomLinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        mRv.setLayoutManager(mLinearLayoutManager);
        // Keeps this list out of nested scrolling with a parent, so scroll distance is tracked
        // only through the listener below.
        mRv.setNestedScrollingEnabled(false);
        mRv.setAdapter(mDownloadsMultipleAdapter);
        // Handles taps on child views. It first checks the row object's type (file, header,
        // footer, or anything else), then the clicked view id. Any exception in a branch is caught
        // and only logged, so one failing action never ends the tap handling.
        mDownloadsMultipleAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, final View view, final int position) {
                try {
                    // The adapter's data is mList, so the position indexes the same rows that
                    // getData built.
                    MultiItemEntity item = (MultiItemEntity) adapter.getData().get(position);
                    if (item instanceof LibraryFileItem) {
                        final LibraryFileItem fileItem = (LibraryFileItem) item;
                        switch (view.getId()) {
                            case R.id.iv_cover:
                            case R.id.name: {
                                // In batch mode a tap on the cover or name toggles selection and
                                // skips opening the source.
                                if (isBatchSelectMode(position, fileItem))
                                    return;
                                // Files with no source do nothing here.
                                if (!TextUtils.isEmpty(fileItem.getMediaSource())) { //has source to open browser
                                    loadDiscoverUrl(fileItem);
                                }
                                break;
                            }
                            // Acts as a play/pause toggle for the track that is already current,
                            // and otherwise starts this file. Only an existing file on disk can be
                            // played.
                            case R.id.iv_play: {
                                    if (FileUtils.exists(fileItem.getFileAbsolutePath())) {
                                        if (fileItem.getMedialocation() == 1) {//audio file
                                            if (playerService == null) {
                                                return;
                                            }
                                            // On an uninitialised playlist the file is started and
                                            // every row is refreshed, so play icons everywhere
                                            // match the new state.
                                            if (!playerService.getPlayList().hasInit()) {
                                                mDownloadsMultipleAdapter.playMusic(fileItem);
                                                mDownloadsMultipleAdapter.notifyDataSetChanged();
                                            } else {//has init
                                                // Matches the player's current music by file id. The
                                                // same track flips between pause and restart and
                                                // refreshes all rows, while a different track simply
                                                // starts playing.
                                                if (MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == fileItem.getId()) {
                                                    if (playerService.isPlaying()) {
                                                        playerService.pause();
                                                    } else {
                                                        playerService.restart();
                                                    }
                                                    mDownloadsMultipleAdapter.notifyDataSetChanged();
                                                } else {
                                                    mDownloadsMultipleAdapter.playMusic(fileItem);
                                                }
                                            }
                                        } else if (fileItem.getMedialocation() == 2) { //video
                                            IntentHelper.playVideoPath(mActivity, fileItem.getFileAbsolutePath(), fileItem.getFileName(), "", fileItem.getId());
                                            // Sends bus event 10005 after launching the video,
                                            // just as the missing-file branch below does.
                                            EventBusManager.sendEvent(new EventBase<>(10005));

                                        }
                                    } else {
                                        // The row exists but its file is gone from disk, so the
                                        // user gets a toast and the same bus event is sent.
                                        CustomToast.showToast(mActivity, getResources().getString(R.string.file_has_deleted), R.drawable.ic_toast_success);
                                        EventBusManager.sendEvent(new EventBase<>(10005));
                                    }
                                break;
                            }
                            case R.id.iv_delete: {
                                // Removes the download task through the download manager using the
                                // row's database id.
                                FileDownloadManager.getInstance(mActivity).delete(fileItem.getDbId());
                                break;
                            }
                            case R.id.iv_more: {
                                showPop(view, fileItem);
                                break;
                            }
                            // Takes the same gated path as a plain row tap on an item at location
                            // 0: live confirmation, retry limit, then start.
                            case R.id.iv_start:{
                                startDownload(fileItem);
                                break;
                            }
                            // Before opening the login page, every download is paused through both
                            // pause calls with true, and the main activity's notify flag is
                            // cleared. itemLoginStartDownLoad calls the same pair with false to
                            // resume. A row with an empty login URL does nothing beyond clearing
                            // the flag.
                            case R.id.tv_yt_login_des:
                            case R.id.tv_yt_login:{
                                MainActivity.Instance().isNotifyItemLogin = false;
                                String  ytlogin = fileItem.getYtLogin_10003();
                                if (!TextUtils.isEmpty(ytlogin)){
                                    if (FileDownloadManager.getInstance(mActivity) != null) {
                                        FileDownloadManager.getInstance(mActivity).pauseAll(true);
                                        FileDownloadManager.getInstance(mActivity).pauseOrStartAll10003(true);
                                    }
                                    DataTrace.dataTrace(mActivity,"url_user_login",null);
                                    Intent intent = new Intent(mActivity, ItemLoginDiscoverActivity.class);
                                    intent.putExtra("url_extra",ytlogin);
                                    // The auto-close extra is false when the login URL contains
                                    // one particular host string, and true for every other URL.
                                    intent.putExtra("EXTRA_FLAG_AUTO_CLOSE",!ytlogin.contains("mixcloud.com"));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    mActivity.startActivity(intent);
                                }
                                break;
                            }
                            case R.id.tv_state_feedback:{
                                // Feedback opens only for failed items, carrying their HTTP code
                                // and source. Taps in any other state are ignored.
                                if (fileItem.isFailed()) {
                                        IntentHelper.toFeedback(mActivity,0,fileItem.getHttpCode(),fileItem.getMediaSource());
                                    }
                                break;
                            }
                        }
                    } else if (item instanceof HeaderEntity) {
                        // The header row's children: clear all active downloads, clear all
                        // finished files, or open download settings. The first two ask for
                        // confirmation before deleting.
                        switch (view.getId()) {
                            case R.id.tv_clear: {
                                deleteAll();
                                break;
                            }
                            case R.id.tv_clear_downloaded:{
                                deleteAllDownloaded();
                                break;
                            }
                            case R.id.iv_download_setting:{
                                DataTrace.dataTrace(mActivity,"library_dl_setting",null);
                                initDownloadSettingDialog();
                                break;
                            }
                        }
                    } else if (item instanceof FooterEntity) {
                        // Flips the adapter's expand flag, the same toggle that tapping the footer
                        // row itself triggers in the item click listener.
                        if (view.getId() == R.id.tv_open) {
                            if (!mDownloadsMultipleAdapter.isExpand()) {
                                mDownloadsMultipleAdapter.setExpand(true);
                            } else {
                                mDownloadsMultipleAdapter.setExpand(false);
                            }
                        }
                    } else {
                        // Every other row type reaches here (banner rows). Their close buttons ask
                        // the hosting activity, cast to BaseLinkActivity, to show its remove-ad
                        // dialog.
                        if (view.getId() == R.id.iv_close || view.getId() == R.id.iv_download_close) {
                            if (mActivity != null) {
                                ((BaseLinkActivity) mActivity).showRemoveAdDialog("library_");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A long press outside batch mode selects this row, opens batch mode through the parent
        // layout and reports the selection. In batch mode, a long press on a selected row
        // deselects it and closes batch mode. Returning false, as for an unselected row in batch
        // mode or a non-file row, does not consume the press.
        mDownloadsMultipleAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                MultiItemEntity item = mList.get(position);
                if (item instanceof LibraryFileItem) {
                    LibraryFileItem fileItem = (LibraryFileItem) item;
                    // mParentView must be a LibraryLayoutViewNeo, since batch mode is opened and
                    // closed there.
                    LibraryLayoutViewNeo mainView = (LibraryLayoutViewNeo) mParentView;
                    if (!mDownloadsMultipleAdapter.isBatchSelectMode()) {
                        fileItem.setSelected(true);
                        mainView.openBatchMode();
                        if (mListener != null) {
                            mListener.onItemSelect();
                        }
                        return true;
                    } else {
                        if (fileItem.isSelected()) {
                            fileItem.setSelected(false);
                            mainView.closeBatchMode();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // A plain row tap does one of four things: starts a location 0 item, does nothing for
        // location 5, plays an existing file, or reports a missing one. In batch mode it only
        // toggles selection. Tapping the footer row expands or collapses the list.
        mDownloadsMultipleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MultiItemEntity item = mList.get(position);
                if (item instanceof LibraryFileItem) {
                    LibraryFileItem fileItem = (LibraryFileItem) item;
                    //in batch select mode
                    if (isBatchSelectMode(position, fileItem)) {
                        return;
                    }
                    if (fileItem.getMedialocation() == 0) {//download new one
                        startDownload(fileItem);
                    } else if (fileItem.getMedialocation() == 5) {

                    } else if (FileUtils.exists(fileItem.getFileAbsolutePath())) {
                        if (fileItem.getMedialocation() == 1) {//audio file
                            if (playerService == null) {
                                return;
                            }
                            if (!playerService.getPlayList().hasInit()) {
                                mDownloadsMultipleAdapter.playMusic(fileItem);
                                mDownloadsMultipleAdapter.notifyDataChange();
                            } else {//has init
                                // Unlike the play button, tapping the row of the current track
                                // opens the full player instead of pausing it.
                                if (mDownloadsMultipleAdapter.getCurrentFileId() == fileItem.getId()) {
                                    IntentHelper.showMusicPlayer(mActivity);
                                } else {
                                    mDownloadsMultipleAdapter.playMusic(fileItem);
                                }
                            }
                        } else if (fileItem.getMedialocation() == 2) { //video
                            IntentHelper.playVideoPath(mActivity, fileItem.getFileAbsolutePath(), fileItem.getFileName(), "", fileItem.getId());
                            EventBusManager.sendEvent(new EventBase<>(10005));

                        }
                    } else {
                        CustomToast.showToast(mActivity, getResources().getString(R.string.file_has_deleted), R.drawable.ic_toast_success);
                        EventBusManager.sendEvent(new EventBase<>(10005));
                    }
                }else if(item instanceof FooterEntity){
                    if (!mDownloadsMultipleAdapter.isExpand()) {
                        mDownloadsMultipleAdapter.setExpand(true);
                    } else {
                        mDownloadsMultipleAdapter.setExpand(false);
                    }
                }
            }
        });
        // A tap on the download banner records a trace event and opens an app listing in Google
        // Play.
        mDownloadsMultipleAdapter.setOnDownloadBannerItemClickListener(new DownloadingAdapter.OnDownloadBannerItemClickListener() {
            @Override
            public void onDownloadBannerItemClick(BroadcastEntity broadcastEntity) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("library_downloading_product_click", "library_downloading_product_click");
                DataTrace.dataTrace(mActivity, "library_downloading_product_click", hashMap);
                GooglePlayUtils.openAppInGooglePlay(mActivity,"com.vocalremover.coolo");
            }
        });
        UIUtil.setRecyclerViewDivider(mRv, 0, 15, 15, 0, R.color.color_e6e6e6, 1);
        // Tracks scroll distance to decide when the back-to-top button is shown.
        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is negative when scrolling up, so the sum shrinks again as the user goes back
                // toward the top.
                mScrollHeight += dy;
                // The type check keeps the cast safe. The manager read from mRv is the same one
                // that onScrolled received.
                if (recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager) {
                    CustomLinearLayoutManager mLayoutManager = (CustomLinearLayoutManager) mRv.getLayoutManager();
                    View mView = mLayoutManager.findViewByPosition(mLayoutManager.findFirstVisibleItemPosition());
                    // No first visible view exists when nothing is laid out, for example on an
                    // empty list, and the button then keeps its current state.
                    if (mView == null) {
                        return;
                    }
                    int mHeight = mView.getHeight();
                    // The threshold is the height of whichever row is first visible now, so it
                    // changes as rows of different heights scroll past.
                    if (mScrollHeight >= mHeight) {
                        mToTop.setVisibility(View.VISIBLE);
                    } else {
                        mToTop.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The button goes through onTop, which posts toTop, so a tap and an external onTop call
        // behave the same way.
        mToTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTop();
            }
        });
        closeDefaultAnimator();
    }

    /**
     * Resumes downloads after an item login by clearing both pause states that the login row
     * handler set with true.
     */
    public void itemLoginStartDownLoad(){
        if (FileDownloadManager.getInstance(mActivity) != null) {
            FileDownloadManager.getInstance(mActivity).pauseAll(false);
            FileDownloadManager.getInstance(mActivity).pauseOrStartAll10003(false);
        }
    }


    /**
     * Three gates come before a download starts. A live stream needs confirmation unless the user
     * chose to remember it. After two counted retries with a non-200 code, a help dialog is shown
     * instead. Any other non-200 attempt is counted and then started. It returns true only when a
     * dialog was shown instead of starting.
     */
    private boolean startDownload(final LibraryFileItem fileItem) {
        if (FileDownloadManager.getInstance(mActivity) != null) {
            // The stored value LIVE_END is what onSubmit writes when the remember box is checked,
            // and once it is there live downloads start with no dialog.
            if (fileItem.isHttpLive() && !SharedPreferencesUtils.getKey(getContext(), "LIVE_END").equals("LIVE_END")) {
                // The dialog keeps the database id, cast to int, so its submit handler can start
                // this download and onLiveEnd can match it.
                confirmLiveEndDialog.setFileId((int) fileItem.getDbId());
                String string = fileItem.isVideo() ? getResources().getString(R.string.quit_video_live) : getResources().getString(R.string.quit_audio_live);
                confirmLiveEndDialog.showDialog(string);
                return true;
            }
            // With retryCount 2 and code 404, the count becomes 3 and the help dialog opens with
            // no start. With count 1 and 404, the count becomes 2 and the download starts. With
            // any count and code 200, it starts without counting.
            if(fileItem.getRetryCount() >= 2 && fileItem.getHttpCode() != 200){
                fileItem.incrementRetryCount();
                showFeedBackHelpCenterDialog(fileItem);
                return true;
            }
            if(fileItem.getHttpCode() != 200){
                fileItem.incrementRetryCount();
            }
            FileDownloadManager.getInstance(mActivity).startDownload(fileItem.getDbId());
        }
        return false;
    }

    /**
     * Submit opens feedback carrying the item's HTTP code and source, and cancel opens the help
     * center page about slow downloads. Nothing is shown while mActivity is null.
     */
    private void  showFeedBackHelpCenterDialog(final LibraryFileItem fileItem) {
        if (mActivity != null) {
            FeedbackHelpCenterDialog mDialog = new FeedbackHelpCenterDialog(mActivity);
            mDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
                @Override
                public void onSubmit(Object... values) {
                    IntentHelper.toFeedback(mActivity,0,fileItem.getHttpCode(),fileItem.getMediaSource());
                }

                @Override
                public void onCancel(){
                    IntentHelper.toHelpCenter(mActivity, LinkApplication.getApplication().makeEntireUrl(R.string.me_help_open_download_slow),
                        getResources().getString(R.string.me_help_center));
                }
            });
            mDialog.show();
        }
    }

    /**
     * In batch mode a click only toggles selection, refreshes that row with NOTIFY_CHECKED and
     * reports the change. It returns true so the caller skips its normal action.
     */
    private boolean isBatchSelectMode(int position, LibraryFileItem fileItem) {
        if (mDownloadsMultipleAdapter.isBatchSelectMode()) {
            fileItem.setSelected(!fileItem.isSelected());
            notifyDataItemChange(position, DownloadingAdapter.NOTIFY_CHECKED);
            if (mListener != null) {
                mListener.onItemSelect();
            }
            return true;
        }
        return false;
    }

    /**
     * The dialog is created once but its listener is set again on each call, and a newer listener
     * replaces an older one. On submit, the remember choice is saved first, then the stored file
     * id is started unless it is -1.
     */
    private void initConfirmLiveEnd(final Activity activity) {
        if (confirmLiveEndDialog == null) {
            confirmLiveEndDialog = new ConfirmLiveEndDialog(activity);
        }
        confirmLiveEndDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... values) {
                if(confirmLiveEndDialog.isRemember()){
                    // With this key saved, startDownload no longer stops live items for
                    // confirmation.
                    SharedPreferencesUtils.setKey(activity, "LIVE_END","LIVE_END");
                }
                int liveFileId = confirmLiveEndDialog.getFileId();
                if (liveFileId == -1) {
                    return;
                }
                FileDownloadManager.getInstance(mActivity).startDownload(confirmLiveEndDialog.getFileId());
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The listener is set right after showing the dialog. That works because the user can only
     * submit in a later UI event, after this method has returned.
     */
    private void initDownloadSettingDialog() {
        DownloadSettingDialog downloadSettingDialog = new DownloadSettingDialog(mActivity);
        downloadSettingDialog.showDownloadSettingDialog();
        downloadSettingDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... values) {
                // values[0] must be an Integer, because the cast unboxes it. Type 2 opens the
                // storage folder picker, type 3 opens the quality dialog, and any other value is
                // ignored.
                int type = (int) values[0];
                switch (type) {
                    case 2:
                        LocalFolderUpgrade.Instance().selectNewLocation ( mActivity,true );
                        break;
                    case 3:
                        initSelectQualityDialog();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The chosen quality is saved under DEFAULT_QUALITY and the type argument is not used. The
     * dialog is shown only when the host is MainActivity or LibraryActivity; any other activity
     * shows nothing.
     */
    private void initSelectQualityDialog() {
        if (mActivity != null) {
            SelectQualityFragmentDialog selectQualityFragmentDialog = new SelectQualityFragmentDialog();
            selectQualityFragmentDialog.setOnQualityAndTypeListener(new SelectQualityFragmentDialog.OnQualityAndTypeListener() {
                @Override
                public void OnQualityAndType(String quality,String type) {
                    SharedPreferencesUtils.setKey(mActivity,"DEFAULT_QUALITY",quality);
                }

                @Override
                public void OnVocalRemove() {
                    // Passes the quality dialog along so that cancelling the vocal remover prompt
                    // can switch its toggle back off.
                    showVocalRemoveDialog(selectQualityFragmentDialog);
                }
            });
            if (mActivity instanceof MainActivity) {
                selectQualityFragmentDialog.show(((MainActivity) mActivity).getSupportFragmentManager(), "selectQuality");
            } else if (mActivity instanceof LibraryActivity) {
                selectQualityFragmentDialog.show(((LibraryActivity) mActivity).getSupportFragmentManager(), "selectQuality");
            }
        }
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Reads the library rows on a pool thread, then rebuilds the whole row list on the UI thread,
     * where the RecyclerView reads it, and tells the adapter. Row order is: downloads header,
     * active downloads, optional banner, optional footer, then the downloaded header, downloaded
     * files and a closing TYPE_DOWNLOADED_BANNER entry.
     */
    public void getData(final BroadcastEntity broadcastEntity) { // 获取downloads 和 downloaded 列表
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The database read runs on a pool thread, and only the finished ArrayList is
                // handed to the UI thread.
                final ArrayList<DataBaseManager.LibraryItem> libraryList = DataBaseManager.Instance(getContext()).getAllLibraryItems(DataBaseManager.LOCATION_ALL, false);
                // mActivity must already be set through setActivity, because the rebuild is posted
                // through it.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mList) {
                            // The list is cleared and refilled in one main-thread turn, so no
                            // other rebuild can interleave its rows with this one.
                            mList.clear();
                            // Copies the manager's global pause state into the adapter, so the
                            // rebuilt rows show the right pause or resume controls.
                            mDownloadsMultipleAdapter.pauseAll(FileDownloadManager.getInstance(mActivity).isPauseAll());
                            // Both adapter sublists are emptied before refilling, so repeated
                            // getData calls never leave duplicate rows.
                            mDownloadsMultipleAdapter.getDownloads().clear();
                            mDownloadsMultipleAdapter.getDownloaded().clear();
                            for (int i = 0; i < libraryList.size(); i++) {
                                DataBaseManager.LibraryItem libraryItem = libraryList.get(i);
                                // Only rows at locations 1, 2 or 5 count as finished files. Items
                                // still in progress come from the download manager instead of this
                                // query.
                                if (libraryItem.mLocation == 1 || libraryItem.mLocation == 2 ||libraryItem.mLocation == 5) {
                                    mDownloadsMultipleAdapter.getDownloaded().add(new LibraryFileItem(libraryList.get(i)));
                                }
                            }
                            if (FileDownloadManager.getInstance(mActivity) != null) {
                                mDownloadsMultipleAdapter.getDownloads().addAll(FileDownloadManager.getInstance(mActivity).getDownloads());
                            }
                            if (broadcastEntity != null) {
                                mDownloadsMultipleAdapter.setDownLoadBannerData(broadcastEntity);
                            }
                            // The section appears only when there are active downloads. With 6 of
                            // them, the rows are a header with count 6, the six rows, the banner
                            // if given, and a footer, with downloadLessThan4(false). Exactly 4 or
                            // fewer takes the other branch.
                            if (mDownloadsMultipleAdapter.getDownloads().size() > 0) {
                                mList.add(new HeaderEntity(DownloadingAdapter.TYPE_DOWNLOADS_HEADER, mDownloadsMultipleAdapter.getDownloads().size()));

                                if (mDownloadsMultipleAdapter.getDownloads().size()>4){
                                    mList.addAll(mDownloadsMultipleAdapter.getDownloads());
                                    if (broadcastEntity!=null){
                                        broadcastEntity.setItemType(DownloadingAdapter.TYPE_DOWNLOADS_BANNER);
                                        mList.add(broadcastEntity);
                                    }
                                    mList.add(new FooterEntity(DownloadingAdapter.TYPE_DOWNLOADS_FOOTER));
                                    mDownloadsMultipleAdapter.downloadLessThan4(false);
                                }else {
                                    // With 3 downloads, the third is marked last and added after a
                                    // header with count 3, then the optional banner follows, with
                                    // no footer and downloadLessThan4(true).
                                    mDownloadsMultipleAdapter.getDownloads().get(mDownloadsMultipleAdapter.getDownloads().size()-1).setLast(true);
                                    mList.addAll(mDownloadsMultipleAdapter.getDownloads());
                                    if (broadcastEntity!=null){
                                        broadcastEntity.setItemType(DownloadingAdapter.TYPE_DOWNLOADS_BANNER);
                                        mList.add(broadcastEntity);
                                    }
                                    mDownloadsMultipleAdapter.downloadLessThan4(true);
                                }
                            }
                            // An empty finished list adds no header, no rows and no closing banner
                            // entry. hideDownloadBannerAD later removes that banner entry by its
                            // type.
                            if (mDownloadsMultipleAdapter.getDownloaded().size() > 0) {
                                mList.add(new HeaderEntity(DownloadingAdapter.TYPE_DOWNLOADED_HEADER, mDownloadsMultipleAdapter.getDownloaded().size()));
                                mList.addAll(mDownloadsMultipleAdapter.getDownloaded());
                                mList.add(new BaseMultiEntity(DownloadingAdapter.TYPE_DOWNLOADED_BANNER));
                            }
                            // This already runs on the UI thread, so notifyAdapter updates the
                            // adapter immediately instead of posting.
                            notifyAdapter();
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation, then lets the adapter delete every finished file. Cancel does
     * nothing.
     */
    private void deleteAllDownloaded() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);
        confirmDialog.showDialog(getResources().getString(R.string.delete_all_downloaded), "",getResources().getString(R.string.delete));
        confirmDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... values) {
                mDownloadsMultipleAdapter.deleteAllDownloadFile();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The menu depends on whether the file exists, its location value and whether it has a source.
     * Each switch position follows the order of addItem calls, so adding or reordering an entry
     * means renumbering the cases to match.
     */
    private void showPop(final View v, final LibraryFileItem fileItem) {
        // When the file is missing or not a regular file, the menu offers only the source link (if
        // there is one) and delete. Delete here only removes the library row, since there is no
        // file to erase.
        if(!FileUtils.exists(fileItem.getFileAbsolutePath()) || !FileUtils.isFile(fileItem.getFileAbsolutePath())){
            if (!TextUtils.isEmpty(fileItem.getMediaSource())) {
                new CustomPopMenu(mActivity, v)
                        .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePopupWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object data) {
                                switch (position) {
                                    case 0:
                                        loadDiscoverUrl(fileItem);
                                        break;
                                    case 1:
                                        DataBaseManager.Instance(mActivity).removeFromLibrary(fileItem.getId(),true);
                                        break;
                                }
                            }
                        })
                        .show();
            }else {
                new CustomPopMenu(mActivity, v)
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePopupWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object data) {
                                switch (position) {
                                    case 0:
                                        DataBaseManager.Instance(mActivity).removeFromLibrary(fileItem.getId(),true);
                                        break;
                                }
                            }
                        })
                        .show();
            }

                // Bus event 10005 is sent whenever this missing-file menu is shown, and the return
                // stops the location-based menus below from opening too.
                EventBusManager.sendEvent(new EventBase<>(10005));
                return;
        }
        //文件存在 是音频文件
        if (fileItem.getMedialocation() == 1) {
            // An audio file with a source gets eight entries, positions 0 to 7. Without a source
            // it gets four: details, rename, share, delete.
            if (!TextUtils.isEmpty(fileItem.getMediaSource())) {
                new CustomPopMenu(mActivity, v)
                        .addItem(new PopMenuItem(R.drawable.ic_more_playlist, getResources().getString(R.string.add_to_playlist)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_ring, getResources().getString(R.string.set_as_ringtone)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_vocal, getResources().getString(R.string.vocal_remover)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                        .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePopupWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object data) {
                                switch (position) {
                                    case 0:
                                        // A track with an empty duration cannot go into a
                                        // playlist, so the user gets a toast instead of the bottom
                                        // dialog.
                                        if (TextUtils.isEmpty(fileItem.getDuration())) {
                                            CustomToast.showToast(mActivity, getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
                                        } else {
                                            showBottomDialog(new MusicContent.MusicItem(fileItem), false);
                                        }
                                        break;
                                    case 1:
                                        loadDiscoverUrl(fileItem);
                                        break;
                                    case 2:
                                        MediaInfoDialog mediaInfoDialog = new MediaInfoDialog(mActivity, fileItem,true);
                                        mediaInfoDialog.showDialog();
                                        break;
                                    case 3:
                                        // Uses the ringtoneManager created in setActivity.
                                        ringtoneManager.setRingtone(fileItem.getFileAbsolutePath(), fileItem.getFileName(), 1);
                                        break;
                                    case 4:
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("library_filesmore_product_click", "library_filesmore_product_click");
                                        DataTrace.dataTrace(mActivity, "library_filesmore_product_click", hashMap);
                                        // Records a trace event before the prompt that leads to
                                        // the Play Store listing.
                                        showItemVocalRemoveDialog();
                                        break;
                                    case 5:
                                        RenameMusicDialog renameMusicDialog = new RenameMusicDialog(mActivity, fileItem.getId(),true,fileItem);
                                        renameMusicDialog.showDialog(fileItem.getFileName());
                                        break;
                                    case 6:
                                        ShareUtils.shareFile(mActivity, "file", "Share", "", fileItem.getFileAbsolutePath());
                                        break;
                                    case 7:
                                        // The file is erased on a separate thread, while the
                                        // library row is removed at once on the UI thread, so the
                                        // list updates without waiting for disk I/O.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LinkMobileUtil.get().deletefile(fileItem.getFileAbsolutePath());
                                            }
                                        }).start();
                                        // Passes an empty string when the item has no source, and
                                        // otherwise the value derived by
                                        // LibraryFileItem.getMediaSource with true.
                                        DataBaseManager.Instance(mActivity).removeMusicFromLibrary(fileItem.getId(),TextUtils.isEmpty(fileItem.getMediaSource()) ? "" : LibraryFileItem.getMediaSource(fileItem.getMediaSource(),true),true);
                                        break;
                                }
                            }
                        })
                        .show();
            } else {
                new CustomPopMenu(mActivity, v)
                        .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                        .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePopupWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object data) {
                                switch (position) {
                                    case 0:
                                        MediaInfoDialog mediaInfoDialog = new MediaInfoDialog(mActivity, fileItem,true);
                                        mediaInfoDialog.showDialog();
                                        break;
                                    case 1:
                                        RenameMusicDialog renameMusicDialog = new RenameMusicDialog(mActivity, fileItem.getId(),true,fileItem);
                                        renameMusicDialog.showDialog(fileItem.getFileName());
                                        break;
                                    case 2:
                                        ShareUtils.shareFile(mActivity, "file", "Share", "", fileItem.getFileAbsolutePath());
                                        break;
                                    case 3:
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LinkMobileUtil.get().deletefile(fileItem.getFileAbsolutePath());
                                            }
                                        }).start();
                                        DataBaseManager.Instance(mActivity).removeMusicFromLibrary(fileItem.getId(),TextUtils.isEmpty(fileItem.getMediaSource()) ? "" : LibraryFileItem.getMediaSource(fileItem.getMediaSource(),true),true);
                                        break;
                                }
                            }
                        })
                        .show();
            }

        }
        //文件存在 是视频文件
        if (fileItem.getMedialocation() == 2) {
            // Video menus pass false to MediaInfoDialog where audio passes true. They delete
            // through removeFromLibrary rather than removeMusicFromLibrary, and they have no
            // playlist, ringtone or vocal remover entries.
            if (!TextUtils.isEmpty(fileItem.getMediaSource())) {
                new CustomPopMenu(mActivity, v)
                        .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                        .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePopupWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object data) {
                                switch (position) {
                                    case 0:
                                        loadDiscoverUrl(fileItem);
                                        break;
                                    case 1:
                                        MediaInfoDialog mediaInfoDialog = new MediaInfoDialog(mActivity, fileItem,false);
                                        mediaInfoDialog.showDialog();
                                        break;
                                    case 2:
                                        RenameMusicDialog renameMusicDialog = new RenameMusicDialog(mActivity, fileItem.getId(),true,fileItem);
                                        renameMusicDialog.showDialog(fileItem.getFileName());
                                        break;
                                    case 3:
                                        ShareUtils.shareFile(mActivity, "file", "Share", "", fileItem.getFileAbsolutePath());
                                        break;
                                    case 4:
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LinkMobileUtil.get().deletefile(fileItem.getFileAbsolutePath());
                                            }
                                        }).start();
                                        DataBaseManager.Instance(mActivity).removeFromLibrary(fileItem.getId(),true);
                                        break;
                                }
                            }
                        })
                        .show();
            } else {
                new CustomPopMenu(mActivity, v)
                        .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                        .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePopupWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object data) {
                                switch (position) {
                                    case 0:
                                        MediaInfoDialog mediaInfoDialog = new MediaInfoDialog(mActivity, fileItem,false);
                                        mediaInfoDialog.showDialog();
                                        break;
                                    case 1:
                                        RenameMusicDialog renameMusicDialog = new RenameMusicDialog(mActivity, fileItem.getId(),true,fileItem);
                                        renameMusicDialog.showDialog(fileItem.getFileName());
                                        break;
                                    case 2:
                                        ShareUtils.shareFile(mActivity, "file", "Share", "", fileItem.getFileAbsolutePath());
                                        break;
                                    case 3:
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LinkMobileUtil.get().deletefile(fileItem.getFileAbsolutePath());
                                            }
                                        }).start();
                                        DataBaseManager.Instance(mActivity).removeFromLibrary(fileItem.getId(),true);
                                        break;
                                }
                            }
                        })
                        .show();
            }
        }
        // Items at location 5 offer only the source link (if there is one) and delete. Delete
        // erases the file in the background and removes the library row.
        if (fileItem.getMedialocation() == 5) {
            if (!TextUtils.isEmpty(fileItem.getMediaSource())) {
                new CustomPopMenu(mActivity, v)
                        .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePopupWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object data) {
                                switch (position) {
                                    case 0:
                                        loadDiscoverUrl(fileItem);
                                        break;
                                    case 1:
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LinkMobileUtil.get().deletefile(fileItem.getFileAbsolutePath());
                                            }
                                        }).start();
                                        DataBaseManager.Instance(mActivity).removeFromLibrary(fileItem.getId(),true);
                                        break;
                                }
                            }
                        })
                        .show();
            } else {
                new CustomPopMenu(mActivity, v)
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePopupWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object data) {
                                switch (position) {
                                    case 0:
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LinkMobileUtil.get().deletefile(fileItem.getFileAbsolutePath());
                                            }
                                        }).start();
                                        DataBaseManager.Instance(mActivity).removeFromLibrary(fileItem.getId(),true);
                                        break;
                                }
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Submit records a trace event and opens the app listing. Cancel switches the quality dialog's
     * vocal remover toggle back off, so it doesn't stay on after the user declines.
     */
    private void showVocalRemoveDialog(final SelectQualityFragmentDialog selectQualityFragmentDialog) {
        VocalRemoveDownloadDialog vocalRemoveDownloadDialog = new VocalRemoveDownloadDialog(mActivity);
        vocalRemoveDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... values) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("me_settings_audio_language_click", "me_settings_audio_language_click");
                DataTrace.dataTrace(mActivity, "me_settings_audio_language_click", hashMap);
                GooglePlayUtils.openAppInGooglePlay(mActivity, "com.vocalremover.coolo");
            }

            @Override
            public void onCancel() {
                selectQualityFragmentDialog.closeSwitchButton();
            }
        });
        vocalRemoveDownloadDialog.show();
    }

    /**
     * This variant, opened from a file's menu, records no trace and does nothing on cancel.
     */
    private void showItemVocalRemoveDialog() {
        VocalRemoveDownloadDialog vocalRemoveDownloadDialog = new VocalRemoveDownloadDialog(mActivity);
        vocalRemoveDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... values) {
                GooglePlayUtils.openAppInGooglePlay(mActivity, "com.vocalremover.coolo");
            }

            @Override
            public void onCancel() {

            }
        });
        vocalRemoveDownloadDialog.show();
    }

    /**
     * Runs the base cleanup first, then posts the confirmation so it opens after the current
     * event. Confirming deletes every active download through the manager; finished files are not
     * touched.
     */
    @Override
    protected void deleteAll() {
        super.deleteAll();
        post(new Runnable() {
            @Override
            public void run() {
                final ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);
                confirmDialog.showDialog(getResources().getString(R.string.delete_all_downloading), "", getResources().getString(R.string.clear));
                confirmDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit(Object... values) {
                        if (FileDownloadManager.getInstance(mActivity) != null) {
                            FileDownloadManager.getInstance(mActivity).deleteAllDownloading();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
        });
    }

    /**
     * Returns true, consuming the back press, only when it closes batch mode through the parent
     * layout; otherwise the caller handles back as usual.
     */
    public boolean backPressed() {
        if (mDownloadsMultipleAdapter.isBatchSelectMode()) {
            LibraryLayoutViewNeo mainView = (LibraryLayoutViewNeo) mParentView;
            mainView.closeBatchMode();
            return true;
        }
        return false;
    }

    /**
     * All adapter and visibility updates run on the UI thread: at once when called there, so the
     * RecyclerView hears of a change before its next layout, and posted when called from another
     * thread. An empty list shows the no-tasks tip instead of the list.
     */
    public void notifyAdapter() {
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                mDownloadsMultipleAdapter.notifyDataSetChanged();
                // An empty list hides the RecyclerView and shows the no-tasks tip, and a non-empty
                // list makes the RecyclerView visible again.
                if (mList.size() == 0) {
                    showDownloadNoData();
                } else {
                    mRv.setVisibility(View.VISIBLE);
                    showDataComplete();
                }
                // In batch mode the selection listener hears about every refresh, so selection
                // counts stay in step with rebuilt rows.
                if (mDownloadsMultipleAdapter.isBatchSelectMode()) {
                    if (mListener != null) {
                        mListener.onItemSelect();
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            post(notify);
        }
    }

    /**
     * Always posted, even from the UI thread, so the clear runs after the current message. The
     * no-data state is shown before the adapter is told.
     */
    public void notifyClearAll() {
        post(new Runnable() {
            @Override
            public void run() {
                mList.clear();
                showDownloadNoData();
                mDownloadsMultipleAdapter.notifyDataSetChanged();
                if (mDownloadsMultipleAdapter.isBatchSelectMode()) {
                    if (mListener != null) {
                        mListener.onItemSelect();
                    }
                }
            }
        });
    }

    /**
     * Removes every TYPE_DOWNLOADED_BANNER entry and refreshes. It does not post, so it belongs on
     * the UI thread, where the adapter reads mList.
     */
    public void hideDownloadBannerAD(){
        for (int i = 0 ; i <mList.size() ; i++){
            if (mList.get(i).getItemType() == DownloadingAdapter.TYPE_DOWNLOADED_BANNER){
                mList.remove(i);
            }
        }
        mDownloadsMultipleAdapter.notifyDataSetChanged();

    }

    /**
     * Posted to the UI thread. The payload lets the adapter rebind only part of the row, as with
     * NOTIFY_CHECKED for selection. The position is fixed when this is called, so a rebuild before
     * it runs points it at whatever row is there by then.
     */
    private void notifyDataItemChange(final int pos, final Object type) {
        post(new Runnable() {
            @Override
            public void run() {
                mDownloadsMultipleAdapter.notifyItemChanged(pos, type);
            }
        });
    }

    /**
     * Same as notifyDataItemChange, but it waits 100 ms before telling the adapter.
     */
    private void notifyDataItemChangeDelay(final int pos, final Object type) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mDownloadsMultipleAdapter.notifyItemChanged(pos, type);
            }
        }, 100);
    }

    /**
     * The storage bar hides while batch mode is on and comes back when it ends. The adapter learns
     * the mode before the refresh, so rows redraw in the new mode.
     */
    public void openBatchSelectMode(boolean open) {
        if (open) {
            llDownloadStorage.setVisibility(View.GONE);
        } else {
            llDownloadStorage.setVisibility(View.VISIBLE);
        }

        mDownloadsMultipleAdapter.openBatchSelectMode(open);
        notifyAdapter();
    }

    /**
     * Shows used over total storage of the external storage directory, where used is total minus
     * available. With total 64 and available 20, the text carries 44 and 64, each formatted by
     * LibraryFileItem.getDataSize.
     */
    private void setStorageText(TextView downloadStorage) {

        long total = FileUtils.getSdcardTotalSize(Environment.getExternalStorageDirectory().getAbsolutePath());
        long availableSize = FileUtils.getSdcardAvailableSize(Environment.getExternalStorageDirectory().getAbsolutePath());
        StringBuilder stringBuilder = new StringBuilder("Internal Storage ");
        stringBuilder.append("\t(");
        stringBuilder.append(LibraryFileItem.getDataSize(total - availableSize));
        stringBuilder.append("\t/ ");
        stringBuilder.append(LibraryFileItem.getDataSize(total));
        stringBuilder.append(")");
        downloadStorage.setText(stringBuilder.toString());
    }


    /**
     * Sets the flag on every entry, headers, banners and footer included, then refreshes through
     * notifyAdapter.
     */
    public void allSelect(boolean selectAll) {
        for (BaseMultiEntity entity : mList) {
            entity.setSelected(selectAll);
        }
        onNotifyDataSetChange();
    }

    /**
     * Hides the list and shows the no-tasks tip through the loading view.
     */
    @Override
    protected void showDownloadNoData() {
        super.showDownloadNoData();
        mRv.setVisibility(GONE);
        mLoading.showFirstTip(getResources().getString(R.string.no_tasks_yet));
    }

    /**
     * Refreshes first, then asks the download manager to drop the matching download tasks, when
     * the manager exists.
     */
    @Override
    public void onPlaylistItemsRemove(List entityList) {
        notifyAdapter();
        if (FileDownloadManager.getInstance(mActivity) != null) {
            FileDownloadManager.getInstance(mActivity).deleteMultiDownloads(entityList);
        }
    }

    /**
     * Every selected entry is cast to LibraryFileItem. Files are erased only when deleteFile is
     * true and the location is not 0, each in its own AsyncTask that checks the file still exists.
     * All selected rows are then removed from the database in one call, with the adapter passed
     * along.
     */
    @Override
    public void deleteSelectData(final boolean deleteFile) {
        super.deleteSelectData(deleteFile);
        List<BaseMultiEntity> deleteList = getSelectList(mList);
        for (int i = 0; i < deleteList.size(); i++) {
            final LibraryFileItem fileItem = (LibraryFileItem) deleteList.get(i);
            if (fileItem.getMedialocation() != 0 && deleteFile) {
                new AsyncTask<LibraryFileItem, Integer, Integer>() {
                    @Override
                    protected Integer doInBackground(LibraryFileItem... library) {
                        if (FileUtils.exists(fileItem.getFileAbsolutePath())) {
                            LinkMobileUtil.get().deletefile(fileItem.getFileAbsolutePath());
                        }
                        return 0;
                    }

                    @Override
                    protected void onPostExecute(Integer nReturn) {
                        super.onPostExecute(nReturn);
                    }
                }.execute();
            }
        }
        DataBaseManager.Instance(mActivity).removeMultiFromPlaylist(deleteList, mDownloadsMultipleAdapter);
    }

    /**
     * Returns a new list holding only the file rows, without headers, banners or footer, in
     * display order.
     */
    public List getList() {
        List list = new ArrayList();
        for (BaseMultiEntity entity : mList) {
            if (entity instanceof LibraryFileItem) {
                list.add(entity);
            }
        }
        return list;
    }

    /**
     * Asks the adapter to rebuild its playlist cache from the current context.
     */
    public void updatePlaylistCache() {
        mDownloadsMultipleAdapter.initCache(getContext());
    }

    public DownloadingAdapter getDownloadsAdapter() {
        return mDownloadsMultipleAdapter;
    }

    /**
     * Sets the adapter's speed-up flag; nothing is refreshed here.
     */
    public void updateSpeedUp() {
        mDownloadsMultipleAdapter.setSpeedUpChange(true);
    }

    /**
     * Lets the adapter refresh its pro status, which governs the download banner; does nothing
     * before the adapter exists.
     */
    public void refreshDownloadBannerAD(){
        if (mDownloadsMultipleAdapter != null){
            mDownloadsMultipleAdapter.updateProStatus();
        }
    }

    /**
     * The layout resource this view's base class uses for its content.
     */
    @Override
    protected int getLayout() {
        return R.layout.layout_library_downloads_neo;
    }

    @Override
    protected boolean needContentLayout() {
        return false;
    }

}
