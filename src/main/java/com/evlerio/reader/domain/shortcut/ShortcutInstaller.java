package com.evlerio.reader.domain.shortcut;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evlerio.core.sys.MainHandler;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.domain.bookshelf.Book;

import java.io.File;

/**
 * Use one instance per install. The finished flag lives on the instance, so reusing it would
 * silence later results.
 */
class ShortcutInstaller {

    /**
     * Set by the success broadcast or the timeout, whichever runs first. Only the first one calls
     * the listener.
     */
    private volatile boolean finished = false;

 // 1s 内未收到添加成功的广播，则视为快捷方式添加失败。
    private static final String INSTALL_SHORTCUT_ACTION = "com.evlerio.free.install_shortcut";
    private static final String EXTRA_BOOK_ID = "book_id";
    private static final long TIMEOUT_MS = 1_000L;

    /**
     * The listener may be null. If the book or the launcher cannot pin shortcuts, or the cover
     * cannot be loaded, the listener hears a failure at once.
     */
    void install(@NonNull final Book book, final ShortcutListener listener) {
        Context context = DkApp.get();
        if ((book.supportsLauncherShortcut() || book.supportsPinnedShortcut()) && ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            final Intent intent = new Intent(context, DkApp.get().getReaderActivityClass());
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("dkmiyue://bookshelf/open?book_id=" + book.getBookId() + "&from=shortcut"));

            String coverUrl = chooseIconSource(book);
            // The icon is decoded at 50dp square, whether it comes from the local file or the
            // remote URL.
            RequestBuilder<Bitmap> builder = Glide.with(DkApp.get().getTopActivity()).asBitmap().load(coverUrl).override(DisplayUtils.dip2px(context, 50.0F), DisplayUtils.dip2px(context, 50.0F));

            builder.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // The book id is the shortcut id, so pinning the same book again reuses that
                    // id.
                    ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(context, book.getBookId()).setShortLabel(book.getBookTitle()).setIntent(intent).setIcon(IconCompat.createWithBitmap(resource)).build();

                    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // The broadcast of another book's pin is not this book's. The
                            // receiver unregisters itself after its book's broadcast; the timeout
                            // takes it away when none came in time.
                            if (!book.getBookId().equals(intent.getStringExtra(EXTRA_BOOK_ID))) {
                                return;
                            }
                            ReaderEnv.get().setBookShortcutAdded(book);
                            if (!finished && listener != null) {
                                listener.onSuccess();
                            }
                            finished = true;
                            context.unregisterReceiver(this);
                        }
                    };

                    IntentFilter filter = new IntentFilter();
                    filter.addAction(INSTALL_SHORTCUT_ACTION);
                    // From Android 14 a receiver must say whether other apps may reach it. The
                    // callback is this app's own PendingIntent, so other apps are kept out.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        context.registerReceiver(broadcastReceiver, filter);
                    }

                    Intent pinnedShortcutCallbackIntent = new Intent(INSTALL_SHORTCUT_ACTION);
                    pinnedShortcutCallbackIntent.putExtra(EXTRA_BOOK_ID, book.getBookId());
                    // The book id as the request code gives each book its own PendingIntent, so
                    // one book's install does not replace the id in another's. The launcher fires
                    // it only when the pin is accepted.
                    PendingIntent successCallBack = PendingIntent.getBroadcast(context, book.getBookId().hashCode(), pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, successCallBack.getIntentSender());

                    // The timer starts after the pin request. A late broadcast no longer changes
                    // the reported result.
                    MainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!finished) {
                                context.unregisterReceiver(broadcastReceiver);
                            }
                            if (!finished && listener != null) {
                                listener.onFailure();
                            }
                            finished = true;
                        }
                    }, TIMEOUT_MS);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            });
        } else if (listener != null) {
            listener.onFailure();
        }
    }

    /**
     * The local cover is used only when its URI is non-empty and the file exists. Otherwise the
     * remote cover URL is used.
     */
    private String chooseIconSource(Book book) {
        if (TextUtils.isEmpty(book.getLocalCoverUri())) {
            return book.getCoverUrl();
        }
        File file = new File(Uri.parse(book.getLocalCoverUri()).getPath());
        if (file.exists()) {
            return book.getLocalCoverUri();
        } else {
            return book.getCoverUrl();
        }
    }
}
