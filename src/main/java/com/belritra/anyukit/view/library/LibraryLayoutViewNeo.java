/*
 * Builds and runs the library screen: a layout with a three-button segmented tab bar, a pager of
 * downloads, music and video pages whose swiping can be switched off, a promo banner area, a
 * speed-up strip and download pause/resume controls. Tab clicks, pager swipes and outside switch
 * calls all end up in mCurView, and the page-dependent methods (batch select, delete, back
 * handling, banner visibility) read it with bit masks to pick the page view they forward to.
 * updateBanners recomputes banner, speed-up and download-control visibility from the current page,
 * the pro status and the download list whenever the page changes. Batch mode swaps the title bar,
 * locks swiping and greys the tabs until closeBatchMode restores them. Registrations with SpeedUp
 * and NetConnetcedReceiver let countdown ticks and reconnects refresh the views.
 */
package com.belritra.anyukit.view.library;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belritra.anyukit.LinkApplication;
import com.belritra.anyukit.MainActivity;
import com.belritra.anyukit.R;
import com.belritra.anyukit.business.SpeedUp;
import com.belritra.anyukit.config.DataTrace;
import com.belritra.anyukit.custom.NonScrollViewPager;
import com.belritra.anyukit.custom.text.CustomTextSkinView;
import com.belritra.anyukit.custom.title.BatchSelectTitleView;
import com.belritra.anyukit.custom.title.CustomTitleSkinView;
import com.belritra.anyukit.custom.title.LibraryTitleSkinView;
import com.belritra.anyukit.db.search.RecordsDao;
import com.belritra.anyukit.dialog.ConfirmDeleteLibraryDialog;
import com.belritra.anyukit.dialog.LibraryOptionDialog;
import com.belritra.anyukit.dialog.SelectDownloadTaskDialog;
import com.belritra.anyukit.dialog.SelectQualityFragmentDialog;
import com.belritra.anyukit.dialog.TaskUpgradeProDialog;
import com.belritra.anyukit.dialog.VocalRemoveDownloadDialog;
import com.belritra.anyukit.download.FileDownloadManager;
import com.belritra.anyukit.download.FileDownloadService;
import com.belritra.anyukit.entity.BannerEntity;
import com.belritra.anyukit.entity.BaseMultiEntity;
import com.belritra.anyukit.entity.BehaviorBean;
import com.belritra.anyukit.entity.BroadcastEntity;
import com.belritra.anyukit.entity.LibraryFileItem;
import com.belritra.anyukit.multiLanguage.MultiLanguages;
import com.belritra.anyukit.music.player.PlayerServicePlus;
import com.belritra.anyukit.router.IntentHelper;
import com.belritra.anyukit.share.SharedPreferencesUtils;
import com.belritra.anyukit.utils.GooglePlayUtils;
import com.belritra.anyukit.view.banner.adapter.ImageAdapter;
import com.belritra.anyukit.view.base.BaseLinkActivity;
import com.belritra.anyukit.view.base.KyoBaseActivity;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.net.receiver.NetConnetcedReceiver;
import com.kcode.lib.utils.DoubleClickUtils;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.StatusBarUtils;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Library screen with three pages: downloads, music and video. The current page is held in
 * mCurView as one of the bit flags below. Call init(), then setActivity(), before the
 * page-dependent methods. Many of them dereference the three page views that setActivity creates.
 */
public class LibraryLayoutViewNeo extends RelativeLayout implements CustomTitleSkinView.TitleListener, SpeedUp.SpeedUpListener, BaseLibraryView.OnItemSelectListener,
        NetConnetcedReceiver.NetWorkRetry{

    /**
     * These are single-bit values 1, 2 and 4, not the pager positions 0, 1 and 2; setCurrentView
     * and changeTabSelector translate between the two forms, and the other methods test them with
     * a mask.
     */
    public static final int LIBRARY_DOWNLOADING = 1;
    public static final int LIBRARY_MUSIC = 1 << 1;
    public static final int LIBRARY_VIDEO = 1 << 2;

    private LibraryTitleSkinView mTitle;
    private CustomTextSkinView mDownloadingBtn;//下载
    private CustomTextSkinView mMusicBtn;//音频
    private CustomTextSkinView mVideoBtn;//视频
    private ImageView mIvCloseAds;
    private ImageView mIvCloseAds2;
    private CustomTextSkinView mTvCount;//未读消息
    /**
     * Container for the server-driven image banner; loadBanner, updateDownloadPauseState,
     * hideBanner and the pro branch of updateBanners each set its visibility.
     */
    private RelativeLayout rlBanner;
    private RelativeLayout rlBannerParent;
    /**
     * Holds the Unity BannerView; loadUnityAds uses its child count to tell whether a banner has
     * already been created.
     */
    private RelativeLayout rlBanner2;
    private RelativeLayout rlSpeedUp;//加速view
    private CustomTextSkinView mTvSpeedUp;//加速文字
    private CustomTextSkinView tvSpeedUpBtn;//加速按钮
    private TextView tvSpeedProBtn;//加速按钮
    private Banner banner;

    private Activity mActivity;
    /**
     * Swiping is turned off while batch mode is open and back on when it closes, through
     * setScrollable.
     */
    private NonScrollViewPager mViewPager;
    private LibraryPagerAdapter mLibraryPagerAdapter;
    /**
     * Starts at 0, which matches no flag. Until a page is chosen, getSelectData and getCurrentList
     * return null, backPressed returns false and changeCurrentTab falls back to the downloads
     * page.
     */
    private int mCurView = 0;

    /**
     * Pages in pager order: index 0 downloads, 1 music, 2 video. The adapter reads this same list
     * object.
     */
    private List<View> mViews;
    private DownloadsView mDownloadingView = null;
    private MusicView mMusicView = null;
    private VideoView mVideoView = null;
    private Context mContext;//用于国际化的context

    private BatchSelectTitleView mBatchSelectTitle;

    /**
     * True while items are being picked; the tab click handlers pass its negation to
     * changeTabSelector, so the tabs stay disabled while it is set.
     */
    private boolean batchMode;

    /**
     * Any value other than -1 makes backPressed report the press as handled without asking the
     * current page.
     */
    private int back_code = -1;

    private LinearLayout llDownloadingDelete; // 选中删除所在的linear
    private CustomTextSkinView tabDelete, tabCancel;

    /**
     * Holds the tab buttons in the order downloads, video, music. setCurrentTab only loops over it
     * to apply the enabled state and colour to all three, so the order has no effect there.
     */
    private List<View> tabs = new ArrayList<>();
    private String adsUrl;
    private ImageAdapter adapter;//大图banner
    private List<BroadcastEntity> banners;
    private BannerEntity bannerEntity;//tab banner资源
    private boolean isShowSpeed = true;//是否显示加速
    /**
     * First entry of the last non-empty list passed to loadBanner; bindDownloadService, getData
     * and libraryActivityUpdateBanner pass it to the downloads page's getData.
     */
    private BroadcastEntity mBroadcastEntity = null;
    private LinearLayout llDownloadSet;//下载暂停、继续所在的linear
    private LinearLayout llDownloadResume;//下载继续所在的linear
    private LinearLayout llDownloadPause;//下载暂停所在的linear
    private LinearLayout llDownloadTask;//同时下载任务数
    private TextView tvDownloadTaskNum;//同时下载任务数
    private String bannerUrl;
    private PlayerServicePlus playerService;

    /**
     * Keeps the inflation context as mContext for the language lookups in init; nothing is
     * inflated or looked up until init runs.
     */
    public LibraryLayoutViewNeo(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Inflates the layout into this view, finds the children, wires the click handlers and sets
     * the first title, banner and download-control state. The activity parameter is cast to
     * KyoBaseActivity here and to BaseLinkActivity inside the click handlers, so it must be both.
     * It does not assign mActivity: the pause-state lookup and updateDownloadTaskNum at the end
     * see whatever setmActivity stored earlier, or null.
     */
    public void init(Activity activity) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_library, this);
        mTitle = findViewById(R.id.title_view);
        mBatchSelectTitle = findViewById(R.id.batch_select_title);
        mDownloadingBtn = findViewById(R.id.library_downloadbtn);
        mMusicBtn = findViewById(R.id.library_musicbtn);
        mVideoBtn = findViewById(R.id.library_videobtn);
        mIvCloseAds = findViewById(R.id.iv_close);
        mIvCloseAds2 = findViewById(R.id.iv_close2);
        mTvCount = findViewById(R.id.tv_unread);
        rlBanner = findViewById(R.id.rl_banner);
        rlBannerParent = findViewById(R.id.rl_banner_parent);
        rlBanner2 = findViewById(R.id.rl_banner2);
        rlSpeedUp = findViewById(R.id.rl_speed_up);
        mTvSpeedUp = findViewById(R.id.tv_speed_up);
        tvSpeedUpBtn = findViewById(R.id.tv_speed_up_btn);
        tvSpeedProBtn = findViewById(R.id.tv_speed_pro_btn);
        banner = findViewById(R.id.banner);

        mViewPager = findViewById(R.id.view_pager);
        llDownloadingDelete = findViewById(R.id.ll_downloading_delete);
        tabDelete = findViewById(R.id.tab_delete);
        tabCancel = findViewById(R.id.tab_cancel);
        llDownloadSet = findViewById(R.id.ll_download_set);
        llDownloadResume = findViewById(R.id.ll_download_resume);
        llDownloadPause = findViewById(R.id.ll_download_pause);
        llDownloadTask = findViewById(R.id.ll_download_task);
        tvDownloadTaskNum = findViewById(R.id.tv_download_task_num);

        // Labels come from MultiLanguages with the in-app language instead of the resources'
        // default locale, so the tabs follow the app's own language setting.
        mDownloadingBtn.setText(MultiLanguages.getLanguageString(mContext, MultiLanguages.getAppLanguage(mContext), R.string.downloads));
        mMusicBtn.setText(MultiLanguages.getLanguageString(mContext, MultiLanguages.getAppLanguage(mContext), R.string.tab_music));
        mVideoBtn.setText(MultiLanguages.getLanguageString(mContext, MultiLanguages.getAppLanguage(mContext), R.string.tab_video));

        mDownloadingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadingBtnClicked();
            }
        });
        mMusicBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMusicBtnClicked();
            }
        });
        mVideoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoBtnClicked();
            }
        });
        // Both close buttons, on the server banner and on the Unity banner, open the same
        // remove-ads dialog with the library_ prefix.
        mIvCloseAds.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseLinkActivity)activity).showRemoveAdDialog("library_");
            }
        });
        mIvCloseAds2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseLinkActivity) activity).showRemoveAdDialog("library_");
            }
        });
        tvSpeedUpBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DataTrace.dataTrace(activity, DataTrace.getAppendDataTrace("banner_", "speedup_click"), null);
                // Taps do nothing while a speed-up is running. Otherwise, when SpeedUp allows an
                // ad, the activity is asked to load the speed ad; if loadDownloadSpeedAds returns
                // false, the speed-up is granted at once as though the ad had been watched. When
                // no ad may be loaded, the limit event is logged and the speed-up dialog opens
                // instead.
                if (!SpeedUp.getInstance().isSpeedUp()) {
                    if (SpeedUp.getInstance().canLoadSpeedAds()) {
                        if (!((BaseLinkActivity) activity).loadDownloadSpeedAds()) {
                            SpeedUp.getInstance().onDownSpeedUpAdsWatched();
                        }
                        return;
                    }
                    DataTrace.dataTrace(activity, DataTrace.getAppendDataTrace("limit_", "speedup_show"), null);
                    ((BaseLinkActivity) activity).showSpeedUpDialog();
                }
            }
        });
        tvSpeedProBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fast-click guard drops repeated taps so the purchase page built from buy_url
                // is opened only once per burst.
                if (!DoubleClickUtils.isFastClick()) {
                    DataTrace.dataTrace(activity, DataTrace.getAppendDataTrace("limit_", "speedup_click"), null);
                    IntentHelper.toPriceSchema(activity,
                            LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "",
                            2);
                }
            }
        });

        // The bottom cancel tab takes the same exit path as the batch title's close button (id 40
        // in onTitleRight).
        tabCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBatchMode();
            }
        });

        llDownloadPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both pauseAll(true) and pauseOrStartAll(true) are called on the manager. The
                // buttons then swap, so only the action that reverses the current state is
                // visible.
                if (FileDownloadManager.getInstance(mActivity) != null) {
                    FileDownloadManager.getInstance(mActivity).pauseAll(true);
                    FileDownloadManager.getInstance(mActivity).pauseOrStartAll(true);
                }
                llDownloadPause.setVisibility(GONE);
                llDownloadResume.setVisibility(VISIBLE);
            }
        });

        llDownloadResume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileDownloadManager.getInstance(mActivity) != null) {
                    FileDownloadManager.getInstance(mActivity).pauseAll(false);
                    FileDownloadManager.getInstance(mActivity).pauseOrStartAll(false);
                }
                llDownloadPause.setVisibility(VISIBLE);
                llDownloadResume.setVisibility(GONE);
            }
        });

        llDownloadTask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks mActivity because the task dialog is built with it, and the guard stops a
                // double tap from opening two dialogs.
                if (!DoubleClickUtils.isFastClick() && mActivity != null) {
                    showLibraryDownloadTaskDialog();
                }
            }
        });

        // Night mode is on when the stored value equals the key string itself; the back title is
        // then white, otherwise black.
        if (SharedPreferencesUtils.getKey(mContext, "NIGHT_MODE").equals("NIGHT_MODE")){
            mTitle.setBackTitleColor(getResources().getColor(android.R.color.white));
        }else {
            mTitle.setBackTitleColor(getResources().getColor(android.R.color.black));
        }
        mTitle.setBackTitle(MultiLanguages.getLanguageString(mContext, MultiLanguages.getAppLanguage(mContext), R.string.title_library));
        mTitle.hideBack(true);

        mTitle.setTitleListener(this);
        mBatchSelectTitle.setTitleListener(this);

        initLibraryTabs();

        // With an immersive status bar, both title bars get status-bar padding, so the batch title
        // lines up with the normal one when they swap.
        if(((KyoBaseActivity) activity).showImmersion()) {
            StatusBarUtils.setHeightAndPadding(getContext(), mTitle.getTitleBar());
            StatusBarUtils.setHeightAndPadding(getContext(), mBatchSelectTitle.getTitleBar());
        }

        // After this registration, reconnect events call onNetReConnect, which uses all three page
        // views, so setActivity must have created them by then.
        NetConnetcedReceiver.addNetWorkRetryListener(this);

        // Creates the empty banner list and adapter; updateBanners, including the call posted by
        // switchView, relies on banners being non-null after this.
        initBanner();

        // Shows only the pause or the resume button, whichever matches the manager's current
        // global pause flag.
        if (FileDownloadManager.getInstance(mActivity).isPauseAll()) {
            llDownloadPause.setVisibility(GONE);
            llDownloadResume.setVisibility(VISIBLE);
        } else {
            llDownloadPause.setVisibility(VISIBLE);
            llDownloadResume.setVisibility(GONE);
        }
        updateDownloadTaskNum();
        updateDownloadPauseState();
    }

    /**
     * Stores the given timestamp as text through RecordsDao, under the name speedUpFirstTimeBtn
     * used for both the table and the record key.
     */
    private void initSpeedUpBtnTime(long time){
        RecordsDao.getInstance(LinkApplication.getApplication(), "speedUpFirstTimeBtn").addOrRecords("speedUpFirstTimeBtn", String.valueOf(time), "", "", "speedUpFirstTimeBtn");
    }

    /**
     * Sets mActivity only. Unlike setActivity, it builds no pages and registers no listeners.
     */
    public void setmActivity(Activity activity) {
        this.mActivity = activity;
    }

    private void initLibraryTabs(){
        // Clearing first keeps a repeated init from adding the buttons twice.
        tabs.clear();
        tabs.add(mDownloadingBtn);
        tabs.add(mVideoBtn);
        tabs.add(mMusicBtn);
    }

    /**
     * First resets all three tabs to the given enabled state and to the primary or grey text
     * colour. Then the backgrounds are redrawn and only the selected tab's text is set to white.
     * Example: position 1 with isEnable false greys every label, then gives the music tab the
     * active disabled background and white text. Positions outside 0 to 2 get only the reset.
     */
    private void setCurrentTab(int position, boolean isEnable){
        for(int i = 0; i<tabs.size(); i++){
            CustomTextSkinView textView = (CustomTextSkinView) tabs.get(i);
            textView.setEnabled(isEnable);
            textView.setTextColor(getResources().getColor(isEnable ? R.color.colorPrimary : R.color.color_9c9c9c));
        }
        if(!isEnable){
            setTabsDisable(position);
        }else {
            setTabsEnable(position);
        }
    }

    /**
     * The left-rounded, square middle and right-rounded backgrounds form one segmented control;
     * only the selected segment uses the active variant, here the disabled set used in batch mode.
     */
    private void setTabsDisable(int position){
        switch (position) {
            case 0:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius_active_disable);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius_disable);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_right_radius_disable);
                mDownloadingBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
            case 1:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius_disable);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius_active_disable);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_right_radius_disable);
                mMusicBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
            case 2:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius_disable);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius_disable);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_right_radius_active_disable);
                mVideoBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
        }
    }

    /**
     * Same layout as setTabsDisable, using the enabled drawable set.
     */
    private void setTabsEnable(int position){
        switch (position) {
            case 0:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius_active);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_right_radius);
                mDownloadingBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
            case 1:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius_active);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_right_radius);
                mMusicBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
            case 2:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_right_radius_active);
                mVideoBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
        }
    }

    /**
     * Builds the three pages in tab order: downloads, music, video, the pages that setCurrentView
     * maps the positions to.
     */
    private void initViewPager() {
        mViews = new ArrayList<>();
        // Pages are built with mActivity, so setActivity assigns it before calling here.
        mDownloadingView = new DownloadsView(mActivity);
        mMusicView = new MusicView(mActivity);
        mVideoView = new VideoView(mActivity);
        mViews.add(mDownloadingView);
        mViews.add(mMusicView);
        mViews.add(mVideoView);

        // The adapter gets the prebuilt views and keeps this layout only through a WeakReference.
        mLibraryPagerAdapter = new LibraryPagerAdapter(mViews, this);
        mViewPager.setAdapter(mLibraryPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // setCurrentView has to run before updateBanners, which reads mCurView to decide
                // the download controls and speed-strip visibility.
                setCurrentView(position);
                // Tabs are always styled as enabled here; swiping is locked with
                // setScrollable(false) during batch mode, so swipes cannot reach this point then.
                setCurrentTab(position, true);
                updateBanners(banners);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setScrollable(true);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Converts a pager position into a flag: 0 to 1, 1 to 2, 2 to 4. Any other position leaves
     * mCurView unchanged.
     */
    private void setCurrentView(int position) {
        switch (position) {
            case 0:
                mCurView = LIBRARY_DOWNLOADING;
                break;
            case 1:
                mCurView = LIBRARY_MUSIC;
                break;
            case 2:
                mCurView = LIBRARY_VIDEO;
                break;
        }
    }

    //初始化banner与他的监听
    public void initBanner() {
        // The adapter starts on an empty list. updateBanners later replaces the banners field, and
        // loadBanner pushes the new list into the adapter with updateData.
        banners = new ArrayList<>();
        adapter = new ImageAdapter(banners);
        adapter.setScaleXY(true);
        banner.setAdapter(adapter).setIndicator(new CircleIndicator(getContext()))
                .setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(Object data, int position) {
                        HashMap<String, String> map = new HashMap<>();
                        // The click event carries the current flag value, for example 2 on the
                        // music page, before a Google Play listing is opened.
                        map.put("library_downloaded_product_click", mCurView + "");
                        DataTrace.dataTrace(mActivity, "library_downloaded_product_click", map);
                        GooglePlayUtils.openAppInGooglePlay(mActivity, "com.vocalremover.coolo");
                    }
                });
        // Auto-advances every 5000 ms; the indicator dots are 5 dp square with 6 dp between them.
        banner.setLoopTime(5000);
        banner.setIndicatorWidth(PixelUtils.dp2px(getContext(),5),PixelUtils.dp2px(getContext(),5));
        banner.setIndicatorSpace(PixelUtils.dp2px(getContext(),6));
        // The 8 dp right margin is applied by editing the indicator view's existing layout params
        // in place, which must be MarginLayoutParams for the cast.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) banner.getIndicator().getIndicatorView().getLayoutParams();
        params.rightMargin = PixelUtils.dp2px(getContext(),8);
        banner.getIndicator().getIndicatorView().setLayoutParams(params);
    }

    // 更新banner数据
    public void updateBanners(List<BroadcastEntity> bannerList){
        // Stores the list even when it is empty, so recoveryBanner and later page changes can
        // reuse it. The list must not be null, because loadBanner calls isEmpty on it.
        banners = bannerList;

        // Example: on the music page mCurView is 2, and 2 & 1 is 0, so the pause/resume bar is
        // hidden; on the downloads page 1 & 1 is 1 and it is shown, although
        // updateDownloadPauseState may still hide it.
        llDownloadSet.setVisibility((mCurView & LIBRARY_DOWNLOADING) == 0 ? GONE : VISIBLE);

        // Non-pro users see the speed strip only on the downloads page, and only when isShowSpeed
        // is set, and its text is refreshed from SpeedUp. Pro users lose every banner container
        // and the strip.
        if (!LinkApplication.getApplication().isPro()) {
            if (isShowSpeed) {
                rlSpeedUp.setVisibility((mCurView & LIBRARY_DOWNLOADING) == 0 ? GONE : VISIBLE);
            } else {
                rlSpeedUp.setVisibility(GONE);
            }
            setCountDownText(SpeedUp.getInstance().getCountDownTime());
        } else {
            rlBannerParent.setVisibility(GONE);
            rlBanner.setVisibility(GONE);
            rlSpeedUp.setVisibility(GONE);
        }
        loadBanner(bannerList);
        // Runs last so that, on the downloads page with downloads present, it hides rlBanner even
        // if loadBanner just showed it.
        updateDownloadPauseState();
    }

    public void setShowSpeed(boolean isShowSpeed) {
        this.isShowSpeed = isShowSpeed;
    }

    /**
     * An unset or "0" IS_MULTITHREADING preference shows 1 concurrent task; any other value shows
     * the multi_max string. Nothing happens while mActivity is null, since both lookups use it.
     */
    public void updateDownloadTaskNum() {
         if(mActivity != null) {
             if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(mActivity, "IS_MULTITHREADING"))
                     || "0".equals(SharedPreferencesUtils.getKey(mActivity, "IS_MULTITHREADING"))) {
                 tvDownloadTaskNum.setText("1");
             } else {
                 tvDownloadTaskNum.setText(mActivity.getString(R.string.multi_max));
             }
         }
    }

    /**
     * The controls appear only when the manager holds at least one download and mCurView equals
     * the downloads flag exactly; rlBanner is then hidden. Otherwise the controls hide and
     * rlBanner returns for non-pro users. Example: the music page with three downloads still takes
     * the else branch. If the manager is null, nothing changes.
     */
    public void updateDownloadPauseState(){
        if(FileDownloadManager.getInstance(mActivity)!= null){
            if(FileDownloadManager.getInstance(mActivity).getDownloads() != null && FileDownloadManager.getInstance(mActivity).getDownloads().size() > 0
                    && mCurView == LIBRARY_DOWNLOADING){
                llDownloadSet.setVisibility(VISIBLE);
                rlBanner.setVisibility(GONE);
            }else {
                llDownloadSet.setVisibility(GONE);
                if (!LinkApplication.getApplication().isPro()) {
                    rlBanner.setVisibility(VISIBLE);
                }else {
                    rlBanner.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * 获取并更新bannner数据
     */
    private void loadBanner(List<BroadcastEntity> bannerList) {
        // An empty list returns before any state changes, so the previous mBroadcastEntity and
        // adapter data stay in place.
        if (bannerList.isEmpty()) {
            return;
        }
        BroadcastEntity firstBanner = bannerList.get(0);
        mBroadcastEntity = bannerList.get(0);
        if (firstBanner != null) {
            // Only the first entry's click type picks the source. A non-Unity type shows the
            // server banner with the whole list; a Unity type hides both server containers and
            // loads a Unity banner into rlBanner2.
            if (!BehaviorBean.isUnity(firstBanner.getBehavior().getClickType())){//后台广告
                rlBannerParent.setVisibility(GONE);
                rlBanner.setVisibility(VISIBLE);
                adapter.updateData(bannerList);
            }else {//设置unity广告
                rlBannerParent.setVisibility(GONE);
                rlBanner.setVisibility(GONE);
                loadUnityAds();
            }
        }
    }

    /**
     * Returns while mActivity is null. A banner is created only when Unity Ads is initialized and
     * rlBanner2 is still empty, so once a banner view has been added, later calls leave it in
     * place.
     */
    private void loadUnityAds(){
        if(mActivity == null){
            return;
        }
        if(UnityAds.isInitialized() && rlBanner2.getChildCount() == 0) {
            // Width is the full screen width and height is the dp75 dimension, both read through
            // mActivity, under the banner_library placement.
            BannerView bannerView = new BannerView(mActivity, "banner_library", new UnityBannerSize(PixelUtils.getScreenWidth(mActivity), (int) mActivity.getResources().getDimension(R.dimen.dp75)));
            bannerView.load();
            // On load, the callbacks show rlBanner2 and its close button; on failure they hide
            // both. Shows and clicks are logged with the library tag.
            bannerView.setListener(new BannerView.IListener() {
                @Override
                public void onBannerLoaded(BannerView bannerView) {
                    rlBanner2.setVisibility(VISIBLE);
                    mIvCloseAds2.setVisibility(VISIBLE);
                    DataTrace.formatDataTrace("ad_banner_%s_show", "library", null);
                }

                @Override
                public void onBannerClick(BannerView bannerView) {
                    DataTrace.formatDataTrace("ad_banner_%s_click", "library", null);
                }

                @Override
                public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                    rlBanner2.setVisibility(GONE);
                    mIvCloseAds2.setVisibility(GONE);
                }

                @Override
                public void onBannerLeftApplication(BannerView bannerView) {
                }
            });

            // Clearing before adding keeps rlBanner2 to a single child, which is what the
            // child-count check above depends on.
            rlBanner2.removeAllViews();
            rlBanner2.addView(bannerView);
        }
    }

    public void updateTab(BannerEntity bannerEntity) {
        // Stores the entity for later retrieval through getBannerEntity; nothing else in this
        // class reads it.
        this.bannerEntity = bannerEntity;
    }

    public BannerEntity getBannerEntity() {
        return bannerEntity;
    }
    /**
     * 隐藏广告
     */
    public void hideBanner() {
        // Hides all three ad areas but keeps the banners list, so recoveryBanner can bring them
        // back.
        rlBanner.setVisibility(GONE);
        rlSpeedUp.setVisibility(GONE);
        rlBannerParent.setVisibility(GONE);
    }

    public void recoveryBanner() {
        // Restores the speed strip by page alone, without the pro and isShowSpeed checks of
        // updateBanners, then reruns loadBanner with the stored list if it has entries.
        rlSpeedUp.setVisibility((mCurView & LIBRARY_DOWNLOADING) == 0 ? GONE : VISIBLE);
        if (banners != null && !banners.isEmpty()) {
            loadBanner(banners);
        }
    }

    public DownloadsView getDownloadsView() {
        return mDownloadingView;
    }

    /**
     * 绑定下载服务
     */
    public void bindDownloadService(FileDownloadService downloadService){
        // Stores the service. If setActivity has built the pages, it registers the downloads
        // adapter for download and operate events on the service, sets the service as
        // LinkMobileUtil's parse listener and loads download data with the current banner entity.
        // Before setActivity, only the field is set.
        this.fileDownloadService = downloadService;
        if(mDownloadingView != null){
            fileDownloadService.addDownloadListener(mDownloadingView.getDownloadsAdapter());
            fileDownloadService.addDownloadOperateListener(mDownloadingView.getDownloadsAdapter());
            LinkMobileUtil.get().setParseListener(downloadService);
            mDownloadingView.getData(mBroadcastEntity);
            mVideoView.setActivity(mActivity);
            mMusicView.setActivity(mActivity);
        }
    }

    /**
     * Does the same registration as bindDownloadService but on FileDownloadManager instead of the
     * service, and without setting the parse listener. It does nothing until setActivity has
     * created the pages.
     */
    public void getData(){
        if(mDownloadingView != null){
            FileDownloadManager.getInstance(mActivity).addDownloadListener(mDownloadingView.getDownloadsAdapter());
            FileDownloadManager.getInstance(mActivity).addDownloadOperateListener(mDownloadingView.getDownloadsAdapter());
            mDownloadingView.getData(mBroadcastEntity);
            mVideoView.setActivity(mActivity);
            mMusicView.setActivity(mActivity);
        }
    }

    public void libraryActivityUpdateBanner(){
        // Skipped until setActivity has built the pages and loadBanner has seen a non-empty list.
        if (mDownloadingView == null || mBroadcastEntity == null){
            return;
        }
        mDownloadingView.getData(mBroadcastEntity);
    }

    /**
     * Unregisters only the downloads adapter's download listener from the manager;
     * mDownloadingView must already exist, since its adapter is read.
     */
    public void removeDownloadListener(){
        if(FileDownloadManager.getInstance(mActivity) != null) {
            FileDownloadManager.getInstance(mActivity).removeDownloadListener(mDownloadingView.getDownloadsAdapter());
        }
    }

    private FileDownloadService fileDownloadService;

    /**
     * Must run before the page-dependent methods. It builds the pager and pages, gives each page
     * the activity, this layout as its item-select listener and as its parent view, then
     * subscribes this layout to SpeedUp countdown events.
     */
    public void setActivity(Activity activity) {
        this.mActivity = activity;
        initViewPager();
        mMusicView.setActivity(activity);
        mVideoView.setActivity(activity);
        mDownloadingView.setActivity(activity);

        mMusicView.setListener(this);
        mVideoView.setListener(this);
        mDownloadingView.setListener(this);

        mDownloadingView.setParentView(this);
        mMusicView.setParentView(this);
        mVideoView.setParentView(this);
        SpeedUp.getInstance().addSpeedUpListener(this);
        updateDownloadTaskNum();
    }

    public void setBack(boolean isBack) {
        mTitle.setBack(isBack);
    }

    /**
     * Only the music and downloads pages receive the player service; the video page does not.
     */
    public void setPlayerService(PlayerServicePlus playerService) {
        mMusicView.setPlayerService(playerService);
        mDownloadingView.setPlayerService(playerService);
    }

    public void initPlayer() {
        mTitle.initPlayer();
    }

    public void refreshPlayState() {
        mTitle.refreshPlayState();
    }

    public void removePlaylistener() {
        mMusicView.removePlaylistener();
        mDownloadingView.removePlaylistener();
    }

    /**
     * Sets the flag, then changeTabSelector moves the pager and styles the tabs, disabled while
     * batch mode is on, and setCurrentItem repeats the move. The banner refresh from switchView is
     * posted, so it runs after these calls on the UI thread.
     */
    private void onDownloadingBtnClicked() {
        switchView(LIBRARY_DOWNLOADING);
        changeTabSelector(!batchMode);
        mViewPager.setCurrentItem(0);
    }

    private void onMusicBtnClicked() {
        switchView(LIBRARY_MUSIC);
        changeTabSelector(!batchMode);
        mViewPager.setCurrentItem(1);
    }

    private void onVideoBtnClicked() {
        switchView(LIBRARY_VIDEO);
        changeTabSelector(!batchMode);
        mViewPager.setCurrentItem(2);
    }

    /**
     * Takes flag values, not pager positions. Example: passing 2 opens the music page, not the
     * video page. Passing 0 or any other value does nothing.
     */
    public void switchToViewItem(int tab){
        switch (tab){
            case LIBRARY_DOWNLOADING:
                onDownloadingBtnClicked();
                break;
            case LIBRARY_MUSIC:
                onMusicBtnClicked();
                break;
            case LIBRARY_VIDEO:
                onVideoBtnClicked();
                break;
        }
    }

    /**
     * 显示返回按钮
     */
    public void showBack(){
        // The back icon goes in the left drawable slot, with no top, right or bottom drawable.
        mTitle.setBackIcon(R.drawable.ic_back_black,0,0,0);
    }

    /**
     * 切换到下载界面
     */
    public void switchToDownloads(){
        onDownloadingBtnClicked();
    }

    /**
     * 切换item的显示
     */
    private void switchView(int item) {
        // Posting updateBanners defers it until the click handler's pager and tab updates have
        // finished; it uses the banners field, which initBanner must have created.
        mCurView = item;

        post(new Runnable() {
            @Override
            public void run() {
                updateBanners(banners);
            }
        });

    }

    /**
     * 根据tab选择指定的显示页面
     */
    public void switchToViewItemWithBack(int tab) {
        // Uses the same mapping as switchToViewItem: flag values in, with other values ignored.
        switch (tab) {
            case LIBRARY_DOWNLOADING:
                onDownloadingBtnClicked();
                break;
            case LIBRARY_MUSIC:
                onMusicBtnClicked();
                break;
            case LIBRARY_VIDEO:
                onVideoBtnClicked();
                break;
        }
    }

    /**
     * 向当前页跳转
     */
    public void changeCurrentTab() {
        // Replays the current page's click path, which re-syncs the tab styling, the pager
        // position and the banners; with mCurView still 0 it falls back to the downloads page.
        if ((mCurView & LIBRARY_DOWNLOADING) != 0) {
            onDownloadingBtnClicked();
        } else if ((mCurView & LIBRARY_MUSIC) != 0) {
            onMusicBtnClicked();
        } else if ((mCurView & LIBRARY_VIDEO) != 0) {
            onVideoBtnClicked();
        } else {
            onDownloadingBtnClicked();
        }
    }

    /**
     * The page null checks cover calls made before setActivity; the title refresh runs always, so
     * init must have run first.
     */
    public void refreshStatus() {
        if (mMusicView != null) {
            mMusicView.notifyAdapter();
        }
        if (mDownloadingView != null) {
            mDownloadingView.onNotifyDataSetChange();
        }
        mTitle.refreshPlayState();
    }

    public void clearPlay(){
        mTitle.clearPlay();
    }

    /**
     * The playlist caches are updated before refreshStatus redraws the lists, so the redraw uses
     * the new cache.
     */
    public void refreshPlayCache() {
        if (mMusicView != null) {
            mMusicView.updatePlaylistCache();
        }
        if (mDownloadingView != null) {
            mDownloadingView.updatePlaylistCache();
        }
        refreshStatus();
    }

    /**
     * Unlike refreshStatus, this also refreshes the video page and the downloads page's banner ad,
     * and does not touch the title.
     */
    public void refreshAllLibrary() {
        if (mMusicView != null) {
            mMusicView.notifyAdapter();
        }
        if (mDownloadingView != null) {
            mDownloadingView.onNotifyDataSetChange();
            mDownloadingView.refreshDownloadBannerAD();
        }
        if (mVideoView != null) {
            mVideoView.notifyAdapter();
        }
    }

    public void refreshLibraryDownloadBannerAD() {
        if (mDownloadingView != null) {
            mDownloadingView.hideDownloadBannerAD();
        }
    }

    public void onLastMusicDelete() {
        if (mMusicView != null) {
            mMusicView.onLastPlayMusicDelete();
        }
    }
    public void notifyMusic(){
        if (mMusicView != null){
            mMusicView.notifyAdapter();
        }
    }

    /**
     * Returns the current page's own backPressed result; the flags are tested in the order
     * downloads, music, video, and a mCurView of 0 returns false.
     */
    public boolean backPressed() {
        if (back_code != -1) return true;
        if ((mCurView & LIBRARY_DOWNLOADING) != 0) {
            return mDownloadingView.backPressed();
        } else if ((mCurView & LIBRARY_MUSIC) != 0) {
            return mMusicView.backPressed();
        } else if ((mCurView & LIBRARY_VIDEO) != 0) {
            return mVideoView.backPressed();
        }
        return false;
    }

    @Override
    public void onTitleLeft() {

    }

    public void setAdsUrl(String adsUrl) {
        this.adsUrl = adsUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    /**
     * Zero or a negative count hides the badge. 1 to 99 shows the number at text size 10. Above 99
     * shows 99+ at size 8; for example, 150 becomes 99+.
     */
    public void showUnReadMsg(int count) {
        if (count <= 0){
            mTvCount.setVisibility(GONE);
        }else {
            if (count <= 99){
                mTvCount.setTextSize(10f);
                mTvCount.setText(count + "");
            }else {
                mTvCount.setTextSize(8f);
                mTvCount.setText("99+");
            }
            mTvCount.setVisibility(VISIBLE);
        }
    }
    /**
     * Any file type other than 1 or 2 is ignored. For music, the item is played on the music page
     * with false as the flag, and then the music player screen opens.
     */
    public void playFile(LibraryFileItem fileItem){
        // 1: music, 2: video
        if (fileItem.getDownloadedFileType() == 1) {
            mMusicView.playSingle(fileItem,false);
            IntentHelper.showMusicPlayer(mActivity);
        }
        if (fileItem.getDownloadedFileType() == 2) {
            mVideoView.playVideo(fileItem, true);
        }

    }
    /**
     * Both the normal title and the batch title send their button ids here, since init registers
     * this layout with each. Id 1 opens file search, 2 enters batch mode, 3 opens options, 4 opens
     * the music player, 40 leaves batch mode, 50 and 60 select or clear all on the current page
     * and refresh the count, and 70 asks for delete confirmation. Other ids are ignored.
     */
    @Override
    public void onTitleRight(int id) {
        switch (id) {
            case 1:
                IntentHelper.toSearchFile(mActivity);
                break;
            case 2:
                openBatchMode();
                break;
            case 40:
                closeBatchMode();
                break;
            case 70:
                // The dialog's count comes from mSelectData, the snapshot taken by the last
                // showSelectData, not from a fresh query.
                final ConfirmDeleteLibraryDialog confirmDeleteLibraryDialog = new ConfirmDeleteLibraryDialog(mActivity);
                confirmDeleteLibraryDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSubmit(Object... params) {
                        // Checked stores the key string itself and unchecked stores an empty
                        // string; the value read back below then becomes deleteSelectData's
                        // argument.
                        SharedPreferencesUtils.setKey(mActivity, "DELETE_LOCAL_FILE",
                                confirmDeleteLibraryDialog.isRemember() ? "DELETE_LOCAL_FILE" : "");
                        // When the current page's selection is as large as the downloads list, the
                        // downloads page is told to clear all before the delete runs.
                        if (getSelectData() != null) {
                            if (mDownloadingView.getList() != null
                                    && mDownloadingView.getList().size() == getSelectData().size()) {
                                mDownloadingView.notifyClearAll();
                            }
                        }
                        deleteSelectData(SharedPreferencesUtils.getKey(mActivity, "DELETE_LOCAL_FILE").equals("DELETE_LOCAL_FILE"));
                        // Reuses the id 40 path to leave batch mode once the delete is done.
                        onTitleRight(40);
                    }
                });
                confirmDeleteLibraryDialog.showDialog(
                        mActivity.getString(R.string.delete_space)
                                + mSelectData.size()
                                + mActivity.getString(R.string.items));
                break;
            case 50:
                allSelect(true);
                showSelectData();
                break;
            case 60:
                allSelect(false);
                showSelectData();
                break;
            case 4:
                IntentHelper.showMusicPlayer(mActivity);
                break;
            case 3:
                final LibraryOptionDialog libraryOptionDialog = new LibraryOptionDialog(mActivity);
                libraryOptionDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSubmit(Object... params) {
                        // params[0] is unboxed as an int option id: 5 picks a new storage
                        // location, 6 opens the quality dialog, 7 opens the download task dialog.
                        switch ((int) params[0]) {
                            case 5:
                                LocalFolderUpgrade.Instance().selectNewLocation(mActivity, true);
                                break;
                            case 6:
                                initSelectLibraryQualityDialog();
                                break;
                            case 7:
                                showLibraryDownloadTaskDialog();
                                break;
                        }
                    }
                });
                libraryOptionDialog.showDialog();
                break;
        }
    }

    /**
     * The fragment dialog needs a FragmentManager, which comes from MainActivity or
     * LibraryActivity; with any other activity type nothing is shown. Only the chosen quality is
     * saved, under DEFAULT_QUALITY.
     */
    private void initSelectLibraryQualityDialog() {
        if (mActivity != null) {
            SelectQualityFragmentDialog selectQuality = new SelectQualityFragmentDialog();
            selectQuality.setOnQualityAndTypeListener(new SelectQualityFragmentDialog.OnQualityAndTypeListener() {
                @Override
                public void OnQualityAndType(String quality, String selectType) {
                    SharedPreferencesUtils.setKey(mActivity, "DEFAULT_QUALITY", quality);
                }

                @Override
                public void OnVocalRemove() {
                    showVocalRemoveDialog(selectQuality);
                }
            });
            if(mActivity instanceof MainActivity){
                selectQuality.show(((MainActivity)mActivity).getSupportFragmentManager(), "selectQuality");
            } else if(mActivity instanceof LibraryActivity){
                selectQuality.show(((LibraryActivity)mActivity).getSupportFragmentManager(), "selectQuality");
            }
        }
    }

    /**
     * Cancelling turns the quality dialog's switch back off through closeSwitchButton; confirming
     * opens a Google Play listing.
     */
    private void showVocalRemoveDialog(SelectQualityFragmentDialog selectQuality) {
        VocalRemoveDownloadDialog vocalRemoveDownloadDialog = new VocalRemoveDownloadDialog(mActivity);
        vocalRemoveDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {
                selectQuality.closeSwitchButton();
            }

            @Override
            public void onSubmit(Object... params) {
                GooglePlayUtils.openAppInGooglePlay(mActivity, "com.vocalremover.coolo");
            }

        });
        vocalRemoveDownloadDialog.show();
    }

    /**
     * After a choice, the displayed task count is re-read from preferences; isUpgrade also opens
     * the pro upsell dialog.
     */
    private void showLibraryDownloadTaskDialog() {
        SelectDownloadTaskDialog downloadTaskDialog = new SelectDownloadTaskDialog(mActivity);
        downloadTaskDialog.setOnDownloadTaskListener(new SelectDownloadTaskDialog.OnDownloadTaskListener() {
            @Override
            public void onDownloadTask(boolean isMultiThreading, boolean isUpgrade) {
                updateDownloadTaskNum();
                if (isUpgrade) {
                    showTaskProDialog();
                }
            }
        });
        downloadTaskDialog.show();
    }

    /**
     * Confirming logs the batch-upgrade event and opens the purchase page built from buy_url.
     */
    private void showTaskProDialog(){
        TaskUpgradeProDialog taskUpgradeProDialog = new TaskUpgradeProDialog(mActivity);
        taskUpgradeProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {

            }
            @Override
            public void onSubmit(Object... params) {
                DataTrace.dataTrace(mActivity, "search_dl_batch_upgrade", null);
                IntentHelper.toPriceSchema(mActivity,
                        LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "",
                        2);
            }
        });
        taskUpgradeProDialog.showUpgradeProDialog();
    }

    /**
     * Batch mode
     */
    public void closeBatchMode() {
        // Restores the normal title and swiping, tells the listener, then turns off select mode on
        // the current page before clearing its selection. After that it re-enables the tabs and
        // hides the delete bar. The speed strip follows the same pro, isShowSpeed and page rules
        // as updateBanners.
        mTitle.setVisibility(VISIBLE);
        mBatchSelectTitle.setVisibility(GONE);
        mViewPager.setScrollable(true);
        if (listener != null) {
            listener.onBatchSelect(false);
        }
        openBatchSelectMode(false);
        allSelect(false);
        changeTabSelector(true);
        llDownloadingDelete.setVisibility(GONE);
        if(mActivity != null && mActivity instanceof MainActivity){
            MainActivity.Instance().hideBottom(false);
        }
        if (!LinkApplication.getApplication().isPro()) {
            if (isShowSpeed) {
                rlSpeedUp.setVisibility((mCurView & LIBRARY_DOWNLOADING) == 0 ? GONE : VISIBLE);
            } else {
                rlSpeedUp.setVisibility(GONE);
            }
        } else {
            rlSpeedUp.setVisibility(GONE);
        }
    }

    public void openBatchMode() {
        // Refuses to start when the current page has no list or an empty one, so id 2 on an empty
        // page changes nothing.
        List list = getCurrentList();
        if (list == null || list.isEmpty()) {
            return;
        }
        // Swaps to the batch title, locks swiping, puts the current page into select mode,
        // disables the tabs and hides the speed strip.
        mTitle.setVisibility(GONE);
        mBatchSelectTitle.setVisibility(VISIBLE);
        mBatchSelectTitle.initBatchOption();
        mViewPager.setScrollable(false);
        openBatchSelectMode(true);
        changeTabSelector(false);
        llDownloadingDelete.setVisibility(GONE);

        if(mActivity != null && mActivity instanceof MainActivity){
            MainActivity.Instance().hideBottom(false);
        }
        if (listener != null) {
            listener.onBatchSelect(true);
        }

        rlSpeedUp.setVisibility(GONE);
    }

    @Override
    public void onItemSelect() {
        showSelectData();
    }

    /**
     * Created on first use and refilled by showSelectData; it is a copy of the current page's
     * selection, read by the delete confirmation.
     */
    private List<BaseMultiEntity> mSelectData;

    /**
     * Copies the current page's selection, then formats the count: more than one uses the items
     * string, and 0 or 1 uses the item string. Example: 3 gives 3 followed by items, 0 gives 0
     * followed by item. Delete is greyed and disabled at 0, and the all-select toggle is set true
     * whenever anything is selected.
     */
    private void showSelectData() {
        if (mSelectData == null) {
            mSelectData = new ArrayList<>();
        }
        mSelectData.clear();
        mSelectData.addAll(getSelectData());
        int number = mSelectData == null ? 0 : mSelectData.size();
        String sNumber;
        if(mActivity != null){
            sNumber = number > 1 ? number + mActivity.getString(R.string.items) : number + mActivity.getString(R.string.item);
        } else {
            // Without an activity the plain English words are used instead of the string
            // resources.
            sNumber = number > 1 ? number + " items" : number + " item";
        }
        mBatchSelectTitle.setSelectNumText(sNumber);
        mBatchSelectTitle.setDeleteColor(getResources().getColor(number == 0 ? R.color.color_c5c5c5 : R.color.colorPrimary), number > 0);
        if (number == 0) {
            mBatchSelectTitle.setAllSelect(false);
        } else {
            mBatchSelectTitle.setAllSelect(true);
        }
    }

    /**
     * Converts the flag back to a pager position (1 to 0, 2 to 1, 4 to 2, any other value to 0),
     * moves the pager there and styles the tabs as enabled or disabled.
     */
    private void changeTabSelector(boolean canChange) {
        int tab = 0;
        switch (mCurView) {
            case LIBRARY_DOWNLOADING:
                tab = 0;
                break;
            case LIBRARY_MUSIC:
                tab = 1;
                break;
            case LIBRARY_VIDEO:
                tab = 2;
                break;
        }
        mViewPager.setCurrentItem(tab);
        setCurrentTab(tab, canChange);
    }

    /**
     * 显示底部播放列表对话框
     */
    public void showBottomPlaylist(Object type,boolean fromBottom){
        // Forwards to the music page, so setActivity must have created it.
        mMusicView.showBottomDialog(type,fromBottom);
    }
    /**
     * Told when batch mode starts or ends; it may be null, which closeBatchMode and openBatchMode
     * check.
     */
    private OnBatchSelectListener listener;

    public interface OnBatchSelectListener {

        void onBatchSelect(boolean isBatchSelect);
    }



    /**
     * Forwards to all three pages, so setActivity must have run first.
     */
    public void setHome(boolean isHome) {
        mDownloadingView.setHome(isHome);
        mMusicView.setHome(isHome);
        mVideoView.setHome(isHome);
    }

    /**
     * Sets batchMode before forwarding. The independent ifs would reach several pages for a
     * combined mask, but the values this class stores in mCurView are single flags or 0, so one
     * page or none is affected.
     */
    public void openBatchSelectMode(boolean isBatchSelect) {
        batchMode = isBatchSelect;
        if ((mCurView & LIBRARY_DOWNLOADING) != 0) {
            mDownloadingView.openBatchSelectMode(isBatchSelect);
        }
        if ((mCurView & LIBRARY_MUSIC) != 0) {
            mMusicView.openBatchSelectMode(isBatchSelect);
        }
        if ((mCurView & LIBRARY_VIDEO) != 0) {
            mVideoView.openBatchSelectMode(isBatchSelect);
        }
    }

    /**
     * Only the current page's selection changes; the other pages keep theirs.
     */
    public void allSelect(boolean isAll) {
        if ((mCurView & LIBRARY_DOWNLOADING) != 0) {
            mDownloadingView.allSelect(isAll);
        }
        if ((mCurView & LIBRARY_MUSIC) != 0) {
            mMusicView.allSelect(isAll);
        }
        if ((mCurView & LIBRARY_VIDEO) != 0) {
            mVideoView.allSelect(isAll);
        }
    }

    /**
     * Each page builds its selection from its own full list; the result is null when no page flag
     * is set.
     */
    public List<BaseMultiEntity> getSelectData() {
        if ((mCurView & LIBRARY_DOWNLOADING) != 0) {
            return mDownloadingView.getSelectList(mDownloadingView.getList());
        } else if ((mCurView & LIBRARY_MUSIC) != 0) {
            return mMusicView.getSelectList(mMusicView.getList());
        } else if ((mCurView & LIBRARY_VIDEO) != 0) {
            return mVideoView.getSelectList(mVideoView.getList());
        }
        return null;
    }

    /**
     * The flag is passed through unchanged to the current page's delete.
     */
    public void deleteSelectData(boolean includeHistory) {
        if ((mCurView & LIBRARY_DOWNLOADING) != 0) {
            mDownloadingView.deleteSelectData(includeHistory);
        }
        if ((mCurView & LIBRARY_MUSIC) != 0) {
            mMusicView.deleteSelectData(includeHistory);
        }
        if ((mCurView & LIBRARY_VIDEO) != 0) {
            mVideoView.deleteSelectData(includeHistory);
        }
    }

    /**
     * Returns the current page's list so openBatchMode can refuse empty pages; null when no flag
     * is set.
     */
    public List getCurrentList() {
        if ((mCurView & LIBRARY_DOWNLOADING) != 0) {
            return mDownloadingView.getList();
        } else if ((mCurView & LIBRARY_MUSIC) != 0) {
            return mMusicView.getList();
        } else if ((mCurView & LIBRARY_VIDEO) != 0) {
            return mVideoView.getList();
        }
        return null;
    }

    public void updateSpeedUp() {
        mDownloadingView.updateSpeedUp();
    }

    @Override
    public void onSpeedUpCountDown(long countDownTime) {
        setCountDownText(countDownTime);
    }

    /**
     * While a speed-up runs, the accelerating text shows and both buttons hide; otherwise
     * setCountDownFinishText picks between the ad button and the pro button.
     */
    private void setCountDownText(long countDownTime){
        if(SpeedUp.getInstance().isSpeedUp()) {
            mTvSpeedUp.setText(getResources().getString(R.string.accelerating_now));
            tvSpeedUpBtn.setVisibility(GONE);
            tvSpeedProBtn.setVisibility(GONE);
        } else {
            setCountDownFinishText();
        }
    }

    /**
     * If canLoadSpeedAds is true, the free speed-up button shows with the short prompt; if not,
     * the pro button shows with the ended text.
     */
    private void setCountDownFinishText(){
        if(SpeedUp.getInstance().canLoadSpeedAds()){
            tvSpeedUpBtn.setVisibility(VISIBLE);
            tvSpeedProBtn.setVisibility(GONE);
            mTvSpeedUp.setText(getResources().getString(R.string.speed_up_short));
        } else {
            tvSpeedUpBtn.setVisibility(GONE);
            tvSpeedProBtn.setVisibility(VISIBLE);
            mTvSpeedUp.setText(getResources().getString(R.string.accelerating_end));
        }
    }

    public boolean batchSelectShow(){
        // The batch title's visibility is the only marker checked here for whether batch mode is
        // on screen.
        return mBatchSelectTitle.getVisibility() == VISIBLE ? true : false;
    }

    @Override
    public void onCountDownFinish() {
        setCountDownFinishText();
    }

    public void removeSpeedUpListener(){
        // Undoes the registration made in setActivity on the shared SpeedUp instance, which
        // otherwise keeps holding this layout.
        SpeedUp.getInstance().removeSpeedUpListener(this);
    }

    public void setListener(OnBatchSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNetReConnect() {
        mDownloadingView.notifyAdapter();
        mMusicView.notifyAdapter();
        mVideoView.notifyAdapter();
    }

    @Override
    public void onNetWorkDisconnect() {

    }

    public void upDateADNotify(){
        // Redraws only the downloads page, for example after ad state changes.
        mDownloadingView.notifyAdapter();
    }


    /**
     * Serves the fixed list of prebuilt page views. instantiateItem attaches the view itself and
     * returns it as the key, so isViewFromObject compares identity and destroyItem detaches it
     * again.
     */
    private static class LibraryPagerAdapter extends PagerAdapter {

        private List<View> mViews;
        private WeakReference<LibraryLayoutViewNeo> layoutWeakReference;
        public LibraryPagerAdapter(List<View> views, LibraryLayoutViewNeo libraryLayoutViewNeo) {
            this.mViews = views;
            layoutWeakReference = new WeakReference<>(libraryLayoutViewNeo);
        }


        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is built once in initViewPager and only attached or detached here, so a
            // page's state survives being scrolled away.
            View view = mViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
