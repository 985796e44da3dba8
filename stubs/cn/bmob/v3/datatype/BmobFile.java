// Stand-in for the Bmob SDK's cn.bmob.v3.datatype.BmobFile: a file column
// ({"__type":"File","filename":...,"url":...}); download() GETs the url into a local file.
package cn.bmob.v3.datatype;

import cn.bmob.v3.BmobRest;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class BmobFile {
    private String filename;
    private String url;

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }

    public void download(final File saveFile, final DownloadFileListener listener) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            done(listener, null, new BmobException("bad file url: " + url));
            return;
        }
        Request request = new Request.Builder().url(parsed).get().build();
        BmobRest.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done(listener, null, new BmobException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                File part = new File(saveFile.getPath() + ".download");
                try {
                    if (!response.isSuccessful()) {
                        done(listener, null, new BmobException("http " + response.code() + " for " + url));
                        return;
                    }
                    File dir = saveFile.getAbsoluteFile().getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    final long total = response.body().contentLength();
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buf = new byte[8192];
                        long sum = 0;
                        int last = -1;
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            sum += len;
                            final int percent = total > 0 ? (int) (sum * 100 / total) : 0;
                            if (percent != last) {
                                last = percent;
                                BmobRest.main(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(percent, total);
                                    }
                                });
                            }
                        }
                    } finally {
                        out.close();
                    }
                    if ((saveFile.exists() && !saveFile.delete()) || !part.renameTo(saveFile)) {
                        throw new IOException("cannot write " + saveFile);
                    }
                    done(listener, saveFile.getAbsolutePath(), null);
                } catch (Exception e) {
                    part.delete();
                    done(listener, null, new BmobException(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void done(final DownloadFileListener listener, final String path, final BmobException e) {
        BmobRest.main(new Runnable() {
            @Override
            public void run() {
                listener.done(path, e);
            }
        });
    }
}
