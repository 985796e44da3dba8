package com.beltetra.mp3.downloader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltetra.mp3.downloader.application.AppCache;
import com.beltetra.mp3.downloader.service.PlayService;
import com.beltetra.mp3.downloader.utils.binding.Bind;

import java.lang.reflect.Field;

/**
 * onCreateView inflates getLayoutID(), fills the @Bind fields from that view, then calls init()
 * and setListener() before returning the view.
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutID(), container, false);
        bindViews(view);
        init();
        setListener();
        return view;
    }

    /**
     * Sets every @Bind field of this class and its superclasses to the view with the given id
     * inside root.
     */
    private void bindViews(View root) {
        for (Class<?> c = getClass(); c != BaseFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Bind bind = field.getAnnotation(Bind.class);
                if (bind == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(this, root.findViewById(bind.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    protected abstract void init();

    protected abstract void setListener();

    protected abstract int getLayoutID();

    protected PlayService getPlayService() {
        return AppCache.getPlayService();
    }
}
