/*
 * Shows one film's detail page. The caller passes a detail URL and a title in the intent. onCreate
 * binds the views, wires the link list and starts loadDetail. The JsoupClient callback then fills
 * the cover, the description and the shared links list, and refreshes the adapter. A tap on a link
 * opens that link's text in a dialog.
 */
package com.beltetra.mp3.downloader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.dialog.SourceLinkDialog;
import com.beltetra.mp3.downloader.http.JsoupCallback;
import com.beltetra.mp3.downloader.http.JsoupClient;
import com.beltetra.mp3.downloader.model.Video;
import com.beltetra.mp3.downloader.utils.BitmapUtils;
import com.beltetra.mp3.downloader.utils.ToastUtils;
import com.beltetra.mp3.downloader.utils.binding.Bind;

import java.util.ArrayList;
import java.util.List;

/**
 * A film's detail page (piaohua, dy2018 or ygdy8): cover, description and download links. Tapping
 * a link opens it in SourceLinkDialog.
 */
public class PiaoHuaVideoDetailActivity extends BaseActivity {
    private static final String EXTRA_URL = "detailUrl";
    private static final String EXTRA_TITLE = "title";
    @Bind(R.id.iv_pic)
    private ImageView ivPic;
    @Bind(R.id.tv_desc)
    private TextView tvDesc;
    @Bind(R.id.lv_links)
    private ListView lvLinks;
    /**
     * This is also the adapter's backing list, so changing it and then calling
     * notifyDataSetChanged updates the rows.
     */
    private List<String> links = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity.
     */
    public static void startActivity(Context context, String detailUrl, String title) {
        Intent intent = new Intent(context, PiaoHuaVideoDetailActivity.class);
        intent.putExtra(EXTRA_URL, detailUrl);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity's setContentView fills the @Bind fields, so this must come before ivPic,
        // tvDesc or lvLinks are touched.
        setContentView(R.layout.activity_video_detail);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, links);
        lvLinks.setAdapter(adapter);
        lvLinks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter shows, so the tapped row and the
                // dialog's link match.
                new SourceLinkDialog(PiaoHuaVideoDetailActivity.this, links.get(position)).show();
            }
        });
        // The placeholder stays until the callback replaces it with the description, or clears it
        // on failure.
        tvDesc.setText(R.string.loading);
        loadDetail(getIntent().getStringExtra(EXTRA_URL));
    }

    private void loadDetail(String url) {
        JsoupClient.getVideoDetail(url, new JsoupCallback<Video>() {
            @Override
            public void onSuccess(Video video) {
                // The reply can arrive after the user has left, and then the views are not
                // updated.
                if (isFinishing()) {
                    return;
                }
                // A null result is handled like a failed request.
                if (video == null) {
                    onFail();
                    return;
                }
                BitmapUtils.displayImage(ivPic, video.getImg());
                tvDesc.setText(video.getDesc());
                // The links are replaced, not appended. A null link list leaves the list empty.
                links.clear();
                if (video.getLinks() != null) {
                    links.addAll(video.getLinks());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail() {
                if (isFinishing()) {
                    return;
                }
                // Clears the loading text and shows the failure toast.
                tvDesc.setText("");
                ToastUtils.show("加载失败");
            }
        });
    }
}
