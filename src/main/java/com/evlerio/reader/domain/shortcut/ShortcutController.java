/*
 * Pins one book's shortcut and shows the result to the user before notifying an optional listener.
 * On success it shows a toast and calls the listener. When showGuide is set and the recorded guide
 * version differs from the app's version code, it also pops up the shortcut guide. On failure it
 * shows the permission guide if the network is connected, else a network error toast, and then
 * calls the listener.
 */
package com.evlerio.reader.domain.shortcut;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evlerio.common.permission.ShortcutPermissionGuide;
import com.evlerio.core.app.ManagedContext;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.R;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.reader.common.network.NetworkMonitor;
import com.evlerio.reader.domain.bookshelf.Book;

public class ShortcutController {
    private final ManagedContext host;
    private final Book book;

    public ShortcutController(@NonNull ManagedContext host, @NonNull Book book) {
        this.host = host;
        this.book = book;
    }

    public void addToLauncher(@Nullable final ShortcutListener listener, final boolean showGuide) {
        new ShortcutInstaller().install(book, new ShortcutListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(host, String.format(DkApp.get().getString(R.string.general__add_book_to_launcher__success)), Toast.LENGTH_LONG).show();
                if (listener != null) {
                    listener.onSuccess();
                }

                // The listener has already heard of the success, so skipping the guide changes
                // nothing callers see.
                if (!showGuide) {
                    return;
                }

                if (ReaderEnv.get().getLastShowShortcutVersion() != ReaderEnv.get().getVersionCode()) {

                    host.queryFeature(ReaderFeature.class).showPopup(new ShortcutGuideController(host, book));
                }
            }

            @Override
            public void onFailure() {
                if (NetworkMonitor.getInstance().isNetworkConnected()) {
                    host.queryFeature(ReaderFeature.class).showPopup(ShortcutPermissionGuide.createDialog(host));
                } else {
                    Toast.makeText(host, R.string.account__error_network, Toast.LENGTH_SHORT).show();
                }

                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }
}
