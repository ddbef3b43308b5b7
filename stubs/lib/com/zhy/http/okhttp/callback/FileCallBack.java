// Stand-in for okhttputils' FileCallBack, written from the app's anonymous subclasses
// (TikTokDownloader, TwitterApiTask, PinterestDownloader, Ajax), which override all four
// callbacks below. saveFile streams the body into destFileDir/destFileName.
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

public abstract class FileCallBack {

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void onResponse(File response, int id);

    public abstract void onError(Call call, Exception e, int id);

    public abstract void inProgress(float progress, long total, int id);

    public abstract void onAfter(int id);

    // Runs on the download thread; progress is posted to the main thread.
    public File saveFile(Response response) throws IOException {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        final long total = response.body().contentLength();
        InputStream in = response.body().byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long sum = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sum += len;
                final float progress = sum * 1.0f / total;
                mainHandler.post(() -> inProgress(progress, total, 0));
            }
        } finally {
            out.close();
            in.close();
        }
        return file;
    }
}
