/*
 * Template for fragments. Subclasses supply a layout id, an init step and a listener step, and the
 * base class runs them in that order after it binds the views. Init can therefore already use the
 * bound fields.
 */
package com.beltetra.mp3.downloader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltetra.mp3.downloader.application.AppCache;
import com.beltetra.mp3.downloader.service.PlayService;
import com.beltetra.mp3.downloader.utils.binding.ViewBinder;

/**
 * onCreateView inflates getLayoutID(), fills the @Bind fields from that view, then calls init()
 * and setListener() before returning the view.
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutID(), container, false);
        // Binding must come before init and setListener, so that both can use the bound fields.
        ViewBinder.bind(this, BaseFragment.class, view);
        init();
        setListener();
        return view;
    }

    protected abstract void init();

    protected abstract void setListener();

    protected abstract int getLayoutID();

    /**
     * Reads the service from AppCache on every call instead of keeping it.
     */
    protected PlayService getPlayService() {
        return AppCache.getPlayService();
    }
}
