/*
 * Runs the AlSRDS intent service synchronously under Robolectric against a local ContentServer
 * that serves stubs/content-data. Each test then checks the folder the service leaves and the
 * progress values it reports. download packs a url, name and type into an intent with a
 * ResultReceiver that collects progress, then runs handleIntent on the test thread, so the list is
 * complete when it returns. serve stands up a bare HttpServer for two cases the content server
 * doesn't cover: a body with no Content-Length, and a zip cut in half. A fresh ContentServer is
 * started before each test and stopped after it.
 */
package make.ptoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import west.util.FileUtils;

/** Scene downloads through AlSRDS from the content server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class AlSRDSTest {

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = new ContentServer(new File("stubs/content-data"));
        // Port 0 lets the system pick a free port, so the tests reach the server only through
        // getBaseUrl.
        server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void downloadedSceneLandsUnzippedInSceneFolderAndReports100() {
        List<Integer> progress = download(server.getBaseUrl() + "files/scenes/1004.zip", "Floating Cube", "scene");

        File scene = new File(FileUtils.toAbsolute(".resource/scene/Floating Cube"));
        assertTrue(new File(scene, "scene.webp").isFile());
        assertTrue(new File(scene, "icon.webp").isFile());
        assertFalse("the zip is removed", new File(scene.getPath() + ".zip").exists());
        // The last value is the final report, and a success must end on 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void sceneTheServerDoesNotHaveReportsFailureAndSavesNothing() {
        List<Integer> progress = download(server.getBaseUrl() + "files/scenes/9999.zip", "Nowhere", "scene");

        // Failure shows as a negative last value, and a failed download leaves neither the scene
        // folder nor the zip.
        assertTrue(progress.get(progress.size() - 1) < 0);
        assertFalse(progress.contains(100));
        assertFalse(new File(FileUtils.toAbsolute(".resource/scene/Nowhere")).exists());
        assertFalse(new File(FileUtils.toAbsolute(".resource/scene/Nowhere.zip")).exists());
    }

    @Test
    public void unknownOrMissingTypeReportsFailureNotSuccess() {
        String url = server.getBaseUrl() + "files/scenes/1001.zip";
        // Both "font" and a missing type must end negative, even though the url serves a real zip.
        for (String type : new String[]{"font", null}) {
            List<Integer> progress = download(url, "Harbor Night", type);
            assertTrue(type + ": " + progress, progress.get(progress.size() - 1) < 0);
            assertFalse(progress.contains(100));
        }
    }

    @Test
    public void downloadWithoutContentLengthReportsNoFailureOnTheWay() throws Exception {
        // The scene's bytes are fetched from the content server and sent again by a server whose
        // response carries no Content-Length header.
        HttpServer chunked = serve(read(new URL(server.getBaseUrl() + "files/scenes/1006.zip").openStream()));
        try {
            List<Integer> progress = download("http://127.0.0.1:" + chunked.getAddress().getPort() + "/glass.zip",
                    "Glass Room", "scene");
            // With no known total, no value along the way may be negative, because a negative
            // value reads as failure.
            for (int p : progress) {
                assertTrue(progress.toString(), p >= 0);
            }
            assertEquals(100, (int) progress.get(progress.size() - 1));
            assertTrue(new File(FileUtils.toAbsolute(".resource/scene/Glass Room/scene.webp")).isFile());
        } finally {
            chunked.stop(0);
        }
    }

    @Test
    public void archiveCutShortReportsFailure() throws Exception {
        byte[] zip = read(new URL(server.getBaseUrl() + "files/scenes/1004.zip").openStream());
        // The HTTP response itself ends normally but carries only half the archive, and the
        // partial zip must be deleted.
        HttpServer cut = serve(Arrays.copyOf(zip, zip.length / 2));
        try {
            List<Integer> progress = download("http://127.0.0.1:" + cut.getAddress().getPort() + "/cut.zip",
                    "Cut Cube", "scene");
            assertTrue(progress.toString(), progress.get(progress.size() - 1) < 0);
            assertFalse(new File(FileUtils.toAbsolute(".resource/scene/Cut Cube.zip")).exists());
        } finally {
            cut.stop(0);
        }
    }

    /** A server on 127.0.0.1 that sends these bytes, chunked, for every path. */
    private static HttpServer serve(final byte[] zip) throws Exception {
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            // Length 0 makes the JDK server send a chunked body with no Content-Length.
            exchange.sendResponseHeaders(200, 0);
            OutputStream body = exchange.getResponseBody();
            body.write(zip);
            body.close();
        });
        chunked.start();
        return chunked;
    }

    /** Runs the service on this thread and returns the progress values it reported, in order. */
    private static List<Integer> download(String url, String name, String type) {
        final List<Integer> progress = new ArrayList<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlSRDS.class)
                .putExtra("url", url)
                .putExtra("cateName", name)
                .putExtra("type", type)
                .putExtra("receiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Only results with code 8344 are collected; any other code is ignored.
                        if (resultCode == 8344) {
                            progress.add(resultData.getInt("progress"));
                        }
                    }
                });
        Robolectric.buildIntentService(AlSRDS.class, intent).create().handleIntent();
        return progress;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, and each pass copies only the n bytes just
        // read.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
