// Stand-in for the Bmob SDK's cn.bmob.v3.listener.DownloadFileListener: progress in percent (0 to 100) and total
// bytes, then done(savedPath, null) or done(null, error); all on the main thread.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class DownloadFileListener {
    public abstract void done(String savePath, BmobException e);

    public abstract void onProgress(Integer value, long total);
}
