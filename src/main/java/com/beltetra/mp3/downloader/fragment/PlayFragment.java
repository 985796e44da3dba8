/*
 * A Fragment subclass that adds nothing to Fragment, so it shows no view.
 */
package com.beltetra.mp3.downloader.fragment;

import android.support.v4.app.Fragment;

public class PlayFragment extends Fragment {
}
