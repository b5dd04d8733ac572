/*
 * Runs the launcher start with the custom hot update switched on by reflection, while the JVM's
 * http.proxyHost and http.proxyPort send plain-http requests to a loopback HttpServer that answers
 * the zip's path with a chosen status and body. The tests check the saved zip, the bar and the
 * engine's options. The properties and the flag are JVM-wide static state, so @After resets them.
 */
package org.egret.java.annatrave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

/** The hot-update start, with a loopback server in place of the update host, reached as its proxy. */
@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
    private HttpServer server;
    /** Holds the update host's answer until the loading layout has been looked at. */
    private final CountDownLatch answer = new CountDownLatch(1);

    private annatrave startWithUpdateHostAnswering(int status, byte[] zip) throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game_code_0123456789.zip", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // A length of 0, as the 404 case sends, makes HttpServer use chunked encoding.
            exchange.sendResponseHeaders(status, zip.length);
            exchange.getResponseBody().write(zip);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        setUseCustomHotUpdate(true);
        return StartGame.start().get();
    }

    private static void setUseCustomHotUpdate(boolean value) throws ReflectiveOperationException {
        Field field = annatrave.class.getDeclaredField("UseCustomHotUpdate");
        field.setAccessible(true);
        field.set(null, value);
    }

    private void waitForTheGame() throws InterruptedException {
        answer.countDown();
        // Polls up to 400 times at 25 ms, about 10 s, for the engine's init line, idling the main
        // looper each round so that the progress updates and the game start posted from the fetch
        // thread get to run.
        for (int i = 0; i < 400 && !StartGame.engineLog().startsWith("init"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void stopServer() throws ReflectiveOperationException {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        setUseCustomHotUpdate(false);
    }

    @Test
    public void fetchesTheZipWithTheBarThenStartsTheGameWithTheUpdateHost() throws Exception {
        // 100000 bytes span many 8192-byte reads, and setting the last byte to 7 makes a truncated
        // copy differ.
        byte[] zip = new byte[100000];
        zip[99999] = 7;
        annatrave activity = startWithUpdateHostAnswering(200, zip);
        ProgressBar bar = activity.findViewById(R.id.bar);
        waitForTheGame();
        File saved = new File(activity.getFilesDir(), "egret/local/game_code_0123456789.zip");
        assertArrayEquals(zip, Files.readAllBytes(saved.toPath()));
        // The bar ends at its maximum because the bytes received reach the Content-Length of
        // 100000.
        assertEquals(bar.getMax(), bar.getProgress());
        assertTrue(StartGame.engineLog().contains("egret.runtime.loaderUrl=, egret.runtime.updateUrl=http://www.example.com/}"));
        FrameLayout engineView = (FrameLayout) StartGame.engine(activity).game_engine_get_view();
        assertEquals(engineView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

        StartGame.engine(activity).callRuntimeInterface("adAction", "show|banner|50");
        // The banner is child 0 here, so after this start the engine view holds no loading view.
        assertTrue(engineView.getChildAt(0) instanceof AdView);
    }

    @Test
    public void aFailedFetchStillStartsTheGameAndWritesNoZip() throws Exception {
        // A 404 makes getInputStream throw before the folder or file is made, so nothing is
        // written and the game starts anyway.
        annatrave activity = startWithUpdateHostAnswering(404, new byte[0]);
        waitForTheGame();
        assertTrue(StartGame.engineLog().startsWith("init"));
        assertFalse(new File(activity.getFilesDir(), "egret/local/game_code_0123456789.zip").exists());
    }
}
