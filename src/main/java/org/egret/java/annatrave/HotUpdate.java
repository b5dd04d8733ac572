package org.egret.java.annatrave;

import android.util.Log;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the game's publish zip from the update host into the game's folder, off the main
 * thread, moving the progress bar with the share of bytes received. Then it starts the game on
 * the main thread; a failed fetch starts it with the code already there.
 */
public class HotUpdate {
    private final annatrave activity;
    private final File gameDir;
    private ProgressBar bar;

    public HotUpdate(annatrave activity, String gameId) {
        this.activity = activity;
        gameDir = new File(new File(activity.getFilesDir(), annatrave.EGRET_ROOT), gameId);
    }

    public void setProgressBar(ProgressBar bar) {
        this.bar = bar;
    }

    public void doLoadGame() {
        new Thread(() -> {
            try {
                fetch();
            } catch (IOException e) {
                Log.e(annatrave.TAG, "hot update failed, starting the game with the code already there", e);
            }
            activity.runOnUiThread(() -> activity.runGameAfterHotUpdate(annatrave.CUSTOM_HOST_URL));
        }).start();
    }

    private void fetch() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(annatrave.CUSTOM_HOST_URL + annatrave.EGRET_PUBLISH_ZIP).openConnection();
        try (InputStream in = connection.getInputStream()) {
            long total = connection.getContentLengthLong();
            gameDir.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(gameDir, annatrave.EGRET_PUBLISH_ZIP))) {
                byte[] buffer = new byte[8192];
                long received = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    received += n;
                    long share = received;
                    activity.runOnUiThread(() -> bar.setProgress((int) (share * bar.getMax() / total)));
                }
            }
        }
    }
}
