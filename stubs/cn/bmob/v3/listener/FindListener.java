// Stand-in for the Bmob SDK's cn.bmob.v3.listener.FindListener<T>: the rows of a query, or the error, on the main thread.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

import java.util.List;

public abstract class FindListener<T> {
    public abstract void done(List<T> list, BmobException e);
}
