/*
 * Drives the library screen of the main activity under Robolectric: clicking tabs, row views,
 * popup menus and dialogs, then checking started intents, database rows, stored preferences and
 * files on disk. open starts the app and waits for the downloads list to load. Rows are found by
 * file name in the adapter's data, and holder waits until the recycler has bound that position
 * before a view is clicked. Download tests start a local TestServer that can refuse, hold back or
 * check requests. parsed adds a row with no path, notifies downloadService and waits for the row
 * to appear. started pops the next launched intent, so calls must follow the order in which
 * activities are started.
 */
package com.belritra.anyukit;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belritra.anyukit.business.SpeedUp;
import com.belritra.anyukit.dialog.ConfirmDialog;
import com.belritra.anyukit.dialog.ConfirmLiveEndDialog;
import com.belritra.anyukit.dialog.FeedbackHelpCenterDialog;
import com.belritra.anyukit.dialog.SelectDownloadTaskDialog;
import com.belritra.anyukit.dialog.TaskUpgradeProDialog;
import com.belritra.anyukit.download.FileDownloadManager;
import com.belritra.anyukit.download.OnFileDownloadListener;
import com.belritra.anyukit.entity.BaseMultiEntity;
import com.belritra.anyukit.entity.BehaviorBean;
import com.belritra.anyukit.entity.BroadcastEntity;
import com.belritra.anyukit.entity.FooterEntity;
import com.belritra.anyukit.entity.LibraryFileItem;
import com.belritra.anyukit.music.player.MusicPlayerActivity;
import com.belritra.anyukit.music.player.PlayerServicePlus;
import com.belritra.anyukit.share.SharedPreferencesUtils;
import com.belritra.anyukit.view.browser.ItemLoginDiscoverActivity;
import com.belritra.anyukit.view.library.DownloadsView;
import com.belritra.anyukit.view.library.LibraryActivity;
import com.belritra.anyukit.view.library.LibraryLayoutViewNeo;
import com.belritra.anyukit.view.search.SearchFileActivity;
import com.chad.library.adapter.base.BaseViewHolder;
import com.unity3d.services.banners.BannerView;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;
import static org.robolectric.Shadows.shadowOf;

/**
 * A very tall screen lets the recycler bind many rows at once, so most positions have a holder
 * without scrolling; the duration test overrides it with a short screen.
 */
@Config(qualifiers = "w400dp-h2400dp")
public class LibraryScreenTest extends AppTestCase {
    private MainActivity activity;
    private LibraryLayoutViewNeo library;
    private DownloadsView downloads;
    /**
     * Stays null unless a test starts one, which is why stopServer checks it.
     */
    private TestServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private void open() throws Exception {
        activity = startApp();
        library = activity.findViewById(R.id.library_view);
        downloads = library.getDownloadsView();
        // The list loads asynchronously; either some rows or the loading/empty text means the
        // first load has finished.
        waitFor(() -> !rows().isEmpty() || downloads.findViewById(R.id.library_loading).isShown());
    }

    private List<BaseMultiEntity> rows() {
        // Read again on every call, so a later refresh that swaps in a new list is seen.
        return downloads.getDownloadsAdapter().getData();
    }

    /**
     * Linear scan that skips headers, footers and banners, which are not LibraryFileItem; -1 means
     * no row has that name, which the removal tests wait for.
     */
    private int row(String name) {
        for (int i = 0; i < rows().size(); i++) {
            if (rows().get(i) instanceof LibraryFileItem && name.equals(((LibraryFileItem) rows().get(i)).getFileName())) {
                return i;
            }
        }
        return -1;
    }

    private BaseViewHolder holder(int position) throws Exception {
        RecyclerView rv = downloads.findViewById(R.id.rv_library);
        // A position only gets a holder once the recycler has laid it out, so this waits for
        // binding first.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return (BaseViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    private void click(String name, int viewId) throws Exception {
        holder(row(name)).getView(viewId).performClick();
        // The trailing wait has a condition that is already true and serves only as a settle step
        // after the click.
        waitFor(() -> true);
    }

    private String text(int position, int viewId) throws Exception {
        return ((TextView) holder(position).getView(viewId)).getText().toString();
    }

    private static <T extends Dialog> T dialog(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The class must match exactly, so a subclass of the expected dialog fails the assertion.
        assertEquals(type, dialog.getClass());
        return type.cast(dialog);
    }

    private static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
    }

    private Intent started() {
        // Each call consumes one started intent from the shadow's queue.
        return shadowOf(activity).getNextStartedActivity();
    }

    private int download(String name, String path) {
        DataBaseManager.LibraryItem row = new DataBaseManager.LibraryItem();
        row.mName = name;
        row.mFormat = "mp3";
        // The media URL points at this test's local server, so each download request reaches
        // TestServer.
        row.mMediaUrl = server.url("/" + name);
        row.mSourceUrl = "https://www.youtube.com/watch?v=" + name;
        row.mPath = path;
        // The activity context is used once the app is open, and the application context before
        // that.
        return DataBaseManager.Instance(activity == null ? LinkApplication.getApplication() : activity).addLibraryItem(row);
    }

    private File file(String name) throws Exception {
        File file = new File(LinkApplication.getApplication().getExternalFilesDir(null), name);
        // Opening and closing the stream creates an empty file that a row's path can point at.
        new FileOutputStream(file).close();
        return file;
    }

    @Test
    public void emptyLibraryShowsNoTasksAndTheStorage() throws Exception {
        open();
        assertEquals(activity.getString(R.string.no_tasks_yet), ((TextView) downloads.findViewById(R.id.library_loading)).getText().toString());
        assertTrue(((TextView) downloads.findViewById(R.id.tv_download_storage)).getText().toString().startsWith("Internal Storage"));
        library.showUnReadMsg(120);
        // An unread count of 120 is shown capped as "99+".
        assertEquals("99+", ((TextView) library.findViewById(R.id.tv_unread)).getText().toString());
    }

    @Test
    public void unityOrServerBanners() throws Exception {
        open();
        ViewGroup unity = library.findViewById(R.id.rl_banner2);
        assertTrue(unity.isShown());
        // Without server banner data, the container holds a BannerView.
        assertTrue(unity.getChildAt(0) instanceof BannerView);

        List<BroadcastEntity> banners = new ArrayList<>();
        // A single server banner with behavior "store" replaces it; tapping its image must start
        // the store link.
        banners.add(new BroadcastEntity("http://127.0.0.1:9/banner.png", new BehaviorBean("store")));
        library.updateBanners(banners);
        Banner banner = library.findViewById(R.id.banner);
        assertTrue(banner.isShown());
        waitFor(() -> findImage(banner) != null);
        findImage(banner).performClick();
        assertEquals("market://details?id=com.vocalremover.coolo", started().getDataString());
    }

    /**
     * Depth-first search that returns the first ImageView found, or null if the tree has none.
     */
    private static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView image = findImage(((ViewGroup) view).getChildAt(i));
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }

    @Test
    public void tabsSwipesAndTitleActions() throws Exception {
        addFile(1, "song", "mp3", file("song.mp3").getPath());
        addFile(2, "clip", "mp4", file("clip.mp4").getPath());
        open();
        ViewPager pager = library.findViewById(R.id.view_pager);
        library.findViewById(R.id.library_musicbtn).performClick();
        // The music button selects page 1, and page 2 lists the video file; the download button
        // returns to page 0.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("song", ((LibraryFileItem) library.getCurrentList().get(0)).getFileName());
        pager.setCurrentItem(2);
        assertEquals("clip", ((LibraryFileItem) library.getCurrentList().get(0)).getFileName());
        library.findViewById(R.id.library_downloadbtn).performClick();
        assertEquals(0, pager.getCurrentItem());

        library.findViewById(R.id.title_search).performClick();
        assertEquals(SearchFileActivity.class.getName(), started().getComponent().getClassName());
        // Title action 4 opens the music player, and the third entry of the options dialog opens
        // the download-task dialog.
        library.onTitleRight(4);
        assertEquals(MusicPlayerActivity.class.getName(), started().getComponent().getClassName());
        library.findViewById(R.id.title_options).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_options)).getChildAt(2).performClick();
        dialog(SelectDownloadTaskDialog.class);
    }

    @Test
    public void sectionsCountAndCollapseToFour() throws Exception {
        for (int i = 0; i < 6; i++) {
            // A null path with location 0 gives six rows that are still downloading.
            addFile(0, "loading " + i, "mp3", null);
        }
        addFile(1, "song", "mp3", file("song.mp3").getPath());
        open();
        // The section header joins its title and count with a tab.
        assertEquals(activity.getString(R.string.tab_downloading) + "\t(6)", text(0, R.id.tv_title));
        assertEquals(activity.getString(R.string.downloaded) + "\t(1)", text(row("song") - 1, R.id.tv_downloaded_count));
        assertEquals(6, downloads.getDownloadsAdapter().getItemViewType(5));
        // Collapsed layout: header 0, four downloading rows 1–4, footer 5, downloaded header 6,
        // song 7, so the footer is at 7 − 2 = 5 and position 5 reports type 6.
        int footer = row("song") - 2;
        assertEquals(activity.getString(R.string.view_all), text(footer, R.id.tv_open));
        holder(footer).getView(R.id.tv_open).performClick();
        // After expanding, position 5 holds a downloading row, so its type becomes 2.
        waitFor(() -> downloads.getDownloadsAdapter().getItemViewType(5) == 2);
        assertEquals(activity.getString(R.string.put_away), text(footer, R.id.tv_open));
    }

    @Test
    public void aRefreshChangesTheRowsOnlyOnTheMainThread() throws Exception {
        addFile(1, "song", "mp3", file("song.mp3").getPath());
        open();
        BaseMultiEntity header = rows().get(0);
        library.getData();
        // The rows the list shows are not rebuilt behind its back: only the main thread swaps
        // them.
        Thread.sleep(500);
        // Compared by identity: the same header object must still be first after half a second off
        // the main thread.
        assertTrue(header == rows().get(0));
        // Only when waitFor runs main-thread work is the old header object replaced.
        waitFor(() -> header != rows().get(0));
    }

    @Test
    public void aFifthDownloadPutsTheFooterBelowTheDownloads() throws Exception {
        server = new TestServer(1024);
        open();
        // The Library screen on its own has no banner data.
        LibraryActivity alone = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // rows is read once, so the later asserts see whatever that same list object holds after
        // the five additions.
        List<BaseMultiEntity> rows = ((LibraryLayoutViewNeo) alone.findViewById(R.id.library_view)).getDownloadsView().getDownloadsAdapter().getData();
        // Pausing everything keeps the five rows from starting real downloads.
        manager().pauseAll(true);
        for (int i = 1; i <= 5; i++) {
            parsed("loading " + i);
        }
        // Seven rows, and the last one is a footer.
        assertEquals(7, rows.size());
        assertTrue(rows.get(6) instanceof FooterEntity);
    }

    @Test
    public void aFinishedDownloadGoesBelowTheDownloadsBanner() throws Exception {
        server = new TestServer(1024);
        open();
        // Every request now fails with status 500, so broken stays in the downloading section with
        // an error status.
        server.refuse = 500;
        parsed("broken");
        waitFor(() -> "Error 500".equals(status("broken")));
        server.refuse = 0;
        parsed("song");
        waitFor(() -> row("song") != -1 && ((LibraryFileItem) rows().get(row("song"))).getMedialocation() == 1);
        assertTrue(rows().get(row("broken") + 1) instanceof BroadcastEntity);
        // With broken at position b, the banner is at b + 1 and the downloaded header at b + 2,
        // which equals song's position minus one.
        assertEquals(row("broken") + 2, row("song") - 1);
    }

    @Test
    @Config(qualifiers = "w400dp-h600dp")
    public void aProbedDurationIsShownOnItsOwnRowOnly() throws Exception {
        for (int i = 0; i < 30; i++) {
            addFile(1, "song " + i, "mp3", file("song" + i + ".mp3").getPath());
        }
        File live = file("live.m3u8");
        // The shadow reports 60000 ms for this file, shown as "01:00".
        ShadowMediaMetadataRetriever.addMetadata(live.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        DataBaseManager.LibraryItem item = new DataBaseManager.LibraryItem();
        item.mLocation = 1;
        item.mName = "live";
        item.mFormat = "m3u8";
        item.mPath = live.getPath();
        DataBaseManager.Instance(LinkApplication.getApplication()).addLibraryItem(item);
        open();
        waitFor(() -> "01:00".equals(text(row("live"), R.id.tv_duration)));
        RecyclerView rv = downloads.findViewById(R.id.rv_library);
        // Scrolled away and back, the row is bound again; scrolled away once more before that
        // probe is back, its holder shows another file.
        rv.scrollBy(0, 100000);
        rv.scrollBy(0, -100000);
        BaseViewHolder holder = (BaseViewHolder) rv.findViewHolderForAdapterPosition(row("live"));
        // Scrolling three screens further recycles the held holder for a different file before
        // that probe returns.
        rv.scrollBy(0, rv.getHeight() * 3);
        Thread.sleep(300);
        waitFor(() -> true);
        // The recycled holder must keep the other file's text; the late probe result must not put
        // "01:00" back on it.
        assertEquals("3:07", ((TextView) holder.getView(R.id.tv_duration)).getText().toString());
    }

    /** A link the parser has just added, as FileDownloadService hears of it. */
    private void parsed(String name) throws Exception {
        // No path is given, as for a row the parser has just added.
        download(name, null);
        downloadService.onSuccess(0, false);
        waitFor(() -> row(name) != -1);
    }

    private String status(String name) throws Exception {
        return text(row(name), R.id.tv_status);
    }

    @Test
    public void downloadsFinishIntoTheDownloadedSectionAndFailuresOfferHelp() throws Exception {
        server = new TestServer(64 * 1024);
        open();
        parsed("song");
        // A finished download moves to location 1, the downloaded section.
        waitFor(() -> ((LibraryFileItem) rows().get(row("song"))).getMedialocation() == 1);
        assertEquals(activity.getString(R.string.downloaded) + "\t(1)", text(row("song") - 1, R.id.tv_downloaded_count));

        OnFileDownloadListener events = mock(OnFileDownloadListener.class);
        // Each failed attempt is counted as one invocation on this mock.
        manager().addDownloadListener(events);
        server.refuse = 500;
        parsed("broken");
        // The first try fails, and two retries; the third retry offers help instead.
        for (int failures = 1; failures <= 3; failures++) {
            final int n = failures;
            waitFor(() -> mockingDetails(events).getInvocations().size() == n);
            // Each failure shows the server's status code in the row.
            assertEquals("Error 500", status("broken"));
            if (n < 3) {
                click("broken", R.id.iv_start);
            }
        }
        click("broken", R.id.iv_start);
        dialog(FeedbackHelpCenterDialog.class).findViewById(R.id.dialog_cancel).performClick();
        // Cancelling the help dialog opens the help page for slow downloads.
        assertEquals("http://localhost:8080/help/download-slow", started().getDataString());
        // One request for song plus three for broken gives 1 + 3 = 4.
        assertEquals(4, server.requests.size());
        click("broken", R.id.tv_state_feedback);
        // The feedback link on a failed row starts an ACTION_SENDTO intent.
        assertEquals(Intent.ACTION_SENDTO, started().getAction());
    }

    @Test
    public void pauseResumeBarsAndTaskCount() throws Exception {
        server = new TestServer(256 * 1024);
        // A gated server holds the response until the gate is released, so the download is still
        // running when it is paused.
        server.gated = true;
        open();
        OnFileDownloadListener events = mock(OnFileDownloadListener.class);
        manager().addDownloadListener(events);
        parsed("song");
        File partial = new File(activity.getExternalFilesDirs(null)[0], "song.mp3");
        // A non-empty partial file shows that some bytes were written before the pause.
        waitFor(() -> partial.length() > 0);
        click("song", R.id.iv_start);
        server.gate.release();
        // Releasing the gate lets the stopped transfer finish, so the wait is for the onPause
        // event.
        waitFor(() -> mockingDetails(events).getInvocations().toString().contains("onPause"));
        assertEquals(activity.getString(R.string.paused), status("song"));

        library.findViewById(R.id.library_downloadbtn).performClick();
        waitFor(() -> library.findViewById(R.id.ll_download_pause).isShown());
        library.findViewById(R.id.ll_download_pause).performClick();
        assertTrue(manager().isPauseAll());
        // Pause-all shows the resume-all bar in its place.
        assertTrue(library.findViewById(R.id.ll_download_resume).isShown());
        server.gated = false;
        library.findViewById(R.id.ll_download_resume).performClick();
        waitFor(() -> row("song") != -1 && ((LibraryFileItem) rows().get(row("song"))).getMedialocation() == 1);
        // The second request resumes with a range header, picking up from the partial file.
        assertTrue(server.requests.get(1).contains("range=bytes="));

        library.findViewById(R.id.ll_download_task).performClick();
        ((ViewGroup) dialog(SelectDownloadTaskDialog.class).findViewById(R.id.dialog_options)).getChildAt(1).performClick();
        // The second option of the task dialog opens the upgrade dialog, and the task count stays
        // at 1.
        dialog(TaskUpgradeProDialog.class);
        assertEquals("1", ((TextView) library.findViewById(R.id.tv_download_task_num)).getText().toString());
    }

    private FileDownloadManager manager() {
        return FileDownloadManager.getInstance(activity);
    }

    @Test
    public void liveStreamsAskBeforeStarting() throws Exception {
        server = new TestServer(1024);
        open();
        DataBaseManager.LibraryItem live = new DataBaseManager.LibraryItem();
        live.mName = "live";
        live.mFormat = "mp4";
        // A live row must be confirmed before it starts.
        live.mLive = true;
        live.mMediaUrl = server.url("/live");
        DataBaseManager.Instance(activity).addLibraryItem(live);
        // Pausing everything keeps the live row from starting on its own before the tap.
        manager().pauseAll(true);
        downloadService.onSuccess(0, false);
        waitFor(() -> row("live") != -1);
        click("live", R.id.iv_start);
        ConfirmLiveEndDialog confirm = dialog(ConfirmLiveEndDialog.class);
        assertEquals(activity.getString(R.string.quit_video_live), ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
        ((CheckBox) confirm.findViewById(R.id.dialog_check)).setChecked(true);
        ok();
        // Checking the box and confirming stores "LIVE_END" under the key of the same name.
        assertEquals("LIVE_END", SharedPreferencesUtils.getKey(activity, "LIVE_END"));
        // After confirmation, exactly one request reaches the server.
        waitFor(() -> server.requests.size() == 1);
    }

    @Test
    public void deleteOneClearDownloadingAndClearDownloaded() throws Exception {
        for (String name : new String[]{"a", "b", "c"}) {
            addFile(0, name, "mp3", null);
        }
        addFile(1, "song", "mp3", file("song.mp3").getPath());
        open();
        click("a", R.id.iv_delete);
        waitFor(() -> row("a") == -1);
        // Deleting a leaves b and c at location 0.
        assertEquals(2, DataBaseManager.Instance(activity).getAllLibraryItems(0, false).size());

        // The clear action sits in the downloading header at position 0 and needs confirmation.
        holder(0).getView(R.id.tv_clear).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        ok();
        waitFor(() -> row("b") == -1 && row("c") == -1);
        assertTrue(DataBaseManager.Instance(activity).getAllLibraryItems(0, false).isEmpty());

        // The clear action for downloaded files sits in the section header just above song.
        holder(row("song") - 1).getView(R.id.tv_clear_downloaded).performClick();
        ok();
        waitFor(() -> row("song") == -1);
        assertTrue(DataBaseManager.Instance(activity).getAllLibraryItems(1, false).isEmpty());
    }

    @Test
    public void batchSelectDeletesWithOrWithoutTheLocalFiles() throws Exception {
        File one = file("one.mp3");
        File two = file("two.mp3");
        addFile(1, "one", "mp3", one.getPath());
        addFile(1, "two", "mp3", two.getPath());
        open();
        holder(row("one")).itemView.performLongClick();
        // A long click enters batch mode with that row selected, so the count reads 1.
        assertTrue(library.batchSelectShow());
        assertEquals("1" + activity.getString(R.string.item), ((TextView) library.findViewById(R.id.batch_count)).getText().toString());
        // With a selection the action clears it; without one it selects all.
        library.findViewById(R.id.batch_all).performClick();
        assertTrue(library.getSelectData().isEmpty());
        library.findViewById(R.id.batch_all).performClick();
        assertEquals(2, library.getSelectData().size());
        // Tapping two in batch mode toggles it, leaving one as the only selection.
        holder(row("two")).itemView.performClick();
        waitFor(() -> library.getSelectData().size() == 1);
        library.findViewById(R.id.batch_delete).performClick();
        ok();
        waitFor(() -> row("one") == -1);
        // With the delete-local-file box unchecked, the row goes but the file stays on disk.
        assertTrue(one.exists());
        assertFalse(library.batchSelectShow());

        holder(row("two")).itemView.performLongClick();
        library.findViewById(R.id.batch_delete).performClick();
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_check)).setChecked(true);
        ok();
        waitFor(() -> row("two") == -1 && !two.exists());
        assertEquals("DELETE_LOCAL_FILE", SharedPreferencesUtils.getKey(activity, "DELETE_LOCAL_FILE"));
    }

    @Test
    public void audioTapsPlayPauseResumeAndOpenThePlayer() throws Exception {
        // Every media source reports a 60000 ms duration, so the shadow player can prepare and
        // play.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        addFile(1, "song", "mp3", file("song.mp3").getPath());
        open();
        click("song", R.id.iv_play);
        waitFor(() -> PlayerServicePlus.Instance().isPlaying());
        // The first tap starts playback and adds the song to playlist location 1; the following
        // taps pause, then resume.
        assertEquals(1, DataBaseManager.Instance(activity).getAllPlaylist(1, "").size());
        click("song", R.id.iv_play);
        assertFalse(PlayerServicePlus.Instance().isPlaying());
        click("song", R.id.iv_play);
        assertTrue(PlayerServicePlus.Instance().isPlaying());
        holder(row("song")).itemView.performClick();
        // Tapping the row itself opens the player screen.
        assertEquals(MusicPlayerActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void videoTapOpensTheVideo() throws Exception {
        addFile(2, "clip", "mp4", file("clip.mp4").getPath());
        open();
        holder(row("clip")).itemView.performClick();
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/*", intent.getType());
    }

    /**
     * Menu entries are picked by child index, so reordering the popup changes what every caller
     * clicks.
     */
    private void more(String name, int entry) throws Exception {
        click(name, R.id.iv_more);
        PopupWindow menu = shadowOf(LinkApplication.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(entry).performClick();
        waitFor(() -> true);
    }

    @Test
    public void moreMenuEntries() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        File song = file("song.mp3");
        addFile(1, "song", "mp3", song.getPath());
        open();
        more("song", 0);
        // Entry 0 queues the song in the player's list and shows a dialog.
        assertEquals("song", PlayerServicePlus.Instance().getPlayList().getPlayList().get(0).getTitle());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        more("song", 1);
        Intent source = started();
        assertEquals(ItemLoginDiscoverActivity.class.getName(), source.getComponent().getClassName());
        // Entry 1 opens the source page with auto-close off, unlike the login button, which sets
        // it on.
        assertFalse(source.getBooleanExtra("EXTRA_FLAG_AUTO_CLOSE", true));
        more("song", 2);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString().contains(song.getPath()));
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // With write-settings access denied, entry 3 has to send the user to the system settings
        // screen.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        more("song", 3);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started().getAction());
        more("song", 4);
        ok();
        // Entry 4 asks for confirmation first, then opens the store link.
        assertEquals("market://details?id=com.vocalremover.coolo", started().getDataString());
        more("song", 5);
        // Entry 5 opens a rename dialog prefilled with the current name.
        assertEquals("song", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input)).getText().toString());
        more("song", 6);
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        more("song", 7);
        // Entry 6 starts a share chooser, and entry 7 deletes both the row and the file.
        waitFor(() -> row("song") == -1 && !song.exists());
        assertNull(DataBaseManager.Instance(activity).getLibraryItem(1));
    }

    @Test
    public void settingsDialogsOpenWhatTheyOffer() throws Exception {
        addFile(0, "a", "mp3", null);
        open();
        holder(0).getView(R.id.iv_download_setting).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_options)).getChildAt(1).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("selectQuality") != null);
        View quality = activity.getSupportFragmentManager().findFragmentByTag("selectQuality").getView();
        ((ViewGroup) quality.findViewById(R.id.dialog_options)).getChildAt(1).performClick();
        // Its second option stores "HQ" as the default quality.
        assertEquals("HQ", SharedPreferencesUtils.getKey(activity, "DEFAULT_QUALITY"));

        library.onTitleRight(3);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_options)).getChildAt(0).performClick();
        assertEquals(activity.getExternalFilesDirs(null).length,
                ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }

    @Test
    public void speedUpStripAdsThenProButtonAndTheProSwitch() throws Exception {
        addFile(0, "a", "mp3", null);
        open();
        View button = library.findViewById(R.id.tv_speed_up_btn);
        for (int i = 0; i < 3; i++) {
            button.performClick();
            waitFor(() -> SpeedUp.getInstance().isSpeedUp());
            assertEquals(activity.getString(R.string.accelerating_now), ((TextView) library.findViewById(R.id.tv_speed_up)).getText().toString());
            assertFalse(button.isShown());
            // Advancing the main looper by 31 minutes before the next round lets the button be
            // used again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        }
        // After three rounds the free button stays hidden and the pro button replaces it, opening
        // the price page.
        assertTrue(library.findViewById(R.id.tv_speed_pro_btn).isShown());
        assertFalse(button.isShown());
        library.findViewById(R.id.tv_speed_pro_btn).performClick();
        assertEquals("http://localhost:8080/price", started().getDataString());

        // The per-row speed-up switch is hidden for non-pro users and appears after a refresh in
        // pro mode.
        assertFalse(holder(0).getView(R.id.sb_speed_up).isShown());
        LinkApplication.getApplication().setPro(true);
        library.refreshAllLibrary();
        waitFor(() -> holder(0).getView(R.id.sb_speed_up).isShown());
        holder(0).getView(R.id.sb_speed_up).performClick();
        assertTrue(SpeedUp.getInstance().isSpeedUp());
        assertEquals(activity.getString(R.string.speeding_up), text(0, R.id.tv_speed_up));
        // Restores the non-pro state at the end of the test.
        LinkApplication.getApplication().setPro(false);
    }

    @Test
    public void loginButtonOpensTheLoginPageAndDownloadsGoOnAfter() throws Exception {
        server = new TestServer(1024);
        server.wantCookie = "SAPISID=s1";
        open();
        parsed("private");
        // The server wants a cookie the first request lacks, so the row offers a login button.
        waitFor(() -> holder(row("private")).getView(R.id.tv_yt_login).isShown());
        click("private", R.id.tv_yt_login);
        Intent login = started();
        assertEquals(ItemLoginDiscoverActivity.class.getName(), login.getComponent().getClassName());
        // Auto-close is set, so the login page closes itself afterwards.
        assertTrue(login.getBooleanExtra("EXTRA_FLAG_AUTO_CLOSE", false));

        SharedPreferencesUtils.setKey(activity, "YOUTUBE_COOKIES", "SAPISID=s1");
        activity.isNotifyItemLogin = true;
        // With the cookie stored and the flag set, pausing and resuming the app retries the
        // download until it finishes at location 1.
        app.pause().resume();
        waitFor(() -> row("private") != -1 && ((LibraryFileItem) rows().get(row("private"))).getMedialocation() == 1);
    }
}
