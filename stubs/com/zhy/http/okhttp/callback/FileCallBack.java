// Stand-in for okhttputils' com.zhy.http.okhttp.callback.FileCallBack: streams the body into destDir/destName,
// reporting inProgress (0 to 1) on the main thread. The body is written to a ".download" file first and renamed
// when complete, so a half-written file never carries the final name.
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, destFileName);
        File part = new File(dir, destFileName + ".download");
        final long total = response.body().contentLength();
        postProgress(0f, total, id);
        InputStream in = null;
        FileOutputStream out = null;
        boolean done = false;
        try {
            in = response.body().byteStream();
            out = new FileOutputStream(part);
            byte[] buf = new byte[8192];
            long sum = 0;
            int lastPercent = 0;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                if (total > 0) {
                    int percent = (int) (sum * 100 / total);
                    // Progress goes out only when the whole percent rises below 100, plus 0 and 1;
                    // the library posts after every read. A 1000-byte body read at once posts just
                    // 0 and 1.
                    if (percent > lastPercent && percent < 100) {
                        lastPercent = percent;
                        postProgress(sum * 1f / total, total, id);
                    }
                }
            }
            out.flush();
            out.close();
            out = null;
            // A body shorter than its Content-Length fails here; the library's FileCallBack keeps
            // the short file.
            if (total > 0 && sum != total) {
                throw new IOException("incomplete body: " + sum + " of " + total + " bytes");
            }
            if (file.exists() && !file.delete()) {
                throw new IOException("cannot replace " + file);
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot rename " + part);
            }
            done = true;
            postProgress(1f, total, id);
            return file;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (!done) {
                part.delete();
            }
        }
    }

    private void postProgress(final float progress, final long total, final int id) {
        OkHttpUtils.getInstance().deliver(new Runnable() {
            @Override
            public void run() {
                inProgress(progress, total, id);
            }
        });
    }
}
