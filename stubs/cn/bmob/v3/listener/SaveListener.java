// Stand-in for the Bmob SDK's cn.bmob.v3.listener.SaveListener<T>: the new row's objectId, or the error, on the main thread.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {
    public abstract void done(T t, BmobException e);
}
