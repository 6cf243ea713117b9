/*
 * Stand-in for the platform SDK's download callback: writes the body to destDir/destName and
 * reports progress as bytes read divided by the content length (negative while the length is
 * unknown, -1), then onResponse(file).
 */
package com.ltyouxisdk.sdk.framework.okhttp.callback;

import com.ltyouxisdk.okhttp3.Call;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback {
    private final String destDir;
    private final String destName;

    public FileCallBack(String destDir, String destName) {
        this.destDir = destDir;
        this.destName = destName;
    }

    public abstract void onResponse(File response, int id);

    public abstract void onError(Call call, Exception e, int id);

    public void inProgress(float progress, long total, int id) {
    }

    @Override
    void failed(Call call, int status, Exception e) {
        onError(call, e, 0);
    }

    @Override
    void handle(Call call, Response response) throws IOException {
        File file = new File(destDir, destName);
        long total = response.body().contentLength();
        byte[] buffer = new byte[8192];
        long read = 0;
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                read += count;
                float progress = read * 1.0f / total;
                runOnMain(() -> inProgress(progress, total, 0));
            }
        }
        runOnMain(() -> onResponse(file, 0));
    }
}
