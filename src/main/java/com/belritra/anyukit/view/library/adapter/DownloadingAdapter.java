/*
 * A multi-type RecyclerView adapter for the library screen, with two sections: downloads in
 * progress and finished downloads. The downloads section holds a header, the item rows, an
 * optional ad banner row and an optional expand footer. The finished section holds a header and
 * its items. The class keeps three lists in step: the flat row list mData, the in-progress list
 * mDownloads and the finished list mDownloaded. Download-engine callbacks, database library
 * callbacks and playlist callbacks change these lists, and the class then asks its
 * NotifyUpdateListener to redraw, either fully or one row at a time with an integer payload that
 * picks a partial rebind. It also tracks the playing file id so the matching finished row is
 * highlighted, and playlist callbacks need setPlayerService to have been called first.
 */
package com.belritra.anyukit.view.library.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.anyukit.DataBaseManager;
import com.belritra.anyukit.LinkApplication;
import com.belritra.anyukit.R;
import com.belritra.anyukit.business.SpeedUp;
import com.belritra.anyukit.config.DataTrace;
import com.belritra.anyukit.custom.SwitchLayout;
import com.belritra.anyukit.custom.text.CustomTextSkinView;
import com.belritra.anyukit.download.OnDownloadDataOperateListener;
import com.belritra.anyukit.download.OnFileDownloadListener;
import com.belritra.anyukit.entity.BaseMultiEntity;
import com.belritra.anyukit.entity.BehaviorBean;
import com.belritra.anyukit.entity.BroadcastEntity;
import com.belritra.anyukit.entity.FooterEntity;
import com.belritra.anyukit.entity.HeaderEntity;
import com.belritra.anyukit.entity.LibraryFileItem;
import com.belritra.anyukit.music.MusicContent;
import com.belritra.anyukit.music.player.MusicPlayerList;
import com.belritra.anyukit.music.player.PlayerServicePlus;
import com.belritra.anyukit.picasso.PicassoUtils;
import com.belritra.anyukit.share.SharedPreferencesUtils;
import com.belritra.anyukit.view.banner.adapter.ImageAdapter;
import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.log.L;
import com.kcode.lib.utils.ColorHelper;
import com.kcode.lib.utils.DrawableHelper;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.StringUtil;
import com.kcode.lib.utils.gson.GsonUtils;
import com.kcode.lib.utils.media.MediaUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Much of the class assumes a fixed layout of mData: the downloads header sits at index 0 and
 * download rows follow at indices 1 to mDownloads.size(). Because of this, a download's row index
 * is computed as mDownloads.indexOf(item) + 1, and an index of 0 means the item is not in
 * mDownloads.
 */
public class DownloadingAdapter extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder>
        implements DataBaseManager.LibraryListener, DataBaseManager.PlaylistListener, PlayerServicePlus.PlayMusicChangeListener, OnFileDownloadListener, OnDownloadDataOperateListener {
    /**
     * Set by setDownloadingLastItem. It is true while there are four or fewer downloads, and
     * convertDownloadsItem then gives the row flagged as last a dp30 bottom margin.
     */
    private boolean mLessThan4;
    private int downloadsCount = 0;
    /**
     * In-progress items, newest first, because addDownloads inserts at index 0. They are the same
     * objects shown at mData rows 1 to size.
     */
    private List<LibraryFileItem> mDownloads = new ArrayList<>();
    /**
     * Finished items with medialocation 1, 2 or 5, in arrival order. Rename, remove and duplicate
     * checks search this list by file id.
     */
    private List<LibraryFileItem> mDownloaded = new ArrayList<>();
    private PlayerServicePlus playerService;
    private MusicContent.MusicItem musicItem;
    /**
     * File id of the current or last played track; -1 means none. convertDownloadedItem compares
     * it with item.getId() to pick the highlighted row.
     */
    private int mCurrentFileId = -1;
    private boolean music_init = false;
    /**
     * Payload values handed to notifyDataItemChange; convertDownloadsItem reads the first payload
     * to choose between a progress-only refresh and a full status redraw.
     */
    public static final int NOTIFY_PROGRESS = 7;
    public static final int NOTIFY_DOWNLOAD_PROGRESS = 8;
    public static final int NOTIFY_PAUSE_START = 9;
    public static final int NOTIFY_CHECKED = 10;
    private boolean downloaded;
    /**
     * Starts true; addDownloads sets it to false whenever a new download is inserted.
     */
    private boolean pauseAll = true;
    private boolean home;
    private NotifyUpdateListener notifyUpdateListener;
    private boolean expand;
    private Context mContext;
    /**
     * A one-shot flag. While it is true, the next bind of the downloads header copies the SpeedUp
     * state into the switch and then clears the flag, so later binds do not push the stored state
     * over the switch. setSpeedUpChange raises it again.
     */
    private boolean speedUpChange = true;
    /**
     * The ad entity inserted as the downloads banner row. While it is null, addDownloadsBanner
     * adds nothing.
     */
    private BroadcastEntity mBroadcastEntity = null;

    /**
     * Row view types, each mapped to a layout in the constructor. Values 7 to 10 are left out
     * because those numbers serve as payload codes.
     */
    public static final int TYPE_DOWNLOADS_HEADER = 1;
    public static final int TYPE_DOWNLOADS_ITEM = 2;
    public static final int TYPE_DOWNLOADS_FOOTER = 3;
    public static final int TYPE_DOWNLOADED_HEADER = 4;
    public static final int TYPE_DOWNLOADED_ITEM = 5;
    public static final int TYPE_EMPTY = 6;
    public static final int TYPE_DOWNLOADED_BANNER = 11;
    public static final int TYPE_DOWNLOADS_BANNER = 12;
    /**
     * When true, download and finished rows show a selection check and hide their per-row
     * controls.
     */
    private boolean batchSelectMode;

    /**
     * Restores the playing item saved as JSON under the "CURRENT_PLAY" preference so the highlight
     * survives a restart. A missing key leaves mCurrentFileId at -1, and a parse failure only
     * prints a stack trace.
     */
    public void initCache(Context context) {
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(context, "CURRENT_PLAY"))) {
            try {
                Object result = GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(context, "CURRENT_PLAY"), MusicContent.MusicItem.class);
                // The instanceof test also rejects a null result, so only a real MusicItem updates
                // the fields.
                if (result instanceof MusicContent.MusicItem) {
                    musicItem = (MusicContent.MusicItem) result;
                    mCurrentFileId = musicItem.getFileId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers one layout per row type so the base adapter can inflate rows by entity type,
     * stores the context and loads the cached play state. The context is later cast to Activity
     * for ad banners.
     */
    public DownloadingAdapter(Context context, List<BaseMultiEntity> data) {
        super(data);
        addItemType(TYPE_DOWNLOADS_HEADER, R.layout.layout_downloads_head);
        addItemType(TYPE_DOWNLOADS_ITEM, R.layout.layout_downloading_item);
        addItemType(TYPE_DOWNLOADS_FOOTER, R.layout.include_expand);
        addItemType(TYPE_DOWNLOADED_HEADER, R.layout.layout_downloaded_head);
        addItemType(TYPE_DOWNLOADED_ITEM, R.layout.layout_downloaded_item);
        addItemType(TYPE_EMPTY, R.layout.include_empty);
        addItemType(TYPE_DOWNLOADED_BANNER, R.layout.layout_banner);
        addItemType(TYPE_DOWNLOADS_BANNER, R.layout.layout_downloading_banner);
        mContext = context;
        initCache(context);
    }

    /**
     * Returns the live field, not a copy, so changes made by the caller reach the adapter's state
     * directly.
     */
    public List<LibraryFileItem> getDownloads() {
        return mDownloads;
    }

    public List<LibraryFileItem> getDownloaded() {
        return mDownloaded;
    }

    public void setPlayerService(PlayerServicePlus playerService) {
        this.playerService = playerService;
    }

    /**
     * While the list is collapsed, any download row (medialocation 0) outside positions 1 to 4 is
     * drawn as an empty row, so only the first four downloads under the header show. Example: six
     * downloads at positions 1 to 6, collapsed, give empty rows at 5 and 6. After setExpand(true),
     * the stored type is used again.
     */
    @Override
    public int getItemViewType(int position) {
        if (!isExpand()) {
            BaseMultiEntity item = mData.get(position);
            if (item instanceof LibraryFileItem) {
                if (((LibraryFileItem) item).getMedialocation() == 0 && (position < 1 || position > 4)) {
                    return TYPE_EMPTY;
                }
            }
        }
        // Otherwise the base class returns the entity's own item type.
        return super.getItemViewType(position);
    }

    /**
     * This payload overload does all the binding, which is why convert is empty. Payloads reach
     * both the header and the download rows so they can redraw partially.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder helper, int position, List<Object> payloads) {
        // The entity is read through the holder's adapter position rather than the position
        // argument, so the row shown always matches what mData holds for this holder now.
        final BaseMultiEntity baseMultiEntity = mData.get(helper.getAdapterPosition());
        // TYPE_EMPTY has no case, so collapsed rows get no binding beyond their layout.
        switch (helper.getItemViewType()) {
            case TYPE_DOWNLOADED_BANNER:
                convertBannerViewItem(helper, baseMultiEntity);
                break;
            case TYPE_DOWNLOADS_BANNER:
                convertDownloadBannerViewItem(helper, baseMultiEntity);
                break;
            case TYPE_DOWNLOADS_HEADER:
                convertHeaderItem(helper, (HeaderEntity) baseMultiEntity, payloads);
                break;
            case TYPE_DOWNLOADS_ITEM:
                if (baseMultiEntity instanceof LibraryFileItem) {
                    convertDownloadsItem(helper, (LibraryFileItem) baseMultiEntity, payloads);
                }
                break;
            case TYPE_DOWNLOADS_FOOTER:
                convertFooterItem(helper);
                break;
            case TYPE_DOWNLOADED_HEADER:
                convertHeaderItem(helper, (HeaderEntity) baseMultiEntity, payloads);
                break;
            case TYPE_DOWNLOADED_ITEM:
                if (baseMultiEntity instanceof LibraryFileItem) {
                    convertDownloadedItem(helper, (LibraryFileItem) baseMultiEntity);
                }
                break;
        }
        // The row whose getParentPosition equals the last index of getData() gets a bottom gap:
        // 68dp on the home screen, 18dp elsewhere. Every other row is reset to 0, because a
        // recycled holder keeps the margin it had on its previous row.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
        if (getParentPosition(baseMultiEntity) == getData().size() - 1) {
            if (home) {
                layoutParams.bottomMargin = PixelUtils.dp2px(mContext, 68);
            } else {
                layoutParams.bottomMargin = PixelUtils.dp2px(mContext, 18f);
            }
            helper.itemView.setLayoutParams(layoutParams);
        } else {
            layoutParams.bottomMargin = PixelUtils.dp2px(mContext, 0);
            helper.itemView.setLayoutParams(layoutParams);
        }
    }


    /**
     * Binds the downloads banner row. In pro builds the row is only hidden. Otherwise the entity's
     * click type chooses between an image carousel built from the single entity and a Unity ad
     * view. The ad view is built once per holder, because the parent's child count is checked
     * first.
     */
    private void convertDownloadBannerViewItem(BaseViewHolder helper, BaseMultiEntity item) {

        if (LinkApplication.getApplication().isPro()) {
            helper.itemView.setVisibility(View.GONE);
        } else {
            if (item instanceof BroadcastEntity) {
                // The close icon's click is handled by the owner of the adapter through the
                // child-click mechanism.
                helper.addOnClickListener(R.id.iv_download_close);
                List<BroadcastEntity> bannerData = new ArrayList<>();
                BroadcastEntity broadcastEntity = (BroadcastEntity) item;
                bannerData.add(broadcastEntity);
                if (broadcastEntity != null) {
                    if (!BehaviorBean.isUnity(broadcastEntity.getBehavior().getClickType())) {
                        Banner banner = helper.getView(R.id.banner_download);
                        banner.setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_download_close).setVisibility(View.VISIBLE);
                        ImageAdapter imageAdapter = new ImageAdapter(bannerData);
                        imageAdapter.setScaleXY(true);
                        // A carousel tap is forwarded with the entity to
                        // mOnDownloadBannerItemClickListener, if one was set.
                        banner.setAdapter(imageAdapter).setIndicator(new CircleIndicator(mContext)).setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(Object data, int position) {
                                if (mOnDownloadBannerItemClickListener != null) {
                                    mOnDownloadBannerItemClickListener.onDownloadBannerItemClick(broadcastEntity);
                                }
                            }
                        });
                        // The carousel advances every 3000 ms; the 5dp dots are spaced 6dp apart,
                        // and the indicator is then pulled 8dp from the right edge.
                        banner.setLoopTime(3000);
                        banner.setIndicatorWidth(PixelUtils.dp2px(mContext, 5), PixelUtils.dp2px(mContext, 5));
                        banner.setIndicatorSpace(PixelUtils.dp2px(mContext, 6));
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) banner.getIndicator().getIndicatorView().getLayoutParams();
                        layoutParams.rightMargin = PixelUtils.dp2px(mContext, 8);
                        banner.getIndicator().getIndicatorView().setLayoutParams(layoutParams);
                    } else {
                        RelativeLayout bannerParent = helper.getView(R.id.rl_banner_download);
                        // An empty parent means this holder has no ad view yet. A holder that
                        // already has one keeps it across rebinds, so the ad is not loaded again.
                        if (bannerParent.getChildCount() == 0) {
                            // Requires mContext to be an Activity. The ad spans the screen width
                            // and the dp75 dimension in height, under placement "banner_home",
                            // which also names the show and click trace events.
                            BannerView mBannerView = new BannerView((Activity) mContext, "banner_home", new UnityBannerSize(PixelUtils.getScreenWidth((Activity) mContext), (int) mContext.getResources().getDimension(R.dimen.dp75)));
                            mBannerView.load();
                            mBannerView.setListener(new BannerView.IListener() {
                                @Override
                                public void onBannerLoaded(BannerView bannerView) {
                                    bannerParent.setVisibility(View.VISIBLE);
                                    helper.getView(R.id.iv_download_close).setVisibility(View.VISIBLE);
                                    // Once the ad has loaded, the row gets a 20dp top margin. The
                                    // bind below sets 5dp synchronously, and this value replaces
                                    // it.
                                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
                                    layoutParams.topMargin = PixelUtils.dp2px(mContext, 20);
                                    helper.itemView.setLayoutParams(layoutParams);
                                    DataTrace.formatDataTrace("ad_banner_%s_show", "home", null);
                                }

                                @Override
                                public void onBannerClick(BannerView bannerView) {
                                    DataTrace.formatDataTrace("ad_banner_%s_click", "home", null);
                                }

                                @Override
                                public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                                    // A failed load hides the whole parent; the close icon keeps
                                    // its previous visibility.
                                    bannerParent.setVisibility(View.GONE);
                                }

                                @Override
                                public void onBannerLeftApplication(BannerView bannerView) {
                                }
                            });
                            bannerParent.removeAllViews();
                            bannerParent.addView(mBannerView);
                        }
                    }
                }
                // Applied on every non-pro bind of a BroadcastEntity, right after the ad listener
                // is set, so a later successful load can replace this top margin.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
                layoutParams.topMargin = PixelUtils.dp2px(mContext, 5);
                helper.itemView.setLayoutParams(layoutParams);
            }
        }

    }

    /**
     * Binds the banner row of the finished section, which is always an ad view under placement
     * "banner_search_result" and built once per holder. Unlike the downloads banner, the pro check
     * runs when the ad finishes loading, so a pro user gets the row collapsed at that point.
     */
    private void convertBannerViewItem(BaseViewHolder helper, BaseMultiEntity item) {
        RelativeLayout bannerParent = helper.getView(R.id.rl_banner);
        helper.addOnClickListener(R.id.iv_close);
        if (bannerParent.getChildCount() == 0) {
            BannerView mBannerView = new BannerView((Activity) mContext, "banner_search_result", new UnityBannerSize(PixelUtils.getScreenWidth((Activity) mContext), (int) mContext.getResources().getDimension(R.dimen.dp75)));
            mBannerView.load();
            mBannerView.setListener(new BannerView.IListener() {
                @Override
                public void onBannerLoaded(BannerView bannerView) {
                    if (!LinkApplication.getApplication().isPro()) {
                        bannerParent.setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_close).setVisibility(View.VISIBLE);
                        DataTrace.formatDataTrace("ad_banner_%s_show", "search_result", null);
                    } else {
                        bannerParent.setVisibility(View.GONE);
                        helper.getView(R.id.iv_close).setVisibility(View.GONE);
                    }

                }

                @Override
                public void onBannerClick(BannerView bannerView) {
                    DataTrace.formatDataTrace("ad_banner_%s_click", "search_result", null);
                }

                @Override
                public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                    bannerParent.setVisibility(View.GONE);
                }

                @Override
                public void onBannerLeftApplication(BannerView bannerView) {
                }
            });
            bannerParent.removeAllViews();
            bannerParent.addView(mBannerView);
        }
        // These margins are set through the convert view's RecyclerView params: dp8 above and dp6
        // below, on every bind.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) helper.getConvertView().getLayoutParams();
        layoutParams.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.dp6);
        layoutParams.topMargin = (int) mContext.getResources().getDimension(R.dimen.dp8);
        helper.getConvertView().setLayoutParams(layoutParams);
    }

    /**
     * Binds both header types from the entity's own type. Non-header entities are ignored, and
     * payloads only decide whether the downloads title is rewritten.
     */
    private void convertHeaderItem(BaseViewHolder helper, BaseMultiEntity item, List payloads) {
        if (!(item instanceof HeaderEntity))
            return;
        final HeaderEntity headerEntity = (HeaderEntity) item;
        switch (headerEntity.getItemType()) {
            case TYPE_DOWNLOADS_HEADER:
                helper.addOnClickListener(R.id.tv_clear);
                helper.addOnClickListener(R.id.iv_download_setting);
                CustomTextSkinView mTvSpeedUp = helper.getView(R.id.tv_speed_up);
                SwitchLayout mSbSpeedUp = helper.getView(R.id.sb_speed_up);
                // The listener is attached again on each bind. A toggle switches speed-up for all
                // downloads, relabels the text, posts an event with code 20026 through the event
                // bus and records a "library_speedup_open" or "library_speedup_close" trace.
                mSbSpeedUp.setListener(new SwitchLayout.OnCheckChangeListener() {
                    @Override
                    public void onChecked(boolean checked) {
                        SpeedUp.getInstance().allSpeedUp(checked);
                        Resources resources = mContext.getResources();
                        mTvSpeedUp.setText(SpeedUp.getInstance().isSpeedUp() ? resources.getString(R.string.speeding_up) : resources.getString(R.string.speed_up));
                        EventBusManager.sendEvent(new EventBase<>(20026));
                        L.e("mSbSpeedUp", "onCheckedChanged " + SpeedUp.getInstance().isSpeedUp() + ",");
                        String trackName = DataTrace.getAppendDataTrace("library_", SpeedUp.getInstance().isSpeedUp() ? "speedup_open" : "speedup_close");
                        DataTrace.dataTrace(mContext, trackName, null);
                    }
                });
                // The speed-up label and switch show only in pro builds; the label text follows
                // the current SpeedUp state on every bind.
                if (LinkApplication.getApplication().isPro()) {
                    mTvSpeedUp.setVisibility(View.VISIBLE);
                    mSbSpeedUp.setVisibility(View.VISIBLE);
                    if (speedUpChange) {
                        L.e("mSbSpeedUp", "setChecked " + SpeedUp.getInstance().isSpeedUp() + ",");
                        speedUpChange = false;
                        mSbSpeedUp.setChecked(SpeedUp.getInstance().isSpeedUp());
                    }
                    mTvSpeedUp.setText(SpeedUp.getInstance().isSpeedUp() ? mContext.getResources().getString(R.string.speeding_up) : mContext.getResources().getString(R.string.speed_up));
                } else {
                    mTvSpeedUp.setVisibility(View.GONE);
                    mSbSpeedUp.setVisibility(View.GONE);
                }
                // The title is rewritten only on a full bind. It is the downloading tab string, a
                // tab, and the count in parentheses; with size 3 it ends in "\t(3)". A payload
                // rebind keeps the previous title.
                if (payloads.isEmpty()) {
                    helper.setText(R.id.tv_title, mContext.getResources().getString(R.string.tab_downloading) + "\t(" + headerEntity.getSize() + ")");
                }
                break;
            case TYPE_DOWNLOADED_HEADER:
                // The finished header hides the settings icon but still registers its click.
                helper.setVisible(R.id.iv_download_setting, false);
                helper.addOnClickListener(R.id.iv_download_setting);
                helper.addOnClickListener(R.id.tv_clear_downloaded);
                helper.setText(R.id.tv_downloaded_count, mContext.getResources().getString(R.string.downloaded) + "\t(" + headerEntity.getSize() + ")");
                break;
        }
    }


    /**
     * The footer label and icon follow the expand state. The tap itself reaches the owner through
     * the tv_open child click, and the owner is expected to call setExpand.
     */
    private void convertFooterItem(BaseViewHolder helper) {
        helper.addOnClickListener(R.id.tv_open);
        CustomTextSkinView skinTextView = helper.getView(R.id.tv_open);
        if (isExpand()) {
            skinTextView.setText(mContext.getResources().getString(R.string.put_away));
            skinTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_put_away, 0);
        } else {
            skinTextView.setText(mContext.getResources().getString(R.string.view_all));
            skinTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_view_all, 0);
        }
    }

    /**
     * Binds a download row. Name, duration, cover, music flag, selection check and live icon are
     * set on every bind. The status area is either fully redrawn (no payloads) or partly updated
     * according to the first payload. The controls are then made to fit batch mode or the item's
     * state.
     */
    private void convertDownloadsItem(BaseViewHolder helper, final LibraryFileItem item, List payloads) {
        helper.addOnClickListener(R.id.iv_delete);
        helper.addOnClickListener(R.id.iv_start);
        helper.addOnClickListener(R.id.tv_state_feedback);
        helper.addOnClickListener(R.id.tv_yt_login);
        helper.addOnClickListener(R.id.tv_yt_login_des);
        helper.addOnClickListener(R.id.iv_cover);
        CustomTextSkinView mTvDownloadName = helper.getView(R.id.name);
        ProgressBar mItemProgressbar = helper.getView(R.id.downloading_item_progressbar);
        CustomTextSkinView mItemFilesize = helper.getView(R.id.downloading_item_filesize);
        CustomTextSkinView mTvStatus = helper.getView(R.id.tv_status);
        CustomTextSkinView mTvStatusPro = helper.getView(R.id.tv_status_pro);
        CustomTextSkinView mTvLogin = helper.getView(R.id.tv_yt_login);
        LinearLayout mTvFeedback = helper.getView(R.id.tv_state_feedback);
        CustomTextSkinView mTvHttpErrorDes = helper.getView(R.id.tv_yt_login_des);
        ImageButton ibResume = helper.getView(R.id.iv_start);
        ImageButton ibWait = helper.getView(R.id.iv_wait);
        ImageView ibMusicFlag = helper.getView(R.id.iv_music_flag);
        RoundedImageView cover = helper.getView(R.id.iv_cover);
        ImageView mIvCheck = helper.getView(R.id.iv_check);
        mTvDownloadName.setText(item.getFileName());
        if (!TextUtils.isEmpty(item.getDuration())) {
            helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_duration, item.getDuration());
        } else {
            helper.getView(R.id.tv_duration).setVisibility(View.GONE);
        }
        // A non-empty cover URL loads at 90x56 dp with grey placeholder and error colours.
        // Otherwise the default avatar is loaded in RGB_565 at the same size.
        if (!TextUtils.isEmpty(item.getCoverUrl())) {
            PicassoUtils.loadImage(mContext, item.getCoverUrl(), cover, R.color.color_c4c4c4, R.color.color_c4c4c4, PixelUtils.dp2px(mContext, 90f), PixelUtils.dp2px(mContext, 56f));
        } else {
            Picasso.with(mContext).load(R.drawable.ic_playlist_default_avatar).placeholder(R.drawable.ic_playlist_default_avatar).error(R.drawable.ic_playlist_default_avatar).config(Bitmap.Config.RGB_565).resize(PixelUtils.dp2px(mContext, 90f), PixelUtils.dp2px(mContext, 56f)).into(cover);
        }
        // Bit 2 hides the music flag even when bit 1 is also set; only bit 1 without bit 2 shows
        // the white-tinted music icon. Example: bit 1 shows the icon, bit 3 hides it, bit 0 hides
        // it.
        if ((item.getBit() & 2) != 0) {
            ibMusicFlag.setVisibility(View.GONE);
        } else if ((item.getBit() & 1) != 0) {
            ibMusicFlag.setVisibility(View.VISIBLE);
            DrawableHelper.withContext(mContext).withColor(mContext.getResources().getColor(android.R.color.white)).withDrawable(R.drawable.ic_format_music).tint().applyTo(ibMusicFlag);
        } else {
            ibMusicFlag.setVisibility(View.GONE);
        }
        mIvCheck.setVisibility(batchSelectMode ? View.VISIBLE : View.GONE);
        mIvCheck.setImageResource(item.isSelected() ? R.drawable.ic_selected : R.drawable.ic_unselect);
        if (item.isHttpLive()) {
            mTvDownloadName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_live, 0);
        } else {
            mTvDownloadName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        if (payloads.isEmpty()) {
            showDownloadingProgress(item, mItemProgressbar, mItemFilesize, mTvStatus, mTvStatusPro, ibResume, ibWait, mTvLogin, mTvDownloadName, mTvHttpErrorDes, mTvFeedback);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
            // The dp30 bottom gap goes only to the row flagged last while four or fewer downloads
            // exist; all other cases reset it to 0 for recycled holders.
            if (mLessThan4) {
                if (item.isLast()) {
                    layoutParams.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.dp30);
                } else {
                    layoutParams.bottomMargin = 0;
                }
            } else {
                layoutParams.bottomMargin = 0;
            }
            helper.itemView.setLayoutParams(layoutParams);
        } else {
            // Only the first payload is read, and only when it is an Integer; any other payload
            // leaves the status area untouched.
            if (payloads.size() > 0 && payloads.get(0) instanceof Integer) {
                Integer data = (Integer) payloads.get(0);
                switch (data) {
                    // The progress-only path used by onConverting: it moves the bar and shows the
                    // converting label, and hides the resume button, the size and the pro status
                    // if they were visible.
                    case NOTIFY_PROGRESS:
                        mItemProgressbar.setProgress(item.getProgress());
                        if (ibResume.getVisibility() == View.VISIBLE) {
                            ibResume.setVisibility(View.INVISIBLE);
                        }
                        if (mItemFilesize.getVisibility() == View.VISIBLE) {
                            mItemFilesize.setVisibility(View.INVISIBLE);
                        }
                        if (mTvStatusPro.getVisibility() == View.VISIBLE) {
                            mTvStatusPro.setVisibility(View.INVISIBLE);
                        }
                        // Status colour follows speed-up: the orange colour when speed-up is on,
                        // the theme primary colour otherwise. showDownloadingProgress uses the
                        // same rule.
                        mTvStatus.setText(getConvertingStr(item.getBit()));
                        mTvStatus.setTextColor(!SpeedUp.getInstance().isSpeedUp() ?
                                ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary)
                                : mContext.getResources().getColor(R.color.color_fcaa28));
                        break;
                    case NOTIFY_DOWNLOAD_PROGRESS:
                        showDownloadingProgress(item, mItemProgressbar, mItemFilesize, mTvStatus, mTvStatusPro, ibResume, ibWait, mTvLogin, mTvDownloadName, mTvHttpErrorDes, mTvFeedback);
                        break;
                }
            }
        }
        // This runs after both bind paths. Batch mode hides every per-row control. Otherwise
        // recoveryDownloadingState sets the resume and wait buttons again from the item state,
        // because the NOTIFY_PROGRESS path does not set them fully.
        if (batchSelectMode) {
            ibResume.setVisibility(View.GONE);
            ibWait.setVisibility(View.GONE);
            mTvLogin.setVisibility(View.GONE);
            mTvHttpErrorDes.setVisibility(View.GONE);
        } else {
            recoveryDownloadingState(item, ibResume, ibWait);
        }
    }

    /**
     * Draws the status area by checking the states in order: converting, failed, downloading,
     * waiting, paused. The first state that holds wins. The progress drawable is set by pro build
     * first and is replaced with the error drawable in the failed branch.
     */
    private void showDownloadingProgress(LibraryFileItem item, ProgressBar mItemProgressbar, CustomTextSkinView mItemFilesize, CustomTextSkinView mTvStatus, CustomTextSkinView mTvStatusPro, ImageButton ibResume, ImageButton ibWait, CustomTextSkinView mTvLogin, CustomTextSkinView mTvDownloadName, CustomTextSkinView mTvHttpErrorDes, LinearLayout mTvFeedback) {
        mItemProgressbar.setProgress(item.getProgress());
        if (LinkApplication.getApplication().isPro()) {
            mItemProgressbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressbar_horizontal_pro, mContext.getTheme()));
        } else {
            mItemProgressbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressbar_horizontal, mContext.getTheme()));
        }
        if (item.isConverting()) {
            ibWait.setVisibility(View.INVISIBLE);
            ibResume.setVisibility(View.INVISIBLE);
            mItemFilesize.setVisibility(View.INVISIBLE);
            mTvStatusPro.setVisibility(View.INVISIBLE);
            mTvStatus.setVisibility(View.VISIBLE);
            mTvLogin.setVisibility(View.GONE);
            mTvHttpErrorDes.setVisibility(View.GONE);
            mTvFeedback.setVisibility(View.GONE);
            mTvStatus.setText(getConvertingStr(item.getBit()));
            mTvStatus.setTextColor(!SpeedUp.getInstance().isSpeedUp() ?
                    ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary)
                    : mContext.getResources().getColor(R.color.color_fcaa28));
        } else if (item.isFailed()) {
            ibWait.setVisibility(View.INVISIBLE);
            mItemFilesize.setVisibility(View.INVISIBLE);
            mTvStatusPro.setVisibility(View.INVISIBLE);
            ibResume.setVisibility(View.VISIBLE);
            // Failed rows whose progress text contains one of these codes show neither status text
            // nor the feedback button.
            if (!TextUtils.isEmpty(item.getProgressText()) && item.getProgressText().contains("10003")
                    || item.getProgressText().contains("100032") || item.getProgressText().contains("100033")) {
                mTvFeedback.setVisibility(View.GONE);
                mTvStatus.setVisibility(View.GONE);
                mTvStatus.setText(mContext.getString(R.string.private_content));
            } else if (!TextUtils.isEmpty(item.getProgressText()) && (item.getProgressText().contains("30005")|| item.getProgressText().contains("10005"))) {
                mTvStatus.setVisibility(View.VISIBLE);
                mTvStatus.setText(mContext.getString(R.string.no_access_content_download));
            }else {
                mTvStatus.setVisibility(View.VISIBLE);
                mTvStatus.setText(item.getProgressText());
                mTvFeedback.setVisibility(View.VISIBLE);
            }
            mTvStatus.setTextColor(mContext.getResources().getColor(R.color.colorFailedTip));
            ibResume.setImageResource(R.drawable.ic_batch_reload_red);
            mItemProgressbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressbar_horizontal_error, mContext.getTheme()));
            // The HTTP code is read as decimal text, so any code containing "10003" (such as
            // 10003, 100032 or 100033) shows the login button and a hint. Exactly 100032 gets the
            // private-video hint; otherwise the hint is chosen by the host found in the media
            // source URL, with a generic hint as fallback.
            if (String.valueOf(item.getHttpCode()).contains("10003")) {
                mTvLogin.setVisibility(View.VISIBLE);
                mTvHttpErrorDes.setVisibility(View.VISIBLE);
                if (String.valueOf(item.getHttpCode()).equals("100032")) {
                    mTvHttpErrorDes.setText(mContext.getString(R.string.login_private_video));
                } else if (item.getMediaSource().contains("tiktok.com")) {
                    mTvHttpErrorDes.setText(mContext.getString(R.string.unlock_the_link_tiktok));
                } else if (item.getMediaSource().contains("reddit.com")) {
                    mTvHttpErrorDes.setText(mContext.getString(R.string.unlock_the_link_reddit));
                } else if (item.getMediaSource().contains("instagram.com")) {
                    mTvHttpErrorDes.setText(mContext.getString(R.string.unlock_the_link_ins));
                } else if (item.getMediaSource().contains("mixcloud.com")) {
                    mTvHttpErrorDes.setText(mContext.getString(R.string.unlock_the_link_mixcloud));
                } else {
                    mTvHttpErrorDes.setText(mContext.getString(R.string.unlock_the_link));
                }
            } else {
                // Any other code clears the hint and hides both login views, so a recycled row
                // does not keep an earlier hint.
                mTvHttpErrorDes.setText("");
                mTvLogin.setVisibility(View.GONE);
                mTvHttpErrorDes.setVisibility(View.GONE);
            }
        } else {
            // A running download shows a pause icon on the resume button, or an end icon for a
            // live stream, and the speed as status text.
            if (item.isDownloading()) {
                mTvFeedback.setVisibility(View.GONE);
                mTvHttpErrorDes.setVisibility(View.GONE);
                mTvLogin.setVisibility(View.GONE);
                ibWait.setVisibility(View.INVISIBLE);
                ibResume.setVisibility(View.VISIBLE);
                mTvStatus.setVisibility(View.VISIBLE);
                mTvStatus.setTextColor(mContext.getResources().getColor(R.color.colorViewBg));
                if (item.isHttpLive()) {
                    ibResume.setImageResource(R.drawable.ic_switch_end);
                } else {
                    ibResume.setImageResource(R.drawable.ic_download_pause);
                }
                int speed_color;
                String speed_text;
                // With speed-up on, the speed goes through the speeding_up_format string in
                // orange; without it, the raw speed string shows in the theme primary colour.
                if (SpeedUp.getInstance().isSpeedUp()) {
                    speed_text = String.format(mContext.getResources().getString(R.string.speeding_up_format), item.getDownloadSpeed());
                    speed_color = mContext.getResources().getColor(R.color.color_fcaa28);
                } else {
                    speed_text = item.getDownloadSpeed();
                    speed_color = ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary);
                }
                mTvStatus.setText(speed_text);
                mTvStatus.setTextColor(speed_color);
                // Progress text starting with "Error" or ending with "converting" is not shown as
                // the size line.
                if (!(item.getProgressText().startsWith("Error") || item.getProgressText().endsWith("converting"))) {
                    mItemFilesize.setText(item.getProgressText());
                } else {
                    mItemFilesize.setText("");
                }
            } else {
                mTvFeedback.setVisibility(View.GONE);
                mTvHttpErrorDes.setVisibility(View.GONE);
                mTvLogin.setVisibility(View.GONE);
                mTvStatusPro.setVisibility(View.INVISIBLE);
                mTvStatus.setVisibility(View.VISIBLE);
                // A paused row and a waiting row differ only here: waiting shows the hourglass
                // button and the wait text, and paused shows the download icon on the resume
                // button.
                if (item.isWaiting()) {
                    mItemFilesize.setVisibility(View.INVISIBLE);
                    ibResume.setVisibility(View.INVISIBLE);
                    ibWait.setVisibility(View.VISIBLE);
                    mTvStatus.setText(mContext.getResources().getString(R.string.download_wait));
                    mTvStatus.setTextColor(ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary));
                } else {
                    ibResume.setVisibility(View.VISIBLE);
                    mItemFilesize.setVisibility(View.VISIBLE);
                    ibWait.setVisibility(View.INVISIBLE);
                    mTvStatus.setText(mContext.getResources().getString(R.string.paused));
                    mTvStatus.setTextColor(mContext.getResources().getColor(R.color.colorViewBg));
                    ibResume.setImageResource(R.drawable.ic_downloads_download);
                }
            }
            // For both downloading and idle rows, the size line shows only once the total size is
            // known (greater than 0). With size 0 the text is cleared, even after the downloading
            // branch set it above.
            if (!(item.getProgressText().startsWith("Error") || item.getProgressText().endsWith("converting"))) {
                if (item.getFileSize() > 0) {
                    mItemFilesize.setText(item.getProgressText());
                    mItemFilesize.setVisibility(View.VISIBLE);
                } else {
                    mItemFilesize.setText("");
                }
            }
        }
    }

    /**
     * Sets only the resume and wait buttons, using the same state order as
     * showDownloadingProgress. Public, so a caller can reset the buttons without a full status
     * redraw.
     */
    public void recoveryDownloadingState(LibraryFileItem item, ImageButton ibResume, ImageButton ibWait) {
        if (item.isConverting()) {
            ibWait.setVisibility(View.INVISIBLE);
            ibResume.setVisibility(View.INVISIBLE);
        } else if (item.isFailed()) {
            ibWait.setVisibility(View.INVISIBLE);
            ibResume.setVisibility(View.VISIBLE);
            ibResume.setImageResource(R.drawable.ic_batch_reload_red);
        } else if (item.isDownloading()) {
            ibWait.setVisibility(View.INVISIBLE);
            ibResume.setVisibility(View.VISIBLE);
            if (item.isHttpLive()) {
                ibResume.setImageResource(R.drawable.ic_switch_end);
            } else {
                ibResume.setImageResource(R.drawable.ic_download_pause);
            }
        } else if (item.isWaiting()) {
            ibResume.setVisibility(View.INVISIBLE);
            ibWait.setVisibility(View.VISIBLE);
        } else {
            ibResume.setVisibility(View.VISIBLE);
            ibWait.setVisibility(View.INVISIBLE);
            ibResume.setImageResource(R.drawable.ic_downloads_download);
        }
    }

    /**
     * Chooses the converting label by the exact value of bit: 1 gives the music-conversion text, 3
     * the video-merge text, and anything else the generic text. The row binders test single flags
     * instead, so bit 5 shows the music flag but gets the generic label here.
     */
    private String getConvertingStr(int bit) {
        String result = mContext.getResources().getString(R.string.converting);
        if (bit == 1) {
            result = mContext.getResources().getString(R.string.converting_music);
        } else if (bit == 3) {
            result = mContext.getResources().getString(R.string.merging_video);
        }
        return result;
    }

    /**
     * Binds a finished row: name, finished-info text, duration (probed when missing), cover, music
     * flag, batch controls, playing highlight and greying when the file is missing. Text colours
     * are set in order, so a later rule overrides an earlier one.
     */
    private void convertDownloadedItem(BaseViewHolder helper, final LibraryFileItem item) {
        helper.addOnClickListener(R.id.iv_more);
        helper.addOnClickListener(R.id.iv_play);
        ImageButton playImageButton = helper.getView(R.id.iv_play);
        ImageButton moreButton = helper.getView(R.id.iv_more);
        CustomTextSkinView mTvName = helper.getView(R.id.name);
        CustomTextSkinView mTvInfo = helper.getView(R.id.info);
        RoundedImageView itemImageView = helper.getView(R.id.iv_cover);
        ImageView ivCheck = helper.getView(R.id.iv_check);
        ImageView ibMusicFlag = helper.getView(R.id.iv_music_flag);
        mTvName.setText(item.getFileName());
        mTvInfo.setText(item.getFinishedFormatText());
        // The duration view is tagged with the item it shows, as the holder may be bound to
        // another item before a probe for this one ends.
        helper.getView(R.id.tv_duration).setTag(item);
        if (!TextUtils.isEmpty(item.getDuration())) {
            helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_duration, item.getDuration());
        } else {
            // The duration is probed off the main thread when the item has none, once per item.
            // onPostExecute leaves a row that shows another item by now, and checks the item again
            // because its duration may have been set while the probe ran.
            new AsyncTask<Void, Void, Long>() {
                @Override
                protected Long doInBackground(Void... params) {
                    // A duration probed earlier is reused from the item, so each item is probed at
                    // most once while the object lives.
                    return item.getProbedDuration() != null ? item.getProbedDuration() : MediaUtils.getAudioDuration(item.getFileAbsolutePath());
                }

                @Override
                protected void onPostExecute(Long duration) {
                    item.setProbedDuration(duration);
                    if (helper.getView(R.id.tv_duration).getTag() != item) {
                        return;
                    }
                    if (TextUtils.isEmpty(item.getDuration())) {
                        // A probed time is shown only for m3u8 items with a positive duration;
                        // formatElapsedTime reads it as seconds, so 125 shows as 02:05. Other
                        // formats hide the duration view.
                        if ("m3u8".equalsIgnoreCase(item.getFormat()) && duration > 0) {
                            helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
                            helper.setText(R.id.tv_duration, DateUtils.formatElapsedTime(duration));
                        } else {
                            helper.getView(R.id.tv_duration).setVisibility(View.GONE);
                        }
                    } else {
                        helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
                        helper.setText(R.id.tv_duration, item.getDuration());
                    }

                }
            }.execute();
        }
        if (!TextUtils.isEmpty(item.getCoverUrl())) {
            PicassoUtils.loadImage(mContext, item.getCoverUrl(), itemImageView, R.drawable.ic_playlist_default_avatar, R.drawable.ic_playlist_default_avatar);
        }
        if ((item.getBit() & 2) != 0) {
            ibMusicFlag.setVisibility(View.GONE);
        } else if ((item.getBit() & 1) != 0) {
            ibMusicFlag.setVisibility(View.VISIBLE);
            DrawableHelper.withContext(mContext).withColor(mContext.getResources().getColor(android.R.color.white)).withDrawable(R.drawable.ic_format_music).tint().applyTo(ibMusicFlag);
        } else {
            ibMusicFlag.setVisibility(View.GONE);
        }
        ivCheck.setVisibility(batchSelectMode ? View.VISIBLE : View.GONE);
        ivCheck.setImageResource(item.isSelected() ? R.drawable.ic_selected : R.drawable.ic_unselect);
        // The right-hand play and more buttons give way to the check icon in batch mode.
        helper.getView(R.id.ll_right).setVisibility(batchSelectMode ? View.GONE : View.VISIBLE);
        // The highlighted row is the one whose file id matches mCurrentFileId. Its play icon
        // follows the player state only when a player service is set; otherwise it keeps the icon
        // from its previous bind.
        if (mCurrentFileId != -1 && mCurrentFileId == item.getId()) {
            if (playerService != null) {
                //正在播放
                if (playerService.isPlaying()) {
                    playImageButton.setImageResource(R.drawable.ic_pause_blue);
                } else {
                    playImageButton.setImageResource(R.drawable.ic_play_blue);
                }
            }
            moreButton.setImageResource(R.drawable.ic_more_blue);
            mTvName.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            mTvInfo.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        } else {
            playImageButton.setImageResource(R.drawable.ic_play_black);
            moreButton.setImageResource(R.drawable.ic_more_vertical);
            // Night mode is read from the preference whose value equals "NIGHT_MODE"; it picks
            // white or black for the name of rows that are not highlighted.
            if (SharedPreferencesUtils.getKey(mContext, "NIGHT_MODE").equals("NIGHT_MODE")) {
                mTvName.setTextColor(mContext.getResources().getColor(android.R.color.white));
            } else {
                mTvName.setTextColor(mContext.getResources().getColor(android.R.color.black));
            }
            mTvInfo.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }
        // A path that does not exist or is not a regular file greys both texts, overriding the
        // highlight colour.
        if (!FileUtils.exists(item.getFileAbsolutePath()) || !FileUtils.isFile(item.getFileAbsolutePath())) {
            mTvName.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            mTvInfo.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }

        // Medialocation 5 rows hide the play button and force black name text. This step runs
        // last, so it overrides both the highlight and the missing-file grey.
        if (item.getMedialocation() == 5) {
            playImageButton.setVisibility(View.INVISIBLE);
            mTvName.setTextColor(mContext.getResources().getColor(android.R.color.black));
        } else {
            playImageButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * getItemViewType reads expand, so the whole list is redrawn to move rows between empty and
     * visible.
     */
    public void setExpand(boolean expand) {
        this.expand = expand;
        notifyDataSetChanged();
    }

    /**
     * Changes the stored type instead of the view type: download rows after the fourth become
     * TYPE_EMPTY. With six downloads, n reaches 4 on the fourth row, and the fifth and sixth are
     * marked empty.
     */
    private void putAway() {
        int n = 0;
        for (BaseMultiEntity baseMultiEntity : mData) {
            if (baseMultiEntity instanceof LibraryFileItem && ((LibraryFileItem) baseMultiEntity).getMedialocation() == 0) {
                if (n == 4) {
                    baseMultiEntity.setItemType(TYPE_EMPTY);
                } else {
                    n++;
                }
            }
        }
    }

    /**
     * Reverses putAway: every download row stored as TYPE_EMPTY becomes a normal download row
     * again.
     */
    private void viewAll() {
        for (BaseMultiEntity baseMultiEntity : mData) {
            if (baseMultiEntity instanceof LibraryFileItem && ((LibraryFileItem) baseMultiEntity).getMedialocation() == 0 && baseMultiEntity.getItemType() == TYPE_EMPTY) {
                baseMultiEntity.setItemType(TYPE_DOWNLOADS_ITEM);
            }
        }
    }


    public boolean isExpand() {
        return expand;
    }

    public void setCurrentFileId(int fileId) {
        mCurrentFileId = fileId;
    }

    public int getCurrentFileId() {
        return mCurrentFileId;
    }

    public void setMusicInit(boolean music_init) {
        this.music_init = music_init;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void pauseAll(boolean pauseAll) {
        this.pauseAll = pauseAll;
    }

    public boolean isPauseAll() {
        return pauseAll;
    }

    /**
     * Public setter for the flag that setDownloadingLastItem maintains.
     */
    public void downloadLessThan4(boolean mLessThan4) {
        this.mLessThan4 = mLessThan4;
    }

    /**
     * Swaps in a new object for the first mData row with the given file id; a local-media call or
     * a null item changes nothing.
     */
    private void setItem(boolean localMedia, LibraryFileItem item, int fileId) {
        if (item == null) {
            return;
        }
        if (!localMedia) {
            for (int i = 0; i < mData.size(); i++) {
                BaseMultiEntity fileItem = mData.get(i);
                if (fileItem instanceof LibraryFileItem && ((LibraryFileItem) fileItem).getId() == fileId) {
                    mData.set(i, item);
                    break;
                }
            }
        }
    }

    /**
     * Adds or refreshes one download and returns a row index. A dbId already in mDownloads is
     * replaced in both lists, and its index + 1 is returned. A new one goes to the front of
     * mDownloads and to mData index 1, under a header added first if missing. Then a footer or a
     * banner is added, the last-row flag is set and the header count is refreshed, and the new
     * size is returned.
     */
    private int addDownloads(LibraryFileItem item, boolean isAdd) {
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem localMedia = mDownloads.get(i);
            if (localMedia.getDbId() == item.getDbId()) {
                mDownloads.set(i, item);
                for (int j = 0; j < mData.size(); j++) {
                    if (mData.get(j) instanceof LibraryFileItem && ((LibraryFileItem) mData.get(j)).getDbId() == item.getDbId()) {
                        mData.set(j, item);
                        break;
                    }
                }
                return i + 1;
            }
        }
        mDownloads.add(0, item);
        // no downloads header yet, insert one
        if (!containsHeader(TYPE_DOWNLOADS_HEADER)) {
            addDownloadsHeader();
        }
        // Index 1 is the first row under the downloads header at index 0, which matches the
        // newest-first order of mDownloads.
        mData.add(1, item);
        int size = mDownloads.size();
        int position = getFooterPosition(TYPE_DOWNLOADS_FOOTER);
        int positionBanner = getBannerPosition(TYPE_DOWNLOADS_BANNER);
        // More than four downloads need the expand footer; four or fewer get the ad row in non-pro
        // builds. Example: adding the fifth download adds a footer, if none exists.
        if (mDownloads.size() > 4) {
            if (position == -1) {
                addDownloadsFooter();
            }
        } else {
            if (!LinkApplication.getApplication().isPro()) {
                if (positionBanner == -1) {
                    addDownloadsBanner();
                }
            }
        }
        // The last flag is cleared on every download row and then set on the row at index size,
        // which is the last download row when the header is at 0.
        initDownloadingItemParams();
        setDownloadingLastItem(size);
        pauseAll(false);
        // Refreshes the header count and drops the banner if pro or empty; this changes mData
        // only, and the caller still asks for a redraw.
        notifyDownloadsItem(TYPE_DOWNLOADS_HEADER);
        notifyDownloadsItem(TYPE_DOWNLOADS_BANNER);
        return size;
    }

    /**
     * The header takes index 0 with the current count, before the new item is inserted at 1.
     */
    private void addDownloadsHeader() {
        HeaderEntity headerEntity = new HeaderEntity(TYPE_DOWNLOADS_HEADER, mDownloads.size());
        mData.add(0, headerEntity);
    }

    /**
     * Pro builds never hold a downloads banner, so the footer always goes directly after the last
     * download row.
     */
    private void addDownloadsFooter() {
        if (LinkApplication.getApplication().isPro()) {
            FooterEntity footerEntity = new FooterEntity(TYPE_DOWNLOADS_FOOTER);
            // The footer goes after the header and all downloads; non-pro builds add one more slot
            // for the banner row when there is one. Example: with 5 downloads, the footer goes to
            // index 6, or to index 7 below a banner.
            mData.add(mDownloads.size() + 1, footerEntity);
        } else {
            FooterEntity footerEntity = new FooterEntity(TYPE_DOWNLOADS_FOOTER);
            mData.add(mDownloads.size() + (getBannerPosition(TYPE_DOWNLOADS_BANNER) == -1 ? 1 : 2), footerEntity);
        }

    }

    /**
     * The banner goes right after the last download row. Its item type is rewritten, so the row
     * binds through convertDownloadBannerViewItem.
     */
    private void addDownloadsBanner() {
        if (!LinkApplication.getApplication().isPro()) {
            if (mBroadcastEntity != null) {
                mBroadcastEntity.setItemType(TYPE_DOWNLOADS_BANNER);
                mData.add(mDownloads.size() + 1, mBroadcastEntity);
            }
        }
    }


    /**
     * Index of the first BroadcastEntity with the given item type, or -1 when there is none.
     */
    private int getBannerPosition(int type) {
        int position = -1;
        for (int i = 0; i < mData.size(); i++) {
            BaseMultiEntity item = mData.get(i);
            if (item instanceof BroadcastEntity) {
                if (item.getItemType() == type) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }


    /**
     * Index of the first FooterEntity with the given item type, or -1 when there is none.
     */
    private int getFooterPosition(int type) {
        int position = -1;
        for (int i = 0; i < mData.size(); i++) {
            BaseMultiEntity item = mData.get(i);
            if (item instanceof FooterEntity) {
                if (item.getItemType() == type) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Appends to mDownloaded but inserts the row directly under the finished header, so the screen
     * shows newest first while mDownloaded keeps arrival order. The header count is then
     * refreshed.
     */
    private void addDownloaded(DataBaseManager.LibraryItem item) {
        LibraryFileItem fileItem = new LibraryFileItem(item);
        mDownloaded.add(fileItem);
        if (!containsHeader(TYPE_DOWNLOADED_HEADER)) {
            addDownloadedHeader();
        }
        addItemBelowDownloadedHeader(fileItem);
        notifyDownloadsItem(TYPE_DOWNLOADED_HEADER);
    }

    private void addDownloadedHeader() {
        int position = -1;
        for (int i = 0; i < mData.size(); i++) {
            BaseMultiEntity item = mData.get(i);
            if (item instanceof FooterEntity) {
                // The downloaded header goes right after the first footer when one exists.
                // Otherwise it goes after the downloads header, its items and the banner row if
                // there is one, or at the top when there are no downloads.
                position = i + 1;
                break;
            }
        }
        if (position == -1) {
            if (mDownloads.size() > 0) {
                // Example: three downloads and a banner fill indices 0 to 4 (header, three rows,
                // banner), so the finished header goes to 3 + 2 = 5.
                position = mDownloads.size() + (getBannerPosition(TYPE_DOWNLOADS_BANNER) == -1 ? 1 : 2);
            } else {
                position = 0;
            }
        }
        mData.add(position, new HeaderEntity(TYPE_DOWNLOADED_HEADER, mDownloaded.size()));
    }

    /**
     * Puts the item right under the first finished header; with no such header the item is not
     * added to mData.
     */
    private void addItemBelowDownloadedHeader(LibraryFileItem fileItem) {
        for (int i = 0; i < mData.size(); i++) {
            BaseMultiEntity item = mData.get(i);
            if (item instanceof HeaderEntity && item.getItemType() == TYPE_DOWNLOADED_HEADER) {
                mData.add(i + 1, fileItem);
                break;
            }
        }
    }

    /**
     * Removes one row and fixes up the section around it. The caller must already have removed the
     * item from mDownloads or mDownloaded, because header counts and footer and banner removal
     * read those sizes. Download rows match by dbId with medialocation 0; finished rows match by
     * file id with medialocation 1, 2 or 5.
     */
    public void deleteItem(boolean localMedia, int id) {
        if (localMedia) {
            for (int i = 0; i < mData.size(); i++) {
                BaseMultiEntity item = mData.get(i);
                if (item instanceof HeaderEntity && item.getItemType() == TYPE_DOWNLOADS_HEADER) {
                    // The header count is refreshed, or the header is removed once the section is
                    // empty. After each removal i is decremented so the next element, now at i, is
                    // not skipped.
                    if (mDownloads.size() != 0) {
                        ((HeaderEntity) item).setSize(mDownloads.size());
                    } else {
                        mData.remove(i);
                        i--;
                    }
                } else if (item instanceof LibraryFileItem && ((LibraryFileItem) item).getMedialocation() == 0 && ((LibraryFileItem) item).getDbId() == id) {
                    mData.remove(i);
                    if (i == mDownloads.size() - 1) {
                        ((LibraryFileItem) item).setLast(true);
                    }
                    i--;
                } else if (item instanceof FooterEntity) {
                    // Collapsing to four or fewer downloads drops the footer; an empty downloads
                    // section also drops every banner row.
                    if (mDownloads.size() <= 4) {
                        mData.remove(i);
                        i--;
                    }
                } else if (item instanceof BroadcastEntity) {
                    if (mDownloads.size() == 0) {
                        mData.remove(i);
                        i--;
                    }
                }
            }
            // The last flag is set again after the removals shifted the rows.
            initDownloadingItemParams();
            if (mDownloads.size() != 0){
                setDownloadingLastItem(mDownloads.size());
            }
        } else {
            for (int i = 0; i < mData.size(); i++) {
                BaseMultiEntity item = mData.get(i);
                if (item instanceof HeaderEntity && item.getItemType() == TYPE_DOWNLOADED_HEADER) {
                    if (mDownloaded.size() != 0) {
                        ((HeaderEntity) item).setSize(mDownloaded.size());
                    } else {
                        mData.remove(i);
                        i--;
                    }
                } else if (item instanceof LibraryFileItem && (((LibraryFileItem) item).getMedialocation() == 1 || ((LibraryFileItem) item).getMedialocation() == 2 || ((LibraryFileItem) item).getMedialocation() == 5) && ((LibraryFileItem) item).getId() == id) {
                    mData.remove(i);
                    i--;
                }
            }
        }

    }

    /**
     * Clears one whole section. Location 0 removes download rows by stored type, plus footers and
     * all banner rows, and clears mDownloads. Any other value removes the finished rows of that
     * medialocation from both lists. The affected header is refreshed after each path, and a full
     * redraw follows.
     */
    private void deleteAllItem(int medialocation) {
        if (medialocation == 0) {
            for (int i = 0; i < mData.size(); i++) {
                BaseMultiEntity item = mData.get(i);
                if (item instanceof LibraryFileItem) {
                    if (item.getItemType() == TYPE_DOWNLOADS_ITEM) {
                        mData.remove(i);
                        i--;
                    }
                } else if (item instanceof FooterEntity) {
                    mData.remove(i);
                    i--;
                }
                // This check is separate from the chain above, so every BroadcastEntity goes, the
                // finished-section banner as well as the downloads one.
                if(item instanceof BroadcastEntity){
                    mData.remove(i);
                    i--;
                }
            }
            mDownloads.clear();

            notifyDownloadsItem(TYPE_DOWNLOADS_HEADER);
            notifyDownloadsItem(TYPE_DOWNLOADS_BANNER);
        } else if (medialocation != 0) {
            for (int i = 0; i < mData.size(); i++) {
                BaseMultiEntity item = mData.get(i);
                if (item instanceof LibraryFileItem && ((LibraryFileItem) item).getMedialocation() == medialocation) {
                    mData.remove(i);
                    i--;
                }
            }
            for (int i = 0; i < mDownloaded.size(); i++) {
                LibraryFileItem item = mDownloaded.get(i);
                if (medialocation == item.getMedialocation()) {
                    mDownloaded.remove(i);
                    i--;
                }
            }
            notifyDownloadsItem(TYPE_DOWNLOADED_HEADER);
        }
        notifyDataChange();
    }


    /**
     * Removes the given items from both backing lists first, matching by dbId, so that
     * deleteItem's size checks see the new counts. Each row is then removed by deleteItem with its
     * dbId, and medialocation 0 selects the downloads path.
     */
    private void deleteMultiItems(List<LibraryFileItem> list) {
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem item = mDownloads.get(i);
            for (LibraryFileItem mediaDetail : list) {
                if (mediaDetail.getDbId() == item.getDbId()) {
                    mDownloads.remove(i);
                    i--;
                }
            }
        }
        for (int i = 0; i < mDownloaded.size(); i++) {
            LibraryFileItem item = mDownloaded.get(i);
            for (LibraryFileItem mediaDetail : list) {
                if (mediaDetail.getDbId() == item.getDbId()) {
                    mDownloaded.remove(i);
                    i--;
                }
            }
        }
        for (LibraryFileItem fileItem : list) {
            deleteItem(fileItem.getMedialocation() == 0, (int) fileItem.getDbId());
        }
        notifyDataChange();
    }

    /**
     * True when mData holds a HeaderEntity of the given type.
     */
    private boolean containsHeader(int type) {
        boolean contains = false;
        for (int i = 0; i < mData.size(); i++) {
            BaseMultiEntity item = mData.get(i);
            if (item instanceof HeaderEntity && item.getItemType() == type) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Despite its name, this changes mData for one section type and does not redraw. Headers get
     * the current count or are removed when their list is empty. A footer is removed at four or
     * fewer downloads. Banner rows are removed in pro builds or when there are no downloads.
     */
    public void notifyDownloadsItem(int type) {
        for (int i = 0; i < mData.size(); i++) {
            BaseMultiEntity item = mData.get(i);
            if (item instanceof HeaderEntity) {
                if (item.getItemType() == TYPE_DOWNLOADS_HEADER) {
                    if (type == TYPE_DOWNLOADS_HEADER) {
                        if (mDownloads.size() == 0) {
                            mData.remove(i);
                        } else {
                            ((HeaderEntity) item).setSize(mDownloads.size());
                        }
                    }
                } else if (item.getItemType() == TYPE_DOWNLOADED_HEADER) {
                    if (type == TYPE_DOWNLOADED_HEADER) {
                        if (mDownloaded.size() == 0) {
                            mData.remove(i);
                        } else {
                            ((HeaderEntity) item).setSize(mDownloaded.size());
                        }
                    }
                }
            } else if (item instanceof FooterEntity) {
                if (type == TYPE_DOWNLOADS_FOOTER) {
                    if (mDownloads.size() <= 4) {
                        mData.remove(i);
                    }
                }
            }
            if (item instanceof BroadcastEntity) {
                if (type == TYPE_DOWNLOADS_BANNER) {
                    // pro version shows no banner
                    if (LinkApplication.getApplication().isPro() || mDownloads.size() == 0) {
                        mData.remove(i);
                        i--;
                    }
                }

            }
        }
    }


    /**
     * Clears the last flag on every download row so that only one row ends up flagged.
     */
    private void initDownloadingItemParams() {
        for (int i = 0; i < mData.size(); i++) {
            BaseMultiEntity baseMultiEntity = mData.get(i);
            if (baseMultiEntity instanceof LibraryFileItem) {
                if (((LibraryFileItem) baseMultiEntity).getMedialocation() == 0) {
                    ((LibraryFileItem) baseMultiEntity).setLast(false);
                }
            }
        }
    }

    /**
     * More than four downloads clears the short-list flag. Otherwise the row at index size, the
     * last download under a header at 0, is flagged; with three downloads that is index 3.
     */
    private void setDownloadingLastItem(int size) {
        if (mDownloads.size() > 4) {
            downloadLessThan4(false);
        } else {
            downloadLessThan4(true);
            if (mData.get(size) instanceof LibraryFileItem) {
                ((LibraryFileItem) mData.get(size)).setLast(true);
            }
        }
    }


    /**
     * Requires setPlayerService to have been called; it empties the player's playlist and cancels
     * its notification.
     */
    public void clearAllPlaylist() {
        playerService.clearPlaylist();
        playerService.cancelNotification();
    }


    /**
     * Takes a copy of mDownloaded first, so later changes to the field do not change which files
     * are deleted. It then removes the library rows for locations 1, 2 and 5, deletes the files in
     * the background and removes the items from the playlist, with this adapter as the callback
     * target.
     */
    public void deleteAllDownloadFile() {
        List<LibraryFileItem> list = new ArrayList<>();
        list.addAll(mDownloaded);
        DataBaseManager.Instance(mContext).removeAllFromLibrary(1);
        DataBaseManager.Instance(mContext).removeAllFromLibrary(2);
        DataBaseManager.Instance(mContext).removeAllFromLibrary(5);
        deleteFile(list);
        DataBaseManager.Instance(mContext).removeFromPlaylistMulti(list, this);
    }

    /**
     * Starts one AsyncTask per file. The result is discarded, so a failed delete does not reach
     * the adapter.
     */
    private void deleteFile(List<LibraryFileItem> list) {
        for (int i = 0; i < list.size(); i++) {
            final LibraryFileItem item = list.get(i);
            AsyncTask<LibraryFileItem, Integer, Integer> asyncTask = new AsyncTask<LibraryFileItem, Integer, Integer>() {
                @Override
                protected Integer doInBackground(LibraryFileItem... params) {
                    LinkMobileUtil.get().deletefile(item.getFileAbsolutePath());
                    return 0;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                }
            };
            asyncTask.execute();
        }
    }

    /**
     * Returns the first in-progress item with this dbId, or null.
     */
    public LibraryFileItem hasDownloadItem(int dbId) {
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem item = mDownloads.get(i);
            if (dbId == item.getDbId()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Renames the matching finished item in place, then writes the same object back into mData by
     * file id. A full redraw is requested even when no item matches.
     */
    @Override
    public void onRenameLibraryItem(int fileId, String newName, String addDate, String path, boolean isDeleted) {
        for (int i = 0; i < mDownloaded.size(); i++) {
            LibraryFileItem item = mDownloaded.get(i);
            if (item.getId() == fileId) {
                item.setFileName(newName);
                item.setModifyDate(addDate);
                item.setRelativePath(path);
                setItem(false, item, item.getId());
                break;
            }
        }
        notifyDataChange();
    }

    /**
     * Handles only finished locations 1, 2 and 5. An unknown file id is added as a new finished
     * row. For a known id, a fresh wrapper replaces the row in mData, while mDownloaded keeps its
     * previous object.
     */
    @Override
    public void onNewLibraryItem(DataBaseManager.LibraryItem item) {
        if (item == null) {
            return;
        }
        if (item.mLocation == 2 || item.mLocation == 1 || item.mLocation == 5) {
            boolean isContain = false;
            for (int i = 0; i < mDownloaded.size(); i++) {
                LibraryFileItem fileItem = mDownloaded.get(i);
                if (fileItem.getId() == item.mFileId) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                addDownloaded(item);
            } else {
                LibraryFileItem fileItem = new LibraryFileItem(item);
                setItem(false, fileItem, item.mFileId);
            }
            notifyDataChange();
        }
    }

    /**
     * When the file id is not in mDownloaded, -1 is passed on, so deleteItem still refreshes the
     * finished header count but matches no row by that file id.
     */
    @Override
    public void onRemoveLibraryItem(int fileId) {
        boolean isActive = false;
        for (int i = 0; i < mDownloaded.size(); i++) {
            LibraryFileItem item = mDownloaded.get(i);
            if (item.getId() == fileId) {
                mDownloaded.remove(i);
                isActive = true;
                break;
            }
        }
        deleteItem(false, isActive ? fileId : -1);
        notifyDataChange();
    }

    /**
     * After a bulk removal the list is scrolled back to the top through the listener.
     */
    @Override
    public void onRemoveAllDownloaded(int medialocation) {
        deleteAllItem(medialocation);
        toTop();
    }

    @Override
    public void onRemoveMultiItems(List<LibraryFileItem> list) {
        deleteMultiItems(list);
        toTop();
    }

    /**
     * Turns the playlist row into a MusicItem, with an empty fifth argument, and hands it to the
     * player; withStart is passed through. Requires a player service.
     */
    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean withStart) {
        MusicContent.MusicItem musicItem = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl, item.mShowname, "", item.mDuration, item.getAbsolutePath(), item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState, item.mDate, item.mLive);
        playerService.addMusic(musicItem, withStart);
        notifyDataChange();
    }

    @Override
    public void onClearAllPlayMusic() {

    }

    /**
     * Removes the track from the player's list. With needStop, the highlight is cleared only when
     * the removed track was the current one, and only then is a redraw requested; without needStop
     * a redraw is always requested.
     */
    @Override
    public void onRemovePlaylistItem(int fileId, boolean needStop) {
        playerService.getPlayList().removeMusic(fileId, needStop, MusicPlayerList.getPlayer().isPlaying());
        if (needStop) {
            if (getCurrentFileId() == fileId) {
                setCurrentFileId(-1);
                notifyDataChange();
            }
        } else {
            notifyDataChange();
        }
    }

    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem item) {

    }

    /**
     * Once any removed item matches the current track, currentPlay stays true for the rest of the
     * loop. After the loop, playback moves on to the remaining list, or the whole playlist is
     * cleared when nothing is left.
     */
    @Override
    public void onMultiPlaylist(List<LibraryFileItem> fileItems, int count) {
        boolean currentPlay = false;
        for (int i = 0; i < fileItems.size(); i++) {
            LibraryFileItem fileItem = fileItems.get(i);
            if (MusicPlayerList.getPlayer().getCurrentMusic() != null && MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == fileItem.getId()) {
                currentPlay = true;
            }
            playerService.getPlayList().removeMusic(currentPlay, fileItem.getId(), true);
        }

        if (currentPlay) {
            if (playerService.getPlayList().getPlayList().size() > 0) {
                playerService.getPlayList().playCurrent();
            } else {
                clearAllPlaylist();
            }
        }

        notifyDataChange();
    }

    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> list) {

    }

    /**
     * Only medialocation 1 items are removed from the player. Without a player service the method
     * returns at the first such item, before the listener is told. The removed objects are
     * forwarded to onPlaylistItemsRemove.
     */
    @Override
    public void onPlaylistMultiRemove(List fileItems) {
        boolean currentPlay = false;
        for (int i = 0; i < fileItems.size(); i++) {
            if (fileItems.get(i) instanceof LibraryFileItem) {
                LibraryFileItem fileItem = (LibraryFileItem) fileItems.get(i);
                if (fileItem.getMedialocation() == 1) {
                    if (MusicPlayerList.getPlayer().getCurrentMusic() != null && MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == fileItem.getId()) {
                        currentPlay = true;
                    }
                    if (playerService == null) {
                        return;
                    }
                    playerService.getPlayList().removeMusic(currentPlay, fileItem.getId(), true);
                }
            }
        }
        if (currentPlay) {
            if (playerService.getPlayList().getPlayList().size() > 0) {
                playerService.getPlayList().playCurrent();
            }
        }
        if (notifyUpdateListener != null) {
            notifyUpdateListener.onPlaylistItemsRemove(fileItems);
        }
    }

    /**
     * Left empty because the payload-aware onBindViewHolder does all binding.
     */
    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {

    }

    /**
     * Moves the highlight to the new file id and redraws.
     */
    @Override
    public void onCurrentPlayMusicChanged(Object extra, int fileId) {
        setCurrentFileId(fileId);
        notifyDataChange();
    }

    /**
     * Highlights the row at once, then asks the database to add the file to the playlist at
     * location 1 with start set, with this adapter as the callback target.
     */
    public void playMusic(LibraryFileItem fileItem) {
        setCurrentFileId(fileItem.getId());
        DataBaseManager.Instance(mContext).addToPlaylist(fileItem.getId(), 1, true, this);
        setMusicInit(true);
    }

    /**
     * Marks the matching download as failed. An error value of 200 is stored as code 10038, any
     * other value as given, and the waiting flag and id are reset. Only the first matching dbId is
     * changed, and a full redraw follows.
     */
    private void showError(int error, LibraryFileItem item) {
        L.e("showError", "" + error);
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem globalItem = mDownloads.get(i);
            if (globalItem.getDbId() != item.getDbId()) {
                continue;
            }
            if (error == 200) {
                globalItem.setHttpCode(10038);
            } else {
                globalItem.setHttpCode(error);
            }
            globalItem.setWaiting(false);
            globalItem.setDownloadState(LibraryFileItem.DownloadState.FAIL);
            globalItem.resetId(-1);
            break;
        }
        notifyDataChange();
    }

    /**
     * The adapter never calls notify itself; the host receives these calls and performs the
     * RecyclerView updates, including scrolling to the top, delayed row updates and the end of a
     * live stream.
     */
    public interface NotifyUpdateListener {

        void onNotifyDataSetChange();

        void onNotifyItemChange(int itemIndex, final int notify);

        void onPlaylistItemsRemove(List objects);

        void onTop();

        void onNotifyItemChangeDelay(int position, int notifyType);
        void onNotifyDownloads(int type);
        void onLiveEnd(int dbId);

    }

    /**
     * Each notify helper does nothing while no listener is set, so state changes made before
     * setNotifyUpdateListener are not shown until a later redraw.
     */
    public void notifyDataChange() {
        if (notifyUpdateListener != null) {
            notifyUpdateListener.onNotifyDataSetChange();
        }
    }

    public void notifyDataItemChange(int itemIndex, int notify) {
        if (notifyUpdateListener != null) {
            notifyUpdateListener.onNotifyItemChange(itemIndex, notify);
        }
    }

    public void notifyDataItemChangeDelay(int position, int notifyType) {
        if (notifyUpdateListener != null) {
            notifyUpdateListener.onNotifyItemChangeDelay(position, notifyType);
        }
    }

    public void toTop() {
        if (notifyUpdateListener != null) {
            notifyUpdateListener.onTop();
        }
    }


    public void setNotifyUpdateListener(NotifyUpdateListener notifyUpdateListener) {
        this.notifyUpdateListener = notifyUpdateListener;
    }

    /**
     * Unless the item is converting, it is marked as downloading with convert progress 0. Its row
     * (indexOf + 1) then gets a full status redraw. An item missing from mDownloads gives index 0
     * and no redraw.
     */
    @Override
    public void onDownloadSuccess(int id) {
        LibraryFileItem libraryFileItem = getLibraryFileItem(id);
        if (libraryFileItem == null) {
            return;
        }
        if (!libraryFileItem.isConverting()) {
            libraryFileItem.setDownloading(true);
            libraryFileItem.setConvertProgress(0);
        }
        int index = mDownloads.indexOf(libraryFileItem) + 1;
        if (index == 0) {
            return;
        }
        notifyDataItemChange(index, NOTIFY_DOWNLOAD_PROGRESS);
    }

    @Override
    public void onDownloading(int id, long downloadFileSize, long fileSize, long speed) {
        refreshDownloading(id, downloadFileSize, fileSize, speed);
    }

    /**
     * Updates a download from an engine tick. A positive total size is stored, written to the
     * database and stamped with the file's modification time. A failed item is set back to code
     * 200 and downloading, and a positive speed marks the state DOWNLOADING. Example: speed 0 on a
     * failed item still clears the failure, while the state stays unchanged.
     */
    public void refreshDownloading(int id, long downloadFileSize, long fileSize, long speed) {
        LibraryFileItem libraryFileItem = getLibraryFileItem(id);
        if (libraryFileItem == null) {
            return;
        }
        if (fileSize > 0) {
            libraryFileItem.setFileSize(fileSize);
            // File.lastModified returns 0 for a missing file, so the stamp falls back to the epoch
            // time, formatted as "yyyy.MM.dd HH.mm".
            libraryFileItem.setCreateDate(StringUtil.getFormatTime(new File(libraryFileItem.getFileAbsolutePath()).lastModified(), "yyyy.MM.dd HH.mm"));
            DataBaseManager.Instance(mContext).updateLibraryFileSize((int) libraryFileItem.getDbId(), fileSize);
        }
        if (libraryFileItem.isFailed()) {
            libraryFileItem.setHttpCode(200);
            libraryFileItem.setDownloading(true);
        }
        if (speed > 0) {
            libraryFileItem.setHttpCode(200);
            libraryFileItem.setDownloading(true);
            libraryFileItem.setDownloadState(LibraryFileItem.DownloadState.DOWNLOADING);
        }
        libraryFileItem.setDownloadFileSize(downloadFileSize);
        libraryFileItem.setDownloadSpeed(speed);
        int index = mDownloads.indexOf(libraryFileItem) + 1;
        if (index == 0) {
            return;
        }
        notifyDataItemChange(index, NOTIFY_DOWNLOAD_PROGRESS);
    }

    /**
     * Stores the error code and the FAIL state, so showDownloadingProgress takes its failed branch
     * on the redraw.
     */
    @Override
    public void onDownloadFailed(int id, int error) {
        LibraryFileItem libraryFileItem = getLibraryFileItem(id);
        if (libraryFileItem == null) {
            return;
        }
        libraryFileItem.setHttpCode(error);
        libraryFileItem.setDownloadState(LibraryFileItem.DownloadState.FAIL);
        int index = mDownloads.indexOf(libraryFileItem) + 1;
        if (index == 0) {
            return;
        }
        notifyDataItemChange(index, NOTIFY_DOWNLOAD_PROGRESS);
    }

    /**
     * No state changes here; a known id only triggers a full redraw.
     */
    @Override
    public void onDownloadCancel(int id) {
        LibraryFileItem libraryFileItem = getLibraryFileItem(id);
        if (libraryFileItem == null) {
            return;
        }
        notifyDataChange();
    }

    /**
     * Sets both the waiting flag and the WAITING state, which shows the hourglass unless the item
     * is failed or converting.
     */
    @Override
    public void onWaiting(int id) {
        LibraryFileItem libraryFileItem = getLibraryFileItem(id);
        if (libraryFileItem == null) {
            return;
        }
        libraryFileItem.setWaiting(true);
        libraryFileItem.setDownloadState(LibraryFileItem.DownloadState.WAITING);
        int index = mDownloads.indexOf(libraryFileItem) + 1;
        if (index == 0) {
            return;
        }
        notifyDataItemChange(index, NOTIFY_DOWNLOAD_PROGRESS);
    }

    @Override
    public void onDownloadHttpFailed(int id, int errorCode) {
        LibraryFileItem libraryFileItem = getLibraryFileItem(id);
        if (libraryFileItem == null) {
            return;
        }
        libraryFileItem.setHttpCode(errorCode);
        libraryFileItem.setDownloadState(LibraryFileItem.DownloadState.FAIL);
        int index = mDownloads.indexOf(libraryFileItem) + 1;
        if (index == 0) {
            return;
        }
        notifyDataItemChange(index, NOTIFY_DOWNLOAD_PROGRESS);
    }

    /**
     * Records whether the stream is live, which turns the pause icon into the end icon and adds
     * the live mark beside the name.
     */
    @Override
    public void onDownloadBegin(int id, long fileSize, boolean isLive) {
        LibraryFileItem libraryFileItem = getLibraryFileItem(id);
        if (libraryFileItem == null) {
            return;
        }
        libraryFileItem.setHttpLive(isLive);
        int index = mDownloads.indexOf(libraryFileItem) + 1;
        if (index == 0) {
            return;
        }
        notifyDataItemChange(index, NOTIFY_DOWNLOAD_PROGRESS);
    }

    @Override
    public void onGoon(int id) {
        LibraryFileItem libraryFileItem = getLibraryFileItem(id);
        if (libraryFileItem == null) {
            return;
        }
        int index = mDownloads.indexOf(libraryFileItem) + 1;
        if (index == 0) {
            return;
        }
        notifyDataItemChange(index, NOTIFY_DOWNLOAD_PROGRESS);
    }

    /**
     * Clearing both flags sends the row to the paused branch, unless it is failed or converting.
     */
    @Override
    public void onPause(int id) {
        LibraryFileItem libraryFileItem = getLibraryFileItem(id);
        if (libraryFileItem == null) {
            return;
        }
        libraryFileItem.setDownloading(false);
        libraryFileItem.setWaiting(false);
        int index = mDownloads.indexOf(libraryFileItem) + 1;
        if (index == 0) {
            return;
        }
        notifyDataItemChange(index, NOTIFY_DOWNLOAD_PROGRESS);
    }

    /**
     * Conversion progress uses the delayed, progress-only payload, which moves the bar without a
     * full status redraw.
     */
    @Override
    public void onConverting(int id, int progress) {
        LibraryFileItem libraryFileItem = getLibraryFileItem(id);
        if (libraryFileItem == null) {
            return;
        }
        libraryFileItem.setConvertProgress(progress);
        int index = mDownloads.indexOf(libraryFileItem) + 1;
        if (index == 0) {
            return;
        }
        notifyDataItemChangeDelay(index, NOTIFY_PROGRESS);
    }

    /**
     * Searches all of mData by dbId, finished rows included; callers then look the item up in
     * mDownloads for its row index.
     */
    private LibraryFileItem getLibraryFileItem(int id) {
        for (int i = 0; i < mData.size(); i++) {
            BaseMultiEntity multiItem = mData.get(i);
            if (multiItem instanceof LibraryFileItem) {
                LibraryFileItem item = (LibraryFileItem) multiItem;
                if (item.getDbId() == id) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * A dbId already in progress is only redrawn; a new one is inserted through addDownloads and
     * followed by a full redraw.
     */
    @Override
    public void onDownloadAdd(LibraryFileItem item) {
        LibraryFileItem fileItem = hasDownloadItem((int) item.getDbId());
        if (fileItem != null) {
            onDownloadUpdate(item);
            return;
        }
        addDownloads(item, false);
        notifyDataChange();
    }

    /**
     * The row index comes from indexOf on the passed object, so a redraw happens only when
     * mDownloads holds an element equal to it.
     */
    @Override
    public void onDownloadUpdate(LibraryFileItem fileItem) {
        LibraryFileItem item = getLibraryFileItem((int) fileItem.getDbId());
        if (item == null) {
            return;
        }
        int index = mDownloads.indexOf(fileItem) + 1;
        if (index == 0) {
            return;
        }
        notifyDataItemChange(index, NOTIFY_DOWNLOAD_PROGRESS);
    }

    @Override
    public void onBatchDownloadDelete(List<LibraryFileItem> fileItems) {

    }

    /**
     * Each item goes through addDownloads, which replaces known ones and prepends new ones, so
     * later items end up higher in the list; a single full redraw follows.
     */
    @Override
    public void onBatchDownload(List<LibraryFileItem> items) {
        for (int i = 0; i < items.size(); i++) {
            addDownloads(items.get(i), true);
        }
        notifyDataChange();
    }

    /**
     * The order matters: the item leaves mDownloads first, so deleteItem and the section refreshes
     * see the reduced count.
     */
    @Override
    public void onDownloadDelete(int fileId) {
        deleteDownloadingItem(fileId);
        deleteItem(true, fileId);
        notifyDownloadsItem(TYPE_DOWNLOADS_HEADER);
        notifyDownloadsItem(TYPE_DOWNLOADED_HEADER);
        notifyDownloadsItem(TYPE_DOWNLOADS_BANNER);
        notifyDataChange();
    }

    /**
     * Before removal, a live download reports its dbId through onLiveEnd so the host can stop the
     * stream.
     */
    private void deleteDownloadingItem(int fileId) {
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem item = mDownloads.get(i);
            if (item.getDbId() == fileId) {
                if (item.isHttpLive()) {
                    if (notifyUpdateListener != null) {
                        notifyUpdateListener.onLiveEnd((int) item.getDbId());
                    }
                }
                mDownloads.remove(i);
                break;
            }
        }
    }

    /**
     * Chooses the 68dp bottom gap for the final row on the home screen instead of 18dp.
     */
    public void setHome(boolean home) {
        this.home = home;
    }

    /**
     * Only stores the mode; the caller must trigger a redraw for the check icons and hidden
     * controls to appear.
     */
    public void openBatchSelectMode(boolean openBatchSelectMode) {
        this.batchSelectMode = openBatchSelectMode;
    }

    public boolean isBatchSelectMode() {
        return batchSelectMode;
    }

    /**
     * Raising the flag makes the next header bind copy SpeedUp into the switch; a full redraw is
     * requested right away.
     */
    public void setSpeedUpChange(boolean speedUpChange) {
        this.speedUpChange = speedUpChange;
        notifyDataChange();
    }

    /**
     * Only stores the entity and redraws; the banner row itself is inserted later by addDownloads
     * or updateProStatus.
     */
    public void setDownLoadBannerData(BroadcastEntity data) {
        mBroadcastEntity = data;
        notifyDataChange();
    }

    /**
     * In pro builds every downloads banner row is removed, walking backwards so that removals do
     * not shift unvisited indices. In non-pro builds a banner is added when there are one to four
     * downloads and none exists yet.
     */
    public void updateProStatus() {
        if (LinkApplication.getApplication().isPro()) {
            for (int i = mData.size() - 1; i >= 0; i--) {
                BaseMultiEntity item = mData.get(i);
                if (item instanceof BroadcastEntity) {
                    if (item.getItemType() == TYPE_DOWNLOADS_BANNER) {
                        mData.remove(i);
                    }
                }
            }
        } else {
            if (mDownloads.size() > 0 && mDownloads.size() <= 4) {
                if (!containsBanner(TYPE_DOWNLOADS_BANNER)) {
                    addDownloadsBanner();
                }
            }
        }
        notifyDataChange();
    }

    /**
     * True when mData holds a BroadcastEntity of the given item type.
     */
    private boolean containsBanner(int type) {
        boolean contains = false;
        for (int i = 0; i < mData.size(); i++) {
            BaseMultiEntity item = mData.get(i);
            if (item instanceof BroadcastEntity && item.getItemType() == type) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Receives the entity behind a tapped carousel banner in the downloads section.
     */
    public interface OnDownloadBannerItemClickListener {
        void onDownloadBannerItemClick(BroadcastEntity item);
    }

    private OnDownloadBannerItemClickListener mOnDownloadBannerItemClickListener;

    public void setOnDownloadBannerItemClickListener(OnDownloadBannerItemClickListener listener) {
        mOnDownloadBannerItemClickListener = listener;
    }

}
