/*
 * Exercises the app's dialogs, pop menu, speed-up timer, and share and ringtone helpers inside a
 * plain FragmentActivity built before each test. One shared submit listener records dialog results
 * as strings in results, so assertions compare whole sequences of submit and cancel calls. Options
 * are clicked by their position inside dialog_options, which ties the tests to the order in which
 * each dialog lays out its options.
 */
package com.belritra.anyukit.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belritra.anyukit.AppTestCase;
import com.belritra.anyukit.DataBaseManager;
import com.belritra.anyukit.R;
import com.belritra.anyukit.business.SpeedUp;
import com.belritra.anyukit.entity.LibraryFileItem;
import com.belritra.anyukit.pop.CustomPopMenu;
import com.belritra.anyukit.pop.bean.PopMenuItem;
import com.belritra.anyukit.pop.menu.base.BasePopupWindow;
import com.belritra.anyukit.share.SharedPreferencesUtils;
import com.belritra.anyukit.utils.RingtoneManager;
import com.belritra.anyukit.utils.share.ShareUtils;
import com.kcode.lib.base.dialog.BaseDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DialogsTest extends AppTestCase {
    /**
     * JUnit makes a new test instance for each method, so this list starts empty in every test.
     */
    private final List<String> results = new ArrayList<>();
    private FragmentActivity activity;

    /**
     * Each callback becomes a string, with values printed by Arrays.toString, so "submit []" means
     * a submit that carried no values.
     */
    private final BaseDialog.OnSubmitListener recorder = new BaseDialog.OnSubmitListener() {
        @Override
        public void onSubmit(Object... values) {
            results.add("submit " + Arrays.toString(values));
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }
    };

    @Before
    public void open() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Clicks the direct child of dialog_options at index; an index past the last child gives a
     * null child and a NullPointerException.
     */
    private static void clickOption(ConfirmDialog dialog, int index) {
        ((ViewGroup) dialog.findViewById(R.id.dialog_options)).getChildAt(index).performClick();
    }

    /**
     * Returns the dialog with its own type so a call can be chained, as in listen(new ...).show().
     */
    private <T extends ConfirmDialog> T listen(T dialog) {
        dialog.setOnSubmitListener(recorder);
        return dialog;
    }

    @Test
    public void dialogsSubmitTheirCodes() {
        // Per the expected list, download-setting options 0 and 1 submit 2 and 3, and library
        // options 0 to 2 submit 5, 6 and 7.
        DownloadSettingDialog settings = listen(new DownloadSettingDialog(activity));
        settings.showDownloadSettingDialog();
        clickOption(settings, 0);
        clickOption(settings, 1);
        LibraryOptionDialog options = listen(new LibraryOptionDialog(activity));
        options.showDialog();
        for (int i = 0; i < 3; i++) {
            clickOption(options, i);
        }
        assertEquals(Arrays.asList("submit [2]", "submit [3]", "submit [5]", "submit [6]", "submit [7]"), results);

        results.clear();
        // Each of the four dialogs is shown twice, closed once by ok and once by cancel, giving 8
        // results. Only the plain ConfirmDialog's pair is checked by value: an empty submit, then
        // a cancel.
        ConfirmDialog[] confirms = {new ConfirmDialog(activity), new FeedbackHelpCenterDialog(activity),
                new TaskUpgradeProDialog(activity), new VocalRemoveDownloadDialog(activity)};
        for (ConfirmDialog confirm : confirms) {
            listen(confirm).show();
            confirm.findViewById(R.id.dialog_ok).performClick();
            confirm.show();
            confirm.findViewById(R.id.dialog_cancel).performClick();
            assertFalse(confirm.isShowing());
        }
        assertEquals(8, results.size());
        assertEquals(Arrays.asList("submit []", "cancel"), results.subList(0, 2));

        // A live-end dialog reports file id -1 until one is set, and isRemember follows its check
        // box.
        ConfirmLiveEndDialog live = new ConfirmLiveEndDialog(activity);
        assertEquals(-1, live.getFileId());
        live.setFileId(9);
        live.showDialog("end?");
        ((CheckBox) live.findViewById(R.id.dialog_check)).setChecked(true);
        assertTrue(live.isRemember());
        assertEquals(9, live.getFileId());

        // The delete dialog's isRemember is true when DELETE_LOCAL_FILE holds its own name, and
        // false when it holds an empty string.
        SharedPreferencesUtils.setKey(activity, "DELETE_LOCAL_FILE", "DELETE_LOCAL_FILE");
        assertTrue(new ConfirmDeleteLibraryDialog(activity).isRemember());
        SharedPreferencesUtils.setKey(activity, "DELETE_LOCAL_FILE", "");
        assertFalse(new ConfirmDeleteLibraryDialog(activity).isRemember());
    }

    @Test
    public void qualityDialogReportsQualityTypeAndVocalRemover() {
        final List<String> picked = new ArrayList<>();
        SelectQualityFragmentDialog quality = new SelectQualityFragmentDialog();
        quality.setOnQualityAndTypeListener(new SelectQualityFragmentDialog.OnQualityAndTypeListener() {
            @Override
            public void OnQualityAndType(String q, String type) {
                picked.add(q + " " + type);
            }

            @Override
            public void OnVocalRemove() {
                picked.add("vocal remover");
            }
        });
        quality.show(activity.getSupportFragmentManager(), "selectQuality");
        // The main looper must be idled after show so the fragment creates its view before getView
        // is used.
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox vocal = quality.getView().findViewById(R.id.dialog_check);
        // Checking the vocal box reports OnVocalRemove at once, and closeSwitchButton then
        // unchecks it from code. Option 4 reports quality HQ with type video.
        vocal.performClick();
        quality.closeSwitchButton();
        assertFalse(vocal.isChecked());
        ((ViewGroup) quality.getView().findViewById(R.id.dialog_options)).getChildAt(4).performClick();
        assertEquals(Arrays.asList("vocal remover", "HQ video"), picked);
    }

    @Test
    public void renameMovesTheFileAndRowAndRefusesAnEmptyName() throws Exception {
        File file = new File(activity.getCacheDir(), "old.mp3");
        new FileOutputStream(file).close();
        int id = addFile(1, "old", "mp3", file.getAbsolutePath());
        LibraryFileItem item = new LibraryFileItem(DataBaseManager.Instance(activity).getLibraryItem(id));

        RenameMusicDialog rename = listen(new RenameMusicDialog(activity, id, true, item));
        rename.showDialog("old");
        ((EditText) rename.findViewById(R.id.dialog_input)).setText("  ");
        // A name made only of blanks is refused: the dialog stays open, shows the name_empty toast
        // and submits nothing.
        rename.findViewById(R.id.dialog_ok).performClick();
        assertTrue(rename.isShowing());
        assertEquals(activity.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) rename.findViewById(R.id.dialog_input)).setText("new");
        // A valid name renames the file in the same folder, keeps the mp3 extension, updates the
        // row's name and path, and submits the new name.
        rename.findViewById(R.id.dialog_ok).performClick();
        File renamed = new File(activity.getCacheDir(), "new.mp3");
        assertTrue(renamed.exists());
        assertFalse(file.exists());
        DataBaseManager.LibraryItem row = DataBaseManager.Instance(activity).getLibraryItem(id);
        assertEquals("new", row.mName);
        assertEquals(renamed.getAbsolutePath(), row.mPath);
        assertEquals(Arrays.asList("submit [new]"), results);
    }

    /**
     * Option 1 is expected to report multithreading with an upgrade needed, leaving
     * IS_MULTITHREADING empty. Option 0 reports neither, and the key reads 0 afterwards.
     */
    @Test
    public void severalTasksAreForProUsersOnly() {
        final List<String> chosen = new ArrayList<>();
        SelectDownloadTaskDialog tasks = new SelectDownloadTaskDialog(activity);
        tasks.setOnDownloadTaskListener(new SelectDownloadTaskDialog.OnDownloadTaskListener() {
            @Override
            public void onDownloadTask(boolean isMultiThreading, boolean isUpgrade) {
                chosen.add(isMultiThreading + " " + isUpgrade + " " + SharedPreferencesUtils.getKey(null, "IS_MULTITHREADING"));
            }
        });
        tasks.show();
        clickOption(tasks, 1);
        clickOption(tasks, 0);
        assertEquals(Arrays.asList("true true ", "false false 0"), chosen);
    }

    /**
     * SpeedUp comes from getInstance, so the listener is removed at the end to stop it hearing
     * later tests.
     */
    @Test
    public void speedUpCountsDownAndAllowsThreeAdsADay() {
        final List<String> heard = new ArrayList<>();
        SpeedUp speedUp = SpeedUp.getInstance();
        SpeedUp.SpeedUpListener listener = new SpeedUp.SpeedUpListener() {
            @Override
            public void onSpeedUpCountDown(long countDownTime) {
                heard.add("left " + countDownTime / 1000);
            }

            @Override
            public void onCountDownFinish() {
                heard.add("finished");
            }
        };
        speedUp.addSpeedUpListener(listener);
        assertFalse(speedUp.isSpeedUp());
        // Three watched ads are allowed; after the third, canLoadSpeedAds turns false and speed-up
        // is on.
        for (int i = 0; i < 3; i++) {
            assertTrue(speedUp.canLoadSpeedAds());
            speedUp.onDownSpeedUpAdsWatched();
        }
        assertFalse(speedUp.canLoadSpeedAds());
        assertTrue(speedUp.isSpeedUp());
        // Two seconds in, the last tick reports 1798 s left, so the countdown runs 1800 s, or 30
        // minutes. Idling 30 more minutes passes its end, which fires finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("left 1798", heard.get(heard.size() - 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals("finished", heard.get(heard.size() - 1));
        assertFalse(speedUp.isSpeedUp());
        speedUp.removeSpeedUpListener(listener);
    }

    @Test
    public void popMenuReportsTheTappedRow() {
        // The listener receives the row position and the PopMenuItem object itself, and the click
        // also dismisses the menu.
        final List<Object> selected = new ArrayList<>();
        PopMenuItem share = new PopMenuItem(R.drawable.bg_toast, "Share");
        CustomPopMenu menu = new CustomPopMenu(activity, activity.getWindow().getDecorView())
                .addItem(new PopMenuItem(R.drawable.bg_toast, "Rename"))
                .addItem(share)
                .setListener(new BasePopupWindow.PopItemListener() {
                    @Override
                    public void onPopItemSelect(int position, Object data) {
                        selected.add(position);
                        selected.add(data);
                    }
                });
        menu.show();
        // The content view's children are the rows, in the order their items were added.
        ViewGroup rows = (ViewGroup) menu.getContentView();
        assertEquals("Share", ((TextView) rows.getChildAt(1)).getText().toString());
        rows.getChildAt(1).performClick();
        assertEquals(Arrays.asList(1, share), selected);
        assertFalse(menu.isShowing());
    }

    @Test
    public void shareAndRingtoneSendTheFile() throws Exception {
        // The file sits under getExternalFilesDir so the file provider maps it to its downloads
        // path. The started intent carries the real send intent in EXTRA_INTENT, as a chooser
        // does.
        File song = new File(activity.getExternalFilesDir(null), "song.mp3");
        new FileOutputStream(song).close();
        ShareUtils.shareFile(activity, "file", "Share", "", song.getAbsolutePath());
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("*/*", send.getType());
        assertEquals(Uri.parse("content://com.belritra.anyukit.fileprovider/downloads/song.mp3"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        RingtoneManager ringtone = new RingtoneManager(activity, activity);
        android.app.AppOpsManager appOps = activity.getSystemService(android.app.AppOpsManager.class);
        // With write-settings denied through AppOps, setRingtone opens the system screen for
        // granting it. Once the mode is allowed, the default ringtone becomes a media store audio
        // uri.
        shadowOf(appOps).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), activity.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        ringtone.setRingtone(song.getAbsolutePath(), "song", 1);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(appOps).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), activity.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        ringtone.setRingtone(song.getAbsolutePath(), "song", 1);
        Uri set = android.media.RingtoneManager.getActualDefaultRingtoneUri(activity, android.media.RingtoneManager.TYPE_RINGTONE);
        assertTrue(set.toString().startsWith("content://media/external/audio/media"));
    }
}
