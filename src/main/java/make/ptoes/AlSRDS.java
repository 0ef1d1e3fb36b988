/*
 * Downloads a resource archive from the url extra, saves it to the file FileUtils picks for a
 * sticker, filter or scene of the given cateName, unzips it and then deletes the archive. Every
 * stage reports to the caller's ResultReceiver with result code 8344 and a progress int in the
 * bundle: 5 after connecting, 10 once the target file is known, 10 to 99 while bytes arrive, 100
 * on success and -1 on any failure. IntentService handles each intent in turn on one worker
 * thread, so the sleeps and blocking reads do not stall the UI.
 */
package make.ptoes;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import west.util.FileUtils;

public class AlSRDS extends IntentService {

    public AlSRDS() {
        // The name passed here labels the worker thread.
        super("StoreResourceDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = new Bundle();
        if (intent != null) {
            final String urlString = intent.getStringExtra("url");
            final ResultReceiver receiver = intent.getParcelableExtra("receiver");
            final String cateName = intent.getStringExtra("cateName");
            final String type = intent.getStringExtra("type");
            File file = null;
            try {
                URL url = new URL(urlString);
                URLConnection connection = url.openConnection();
                // Only the connect step is limited to 5 seconds; no read timeout is set, so a
                // stalled transfer can block the read loop.
                connection.setConnectTimeout(5000);
                connection.connect();
                bundle.putInt("progress", 5);
                receiver.send(8344, bundle);
                Thread.sleep(200);
                // 文件的长度
                int fileLength = connection.getContentLength();

                InputStream input = new BufferedInputStream(
                        connection.getInputStream());
                // The type is compared ignoring case; any other value leaves file null, which ends
                // the download with -1.
                if (type.equalsIgnoreCase("sticker")) {
                    file = FileUtils.getStickerFile(getApplicationContext(), cateName);
                } else if (type.equalsIgnoreCase("filter")) {
                    file = FileUtils.getFilterFile(getApplicationContext(), cateName);
                } else if (type.equalsIgnoreCase("scene")) {
                    file = FileUtils.getSceneFile(getApplicationContext(), cateName);
                }
                if (file == null) {
                    input.close();
                    bundle.putInt("progress", -1);
                    receiver.send(8344, bundle);
                    return;
                }
                bundle.putInt("progress", 10);
                receiver.send(8344, bundle);
                Thread.sleep(400);

                OutputStream output = new FileOutputStream(file);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // 实时更新进度
                    int progress = fileLength > 0 ? (int) (total * 90 / fileLength) + 10 : 10;
                    // At the last byte the formula gives exactly 100, so the value is held at 99,
                    // and 100 is sent only after the unzip succeeds.
                    if (progress >= 100) {
                        progress = 99;
                    }
                    bundle.putInt("progress", progress);
                    receiver.send(8344, bundle);
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                try {
                    FileUtils.unzip(file.getPath());
                } catch (Exception e) {
                    // A failed unzip removes the archive and reports -1, the same as a failed
                    // transfer.
                    bundle.putInt("progress", -1);
                    if (file != null) {
                        file.delete();
                    }
                    receiver.send(8344, bundle);
                    return;
                }
            } catch (SocketTimeoutException e) {
                bundle.putInt("progress", -1);
                if (file != null) {
                    file.delete();
                }
                receiver.send(8344, bundle);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                bundle.putInt("progress", -1);
                if (file != null) {
                    file.delete();
                }
                receiver.send(8344, bundle);
                return;
            } catch (Exception e) {
                bundle.putInt("progress", -1);
                if (file != null) {
                    file.delete();
                }
                receiver.send(8344, bundle);
                return;
            }
            // This is reached only after a successful unzip, so the archive is deleted and only
            // the unpacked content stays.
            if (file != null) {
                file.delete();
            }
            bundle.putInt("progress", 100);
            receiver.send(8344, bundle);
        }
    }

}
