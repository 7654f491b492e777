/*
 * The URL is read in onCreate, and the WebView with its link client is built in onCreateView. The
 * page load and the hand-over of the back-key listener to the SubActivity host happen in
 * onActivityCreated. onDestroyView destroys the WebView and clears the field that the back
 * listener checks.
 */
package com.mivebex.attendance.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivebex.attendance.R;
import com.mivebex.attendance.app.SubActivity;
import com.mivebex.attendance.inter.OnFinishListener;
import com.mivebex.attendance.utils.Constant;

import custom.android.util.Config;

/**
 * 网页：在WebView中打开参数"key_url"的地址，链接在本页内打开；
 * 返回键先在网页历史中后退，没有历史时才关闭页面。
 */
public class BaseWebFragment extends Fragment {
	private View mViews;
	private WebView mWebView;
	private String mUrl;

	private OnFinishListener mOnFinishListener = new OnFinishListener() {

		@Override
		public boolean canFinish() {
			// Returning false makes SubActivity.onBackPressed keep the screen open. The null check
			// covers a back press after the view has been destroyed.
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
				return false;
			}
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mUrl = bundle.getString(Constant.EXTRA_URL);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_web, container, false);
		mWebView = (WebView) mViews.findViewById(R.id.wb_content);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps it in this WebView instead of
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		return mViews;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only a SubActivity host can take the listener; in any other host the back key closes the
		// page at once.
		if (getActivity() instanceof SubActivity) {
			((SubActivity) getActivity()).setOnFinishListener(mOnFinishListener);
		}
		Config.i(mUrl);
		if (mUrl != null) {
			mWebView.loadUrl(mUrl);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mWebView.destroy();
		mWebView = null;
	}
}
