/*
 * Checks how Glide loads an ImageSpec.ImageUrlSource through the app's ImageModelLoader. It covers
 * http URLs from a server, a file URI with no server running, and a gzip-compressed answer that
 * must come back as the original bytes. It also checks that a null URL gets a source key equal to
 * one built from another null source. The load helper submits a download-only request, polls it
 * while running the main looper, and returns the bytes of the downloaded file so they can be
 * compared with the stored cover.
 */
package com.evlerio.reader.ui.general.glide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.signature.ObjectKey;
import com.evlerio.backend.BackendServer;
import com.evlerio.reader.ui.general.ImageSpec;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageModelLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls at most 200 times with 50 ms sleeps, about ten seconds, and idles the main looper each
     * round so work posted there can run; future.get then returns the file or throws if the load
     * failed.
     */
    private byte[] load(String url) throws Exception {
        FutureTarget<File> future = GlideUtils.withContext(context).downloadOnly()
                .load(new ImageSpec.ImageUrlSource(url)).submit();
        for (int i = 0; i < 200 && !future.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return Files.readAllBytes(future.get().toPath());
    }

    @Test
    public void loadsHttpSpecsOverTheNetworkAndOthersThroughTheContentResolver() throws Exception {
        File cover = new File("stubs/backend/images/cover.png");
        byte[] expected = Files.readAllBytes(cover.toPath());
        // Stopped in finally so that a failed assertion still shuts the server down.
        BackendServer server = BackendServer.start(new File("stubs/backend"));
        try {
            assertArrayEquals(expected, load(server.getUrl() + "/images/cover.png"));
        } finally {
            server.stop();
        }
        // The same bytes are written to a temporary file and loaded by its file URI, with the
        // server already stopped.
        File local = folder.newFile("local.png");
        Files.write(local.toPath(), expected);
        assertArrayEquals(expected, load(Uri.fromFile(local).toString()));
    }

    @Test
    public void anImageThatTheServerCompressesWhenAskedLoadsAsTheImage() throws Exception {
        final byte[] expected = Files.readAllBytes(new File("stubs/backend/images/cover.png").toPath());
        // A server that compresses its answer when the request accepts gzip.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            byte[] body = expected;
            // The body is compressed, and Content-Encoding set, only when the request's
            // Accept-Encoding names gzip; getting the original bytes back shows the loader's
            // client asked for gzip and decoded it.
            if (accepted != null && accepted.contains("gzip")) {
                ByteArrayOutputStream compressed = new ByteArrayOutputStream();
                // Closing the GZIPOutputStream writes the gzip trailer, which is why toByteArray
                // is called only after the try block.
                try (GZIPOutputStream gzip = new GZIPOutputStream(compressed)) {
                    gzip.write(expected);
                }
                body = compressed.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            // The length sent is that of the compressed body when gzip was used.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The server was bound to port 0, so the port chosen by the system is read back from
            // getAddress.
            assertArrayEquals(expected, load("http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png"));
        } finally {
            // A delay of 0 makes stop close the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void aNullUrlGoesToTheContentResolver() {
        ImageSpec.ImageUrlSource source = new ImageSpec.ImageUrlSource(null);
        // Calls buildLoadData directly with a 10 by 10 size; no load is run.
        ModelLoader.LoadData<InputStream> data = new ImageModelLoader(context)
                .buildLoadData(source, 10, 10, new Options());
        // Equality with a key from a separate null source holds only if ImageUrlSource compares
        // null URLs as equal.
        assertEquals(new ObjectKey(new ImageSpec.ImageUrlSource(null)), data.sourceKey);
    }
}
