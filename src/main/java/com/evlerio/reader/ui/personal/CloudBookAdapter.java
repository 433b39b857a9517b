/*
 * Cloud book adapter over BaseCloudBookAdapter whose item count is zero and whose book, item view
 * and group view lookups return null. A group exists only when items do, and that group reports
 * size zero. updateBooks ignores all three lists and only posts the given runnable to the main
 * thread, so a caller's completion step still runs.
 */
package com.evlerio.reader.ui.personal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlerio.core.sys.MainThread;
import com.evlerio.reader.domain.cloud.DkCloudStoreBook;
import com.evlerio.reader.ui.bookshelf.BookshelfController;
import com.evlerio.reader.ui.general.expandable.ExpandableAdapter;

import java.util.List;

public class CloudBookAdapter extends BaseCloudBookAdapter {
    @Override
    public int getGroupCount() {
        // One group holds all items when there is at least one; with no items there are no groups.
        return getItemCount() > 0 ? 1 : 0;
    }

    @Override
    public int getGroupSize(int group) {
        return 0;
    }

    @Override
    public Object getItem(int index) {
        return getBook(index);
    }

    @Override
    public void updateBooks(List<DkCloudStoreBook> books, List<DkCloudStoreBook> addedBooks, List<DkCloudStoreBook> removedBooks, Runnable runnable) {
        // The book lists are not applied; only the completion runnable is posted, on the main
        // thread.
        MainThread.postOnMainThread(runnable);
    }

    public CloudBookAdapter(Context context, ExpandableAdapter expandableAdapter, CloudBookController controller, BookshelfController bookshelfController, BaseCloudBookAdapter.Callback callback) {
        super(context, expandableAdapter, controller, bookshelfController, callback);
    }

    public DkCloudStoreBook getBook(int index) {
        return null;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public View getItemView(int index, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getGroupView(int group, View convertView, ViewGroup parent) {
        return null;
    }
}
