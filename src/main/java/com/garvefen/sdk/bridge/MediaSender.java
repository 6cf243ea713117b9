/*
 * Turns base64 content from the game into a cache file, offers it through an ACTION_SEND chooser,
 * and deletes it once the chooser's result comes back. buildPayload must run before send. send
 * records the file in payload so that onActivityResult, called with the matching request code, can
 * find and remove it. encodeBase64 works the other way round, reading a file on disk into one
 * base64 string.
 */
package com.garvefen.sdk.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.garvefen.sdk.bean.SendInfo;
import com.ltyouxisdk.sdk.util.LOG;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Hands a file of the game's to the system share sheet: the base64 content is written to a cache
 * file, shared through the FileProvider, and removed when the share sheet returns.
 */
public class MediaSender extends BaseBridge {
    private static final String TAG = "MediaSender";
    /**
     * Ties the chooser's result back to onActivityResult; results with any other request code are
     * ignored there.
     */
    private static final int SEND_REQUEST_CODE = 10013;

    private final Activity activity;
    /**
     * Holds only the file of the most recent send; onActivityResult deletes it and resets the
     * field to null.
     */
    private File payload;

    public MediaSender(Activity activity, EgretNativeAndroid egretNA) {
        super(egretNA);
        this.activity = activity;
    }

    /**
     * Reads the whole file into memory in 8 KB chunks; a missing path throws from the
     * FileInputStream constructor before anything is read.
     */
    public String encodeBase64(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        // NO_WRAP keeps the result on a single line, without the line breaks that DEFAULT inserts.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public File buildPayload(SendInfo info) throws IOException {
        // The name is send_ plus the current millisecond time, with the type as its extension; for
        // example, type png at 1234 ms gives send_1234.png, and send later reads png back from it
        // to choose the MIME type.
        File file = new File(activity.getCacheDir(), "send_" + System.currentTimeMillis() + "." + info.getType());
        try (OutputStream out = new FileOutputStream(file)) {
            // Malformed base64 makes decode throw IllegalArgumentException, which is not an
            // IOException, after the output file has already been opened.
            out.write(Base64.decode(info.getBase64(), Base64.DEFAULT));
        }
        return file;
    }

    public void send(File file) {
        payload = file;
        // The authority must match the provider declared as package name plus .FileProvider; a
        // file outside that provider's configured paths makes getUriForFile throw
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", file);
        // Takes the text after the last dot, so send_1234.png gives png; a name with no dot gives
        // the whole name, because lastIndexOf returns -1.
        String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType(mimeType == null ? "*/*" : mimeType)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(intent, "分享"), SEND_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode) {
        if (requestCode != SEND_REQUEST_CODE || payload == null) {
            return;
        }
        LOG.d(TAG, "share sheet closed, removing " + payload.getName());
        if (!payload.delete()) {
            LOG.e(TAG, "could not remove " + payload.getPath());
        }
        payload = null;
    }
}
