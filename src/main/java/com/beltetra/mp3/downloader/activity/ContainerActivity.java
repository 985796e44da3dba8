/*
 * Hosts a single fragment chosen by the caller. start() packs a title and the fragment's class
 * name into the intent. onCreate reads the class name back, builds the fragment by reflection and
 * puts it into the window's content frame, or finishes when the fragment can't be built.
 */
package com.beltetra.mp3.downloader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Shows one page fragment full screen under a title. The fragment is made through its no-arg
 * constructor.
 */
public class ContainerActivity extends BaseActivity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_FRAGMENT = "fragment";

    /**
     * A context that isn't an Activity has no task to start into, so the intent gets
     * FLAG_ACTIVITY_NEW_TASK in that case.
     */
    public static void start(Context context, String title, Class<? extends Fragment> fragment) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_FRAGMENT, fragment.getName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        // After a recreation the fragment manager has already put the fragment back.
        if (savedInstanceState != null) {
            // Building a second fragment here would stack a duplicate over the restored one.
            return;
        }
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
        Fragment fragment;
        try {
            // A missing extra, an unknown class or a class without a public no-arg constructor all
            // throw, and the screen closes instead of showing nothing.
            fragment = (Fragment) Class.forName(name).newInstance();
        } catch (Exception e) {
            finish();
            return;
        }
        // The activity never calls setContentView, so the fragment goes into the system content
        // frame and BaseActivity's binding and setListener don't run.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }
}
