/*
 * Shows one media location's library rows as a list backed by mList and a DownloadingAdapter, and
 * reloads the whole list from DataBaseManager whenever the library reports a change. Taps go
 * through onRowClick, which toggles selection in batch mode, warns when the file is gone, or hands
 * the item to the subclass's onFileTap. Long presses enter or leave batch mode through the parent
 * LibraryLayoutViewNeo, and deleteSelectData removes the selected rows. setActivity registers the
 * listener and does the first load, so the page stays empty until it is called. notifyAdapter
 * posts every refresh to the view's thread.
 */
package com.belritra.anyukit.view.library;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.anyukit.DataBaseManager;
import com.belritra.anyukit.R;
import com.belritra.anyukit.custom.CustomToast;
import com.belritra.anyukit.custom.manager.CustomLinearLayoutManager;
import com.belritra.anyukit.dialog.MediaInfoDialog;
import com.belritra.anyukit.entity.BaseMultiEntity;
import com.belritra.anyukit.entity.LibraryFileItem;
import com.belritra.anyukit.view.library.adapter.DownloadingAdapter;
import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the downloaded files of one location, in the downloads list's rows; it follows the
 * library. A tap plays the file, a long press starts batch selection, "more" shows its details.
 */
abstract class FilesView extends BaseLibraryView implements DataBaseManager.LibraryListener {
    /**
     * Library location of this page, used in the database query; subclasses pass 1 for music and 2
     * for video, and the info dialog's flag is true only for location 1.
     */
    private final int mLocation;
    /**
     * Shared with the adapter by reference, so changes here show up after notifyAdapter; initData
     * clears and refills this same list rather than replacing it.
     */
    protected final List<BaseMultiEntity> mList = new ArrayList<>();
    protected final DownloadingAdapter mAdapter;

    FilesView(Context context, int location) {
        super(context, null);
        mLocation = location;
        mAdapter = new DownloadingAdapter(context, mList);
        mRv.setLayoutManager(new CustomLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        mRv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                onRowClick(position);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the more icon opens the info dialog; any other clickable child acts like a
                // tap on the row.
                if (view.getId() == R.id.iv_more) {
                    new MediaInfoDialog(mActivity, (LibraryFileItem) mList.get(position), mLocation == 1).showDialog();
                } else {
                    onRowClick(position);
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                LibraryFileItem item = (LibraryFileItem) mList.get(position);
                // The parent must be a LibraryLayoutViewNeo, or this cast throws.
                LibraryLayoutViewNeo mainView = (LibraryLayoutViewNeo) mParentView;
                // Outside batch mode a long press selects the row and opens batch mode. Inside it,
                // pressing the selected row unselects it and closes batch mode. Pressing an
                // unselected row returns false, which leaves the press unconsumed.
                if (!mAdapter.isBatchSelectMode()) {
                    item.setSelected(true);
                    mainView.openBatchMode();
                    if (mListener != null) {
                        mListener.onItemSelect();
                    }
                    return true;
                } else if (item.isSelected()) {
                    item.setSelected(false);
                    mainView.closeBatchMode();
                    return true;
                }
                return false;
            }
        });
    }

    protected abstract void onFileTap(LibraryFileItem item);

    private void onRowClick(int position) {
        LibraryFileItem item = (LibraryFileItem) mList.get(position);
        // In batch mode a tap only flips the selection and redraws that one row; the file is
        // neither checked nor played.
        if (mAdapter.isBatchSelectMode()) {
            item.setSelected(!item.isSelected());
            mAdapter.notifyItemChanged(position);
            if (mListener != null) {
                mListener.onItemSelect();
            }
        } else if (!FileUtils.exists(item.getFileAbsolutePath())) {
            // A row whose file is missing from disk, or that has no path, gets a toast instead of
            // reaching onFileTap.
            CustomToast.showToast(mActivity, getResources().getString(R.string.file_has_deleted), R.drawable.ic_toast_success);
        } else {
            onFileTap(item);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_library_list;
    }

    @Override
    protected boolean needContentLayout() {
        return true;
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        // Registering here makes every later library change reload this page through initData; the
        // first load follows right after.
        DataBaseManager.Instance(activity).addLibraryListener(this);
        initData();
    }

    @Override
    public void setHome(boolean isHome) {
        mAdapter.setHome(isHome);
    }

    @Override
    protected void initData() {
        // Rebuilds the list from scratch with new item objects, so selection flags set on the old
        // objects are not carried over by this method.
        mList.clear();
        for (DataBaseManager.LibraryItem row : DataBaseManager.Instance(getContext()).getAllLibraryItems(mLocation, false)) {
            mList.add(new LibraryFileItem(row));
        }
        notifyAdapter();
    }

    public void notifyAdapter() {
        // Posted to the view's queue so the adapter refresh runs on the UI thread, even when a
        // library callback arrives on another thread; the empty-state tip is chosen from the list
        // as it is at that moment.
        post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                if (mList.isEmpty()) {
                    showDownloadNoData();
                } else {
                    showDataComplete();
                }
            }
        });
    }

    public void openBatchSelectMode(boolean open) {
        mAdapter.openBatchSelectMode(open);
        notifyAdapter();
    }

    public void allSelect(boolean selectAll) {
        for (BaseMultiEntity entity : mList) {
            entity.setSelected(selectAll);
        }
        notifyAdapter();
    }

    public List getList() {
        // A copy, so callers can read the rows without changing mList.
        return new ArrayList<>(mList);
    }

    /**
     * Files are deleted from disk only with deleteFile; their rows go in every case.
     */
    @Override
    public void deleteSelectData(boolean deleteFile) {
        // The selection is captured before the thread starts, so later changes to mList do not
        // affect which files are deleted.
        final List<BaseMultiEntity> selected = getSelectList(mList);
        if (deleteFile) {
            // Disk deletion runs on a background thread and is not awaited: the rows are removed
            // at once below, possibly before the files are gone.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (BaseMultiEntity entity : selected) {
                        LinkMobileUtil.get().deletefile(((LibraryFileItem) entity).getFileAbsolutePath());
                    }
                }
            }).start();
        }
        DataBaseManager.Instance(getContext()).removeMultiFromPlaylist(selected, mAdapter);
    }

    public boolean backPressed() {
        // In batch mode, back only closes batch mode and reports the press as handled, so the
        // screen stays open.
        if (mAdapter.isBatchSelectMode()) {
            ((LibraryLayoutViewNeo) mParentView).closeBatchMode();
            return true;
        }
        return false;
    }

    @Override
    public void onRenameLibraryItem(int fileId, String newName, String addDate, String path, boolean isDeleted) {
        // Every library callback reloads the full list whatever its arguments, including changes
        // that concern another location.
        initData();
    }

    @Override
    public void onNewLibraryItem(DataBaseManager.LibraryItem item) {
        initData();
    }

    @Override
    public void onRemoveLibraryItem(int fileId) {
        initData();
    }

    @Override
    public void onRemoveAllDownloaded(int medialocation) {
        initData();
    }

    @Override
    public void onRemoveMultiItems(List<LibraryFileItem> list) {
        initData();
    }
}
