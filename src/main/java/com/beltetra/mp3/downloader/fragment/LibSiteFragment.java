/*
 * Presents three text entries, and tapping one opens its own activity: the first opens
 * PiaoHuaVideoListActivity, the second Dy2018Activity and the third YangGuangActivity. The views
 * are bound from fragment_lib_site. All click handlers are attached in setListener, and init does
 * nothing.
 */
package com.beltetra.mp3.downloader.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.activity.Dy2018Activity;
import com.beltetra.mp3.downloader.activity.PiaoHuaVideoListActivity;
import com.beltetra.mp3.downloader.activity.YangGuangActivity;
import com.beltetra.mp3.downloader.utils.binding.Bind;

/**
 * 电影直链库
 */
public class LibSiteFragment extends BaseFragment {

	@Bind(R.id.tv_site1)
	private TextView tvSite1;
	@Bind(R.id.tv_site2)
	private TextView tvSite2;
	@Bind(R.id.tv_site3)
	private TextView tvSite3;
	
	@Override
	protected void init() {

	}

	@Override
	protected void setListener() {
		// Each listener launches its activity with an explicit Intent that carries no extras.
		tvSite1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), PiaoHuaVideoListActivity.class));
			}
		});
		tvSite2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), Dy2018Activity.class));
			}
		});
		tvSite3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), YangGuangActivity.class));
			}
		});
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_lib_site;
	}


}
