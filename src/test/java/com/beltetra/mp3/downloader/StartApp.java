/*
 * Launches the main activity through AppLauncher with the class-rule server already answering,
 * then waits until the hot-keyword container has children, because those keywords arrive after
 * launch. It then prints the main screen's texts, the search box, the keyword labels, the drawer
 * header with its menu titles, and the play bar, reading each view by its id.
 */
package com.beltetra.mp3.downloader;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beltetra.mp3.downloader.activity.VideoActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the app under Robolectric against the stand-in server and
 * prints what its main screen shows. Not part of the test run (its name is not a test's).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void start() {
        final VideoActivity activity = AppLauncher.launch();
        final ViewGroup tags = (ViewGroup) activity.findViewById(R.id.tag);
        AppLauncher.until(() -> tags.getChildCount() > 0);
        System.out.println("==== MP3 Downloader: main screen ====");
        System.out.println("[" + text(activity, R.id.tv_online_music) + "]");
        System.out.println(text(activity, R.id.tv_aboat));
        EditText search = (EditText) activity.findViewById(R.id.et_sou);
        System.out.println("search box: [" + search.getText() + "] hint: " + search.getHint()
                + "  button: " + text(activity, R.id.btn_sou));
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < tags.getChildCount(); i++) {
            // The first label gets no separator; labels A, B and C print as "A | B | C". Each
            // child of the tag group is cast to TextView.
            labels.append(i == 0 ? "" : " | ").append(((TextView) tags.getChildAt(i)).getText());
        }
        System.out.println("hot keywords: " + labels);
        NavigationView nav = (NavigationView) activity.findViewById(R.id.navigation_view);
        // Index 0 is the drawer's first header view; the app-info text is looked up inside it.
        System.out.println("drawer: " + ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_appinfo)).getText());
        Menu menu = nav.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  - " + menu.getItem(i).getTitle());
        }
        View bar = activity.findViewById(R.id.fl_play_bar);
        // isShown() is false when the bar or any of its ancestors is not visible; then " (hidden)"
        // is appended after the title and artist.
        System.out.println("play bar: " + text(activity, R.id.tv_play_bar_title) + " "
                + text(activity, R.id.tv_play_bar_artist) + (bar.isShown() ? "" : " (hidden)"));
    }

    /**
     * String.valueOf turns a null text into "null" instead of failing, and the view behind the id
     * must be a TextView.
     */
    private static String text(VideoActivity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }
}
