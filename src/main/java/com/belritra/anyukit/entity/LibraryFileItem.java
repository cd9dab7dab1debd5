/*
 * Holds one library database row for the list screens: the constructor copies the row's fixed
 * media fields, the download side then writes transfer figures through the setters, and the text
 * methods turn those figures into row labels. Progress, progress text and the failed check all
 * read the same shared fields, so the order in which they test them decides which label wins. The
 * static helpers format byte counts and trim source links, and the instance methods use the size
 * helper too.
 */
package com.belritra.anyukit.entity;

import android.text.TextUtils;

import com.belritra.anyukit.DataBaseManager;
import com.kcode.lib.utils.StringUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A library row: a download in progress (media location 0) or a downloaded file (1 audio, 2 video,
 * 5 other), with the transfer state the download engine reports.
 */
public class LibraryFileItem extends BaseMultiEntity {
    public enum DownloadState {FAIL, DOWNLOADING, WAITING}

    /**
     * Matched against the lowercased format by getDownloadedFileType; audio is checked first, so a
     * format placed in both lists would count as music.
     */
    private static final List<String> AUDIO_FORMATS = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "opus", "flac", "wma");
    private static final List<String> VIDEO_FORMATS = Arrays.asList("mp4", "webm", "mkv", "3gp", "mov", "avi", "flv", "m3u8");

    /**
     * Both ids start as the row's file id; resetId changes only mId, so getDbId keeps returning
     * the id the row was loaded with.
     */
    private final long mDbId;
    private int mId;
    private final int mMedialocation;
    private String mFileName;
    private String mPath;
    private final String mMediaSource;
    private final String mMediaUrl;
    private final String mCoverUrl;
    private final String mDuration;
    /**
     * Boxed so that null can mean no probe has run yet, unlike the zero a primitive would default
     * to.
     */
    private Long mProbedDuration;
    private final String mFormat;
    private String mCreateDate;
    private String mModifyDate;
    private long mFileSize;
    private long mDownloadFileSize;
    private long mDownloadSpeed;
    /**
     * Starts at 200, so an item whose state is set to FAIL does not show as failed until a
     * different code is stored.
     */
    private int mHttpCode = 200;
    private int mRetryCount;
    private boolean mHttpLive;
    private boolean mLast;
    private int mBit;
    private int mConvertProgress;
    private boolean mDownloading;
    private boolean mWaiting;
    private DownloadState mDownloadState;

    public LibraryFileItem(DataBaseManager.LibraryItem item) {
        // Item type 2 for a download in progress (location 0) and 5 for every other location; the
        // list adapter picks the row layout from it.
        super(item.mLocation == 0 ? 2 : 5);
        mDbId = item.mFileId;
        mId = item.mFileId;
        mMedialocation = item.mLocation;
        mFileName = item.mName;
        mPath = item.mPath;
        mMediaSource = item.mSourceUrl;
        mMediaUrl = item.mMediaUrl;
        mCoverUrl = item.mCoverUrl;
        mDuration = item.mDuration;
        mFormat = item.mFormat;
        mCreateDate = item.mDate;
        mFileSize = item.mSize;
        mHttpLive = item.mLive;
    }

    /**
     * "1.5 KB", "3.2 MB": sizes in B, KB, MB or GB.
     */
    public static String getDataSize(long size) {
        // Below 1024 the exact count is shown, e.g. 1023 gives "1023 B"; negative values also land
        // here.
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is GB, the last one: 5,000,000
        // becomes 4882.8 KB, then 4.77 MB, printed "4.8 MB"; larger sizes stay in GB, so 2 TiB
        // prints "2048.0 GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal mark a dot whatever the device language.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * The source link in the form the library keys it by: trimmed, and with trimQuery also
     * without its query and fragment.
     */
    public static String getMediaSource(String source, boolean trimQuery) {
        // A null source throws NullPointerException here.
        String result = source.trim();
        if (trimQuery) {
            int end = result.length();
            // Cuts at whichever of ? or # comes first: "a/b?x=1#y" and "a/b#y?x" both give "a/b";
            // with neither mark the link is kept whole.
            for (char mark : new char[]{'?', '#'}) {
                int index = result.indexOf(mark);
                if (index >= 0 && index < end) {
                    end = index;
                }
            }
            result = result.substring(0, end);
        }
        return result;
    }

    public long getDbId() {
        return mDbId;
    }

    public int getId() {
        return mId;
    }

    public void resetId(int id) {
        mId = id;
    }

    public int getMedialocation() {
        return mMedialocation;
    }

    public String getFileAbsolutePath() {
        return mPath;
    }

    public void setRelativePath(String path) {
        mPath = path;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getMediaSource() {
        return mMediaSource;
    }

    public String getMediaUrl() {
        return mMediaUrl;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public String getDuration() {
        return mDuration;
    }

    /**
     * The duration in seconds that a probe of the file found; null until one has run.
     */
    public Long getProbedDuration() {
        return mProbedDuration;
    }

    public void setProbedDuration(Long probedDuration) {
        mProbedDuration = probedDuration;
    }

    public String getFormat() {
        return mFormat;
    }

    public void setCreateDate(String createDate) {
        mCreateDate = createDate;
    }

    public void setModifyDate(String modifyDate) {
        mModifyDate = modifyDate;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    public void setDownloadFileSize(long downloadFileSize) {
        mDownloadFileSize = downloadFileSize;
    }

    public String getDownloadSpeed() {
        // For example, a speed of 2048 gives "2.0 KB/s".
        return getDataSize(mDownloadSpeed) + "/s";
    }

    public void setDownloadSpeed(long speed) {
        mDownloadSpeed = speed;
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    public void setHttpCode(int httpCode) {
        mHttpCode = httpCode;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public void incrementRetryCount() {
        mRetryCount++;
    }

    public boolean isHttpLive() {
        return mHttpLive;
    }

    public void setHttpLive(boolean httpLive) {
        mHttpLive = httpLive;
    }

    public boolean isLast() {
        return mLast;
    }

    public void setLast(boolean last) {
        mLast = last;
    }

    public int getBit() {
        return mBit;
    }

    public void setConvertProgress(int progress) {
        mConvertProgress = progress;
    }

    /**
     * Any positive progress means converting, so setting it back to 0 ends the converting state
     * for getProgress and getProgressText.
     */
    public boolean isConverting() {
        return mConvertProgress > 0;
    }

    public boolean isDownloading() {
        return mDownloading;
    }

    public void setDownloading(boolean downloading) {
        mDownloading = downloading;
    }

    public boolean isWaiting() {
        return mWaiting;
    }

    public void setWaiting(boolean waiting) {
        mWaiting = waiting;
    }

    public void setDownloadState(DownloadState state) {
        mDownloadState = state;
    }

    /**
     * An http code of 200 means data is flowing, so a failure stands only while the code is
     * another one.
     */
    public boolean isFailed() {
        return mDownloadState == DownloadState.FAIL && mHttpCode != 200;
    }

    public int getProgress() {
        // Conversion progress, already a percentage, takes precedence over transfer progress.
        if (isConverting()) {
            return mConvertProgress;
        }
        // Integer percentage, rounded down: 512 of 2048 bytes gives 25; an unknown or zero size
        // gives 0 instead of dividing by zero. The product is a long, so large files do not
        // overflow before the division.
        return mFileSize > 0 ? (int) (mDownloadFileSize * 100 / mFileSize) : 0;
    }

    /**
     * "Error <code>" for a failed download, "<n>% converting" while converting, otherwise the
     * bytes done out of the size, once the size is known.
     */
    public String getProgressText() {
        // Failure is checked first, so a failed item shows its error even while conversion
        // progress is set.
        if (isFailed()) {
            return "Error " + mHttpCode;
        }
        if (isConverting()) {
            return mConvertProgress + "% converting";
        }
        // For example, 1536 of 2048 bytes shows "1.5 KB / 2.0 KB"; with the size unknown, only
        // "1.5 KB".
        if (mFileSize > 0) {
            return getDataSize(mDownloadFileSize) + " / " + getDataSize(mFileSize);
        }
        return getDataSize(mDownloadFileSize);
    }

    /**
     * "MP3 | 3.2 MB | 2024.01.02 10.30" for a downloaded file; parts that are unknown are left out.
     */
    public String getFinishedFormatText() {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(mFormat)) {
            text.append(mFormat.toUpperCase(Locale.US));
        }
        if (mFileSize > 0) {
            // A separator is added only when something came before, so a missing format leaves no
            // leading " | ".
            text.append(text.length() > 0 ? " | " : "").append(getDataSize(mFileSize));
        }
        // The modify date, when set, wins over the create date.
        String date = TextUtils.isEmpty(mModifyDate) ? mCreateDate : mModifyDate;
        if (!TextUtils.isEmpty(date)) {
            text.append(text.length() > 0 ? " | " : "").append(date);
        }
        return text.toString();
    }

    /**
     * 1 for music, 2 for video, 0 for anything else, by the file's format.
     */
    public int getDownloadedFileType() {
        // Matching ignores case; a null or unlisted format gives 0.
        String format = mFormat == null ? "" : mFormat.toLowerCase(Locale.US);
        if (AUDIO_FORMATS.contains(format)) {
            return 1;
        }
        return VIDEO_FORMATS.contains(format) ? 2 : 0;
    }

    public boolean isVideo() {
        return getDownloadedFileType() == 2;
    }

    /**
     * The page to log in on when the site refused the download for want of a login (an http code
     * of the 10003 group); empty for any other code.
     */
    public String getYtLogin_10003() {
        // The check is on the decimal text of the code, so any code whose digits contain 10003,
        // such as 10003 or 410003, matches; a missing source link also gives "".
        if (!String.valueOf(mHttpCode).contains("10003") || TextUtils.isEmpty(mMediaSource)) {
            return "";
        }
        // Each recognized site gets its own login page; a link from any other site returns the
        // source link itself, which is never empty at this point.
        if (StringUtil.isYoutube(mMediaSource)) {
            return "https://accounts.google.com/ServiceLogin?service=youtube&continue=https://m.youtube.com/";
        } else if (StringUtil.isPlatform(mMediaSource, "instagram")) {
            return "https://www.instagram.com/accounts/login/";
        } else if (StringUtil.isTicTok(mMediaSource)) {
            return "https://www.tiktok.com/login";
        } else if (StringUtil.isPlatform(mMediaSource, "facebook.com")) {
            return "https://m.facebook.com/login/";
        } else if (StringUtil.isPlatform(mMediaSource, "reddit.com")) {
            return "https://www.reddit.com/login/";
        } else if (StringUtil.isPlatform(mMediaSource, "mixcloud.com")) {
            return "https://www.mixcloud.com/";
        }
        return mMediaSource;
    }
}
