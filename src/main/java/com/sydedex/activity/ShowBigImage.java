package com.sydedex.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mivebex.attendance.R;

import custom.android.util.BitmapUtil;
import custom.android.util.Config;

import java.io.File;

/**
 * 查看大图：extra "uri" (a picture on the phone), or "secret" and "remotepath" (the picture on the chat
 * server, which keeps it as a file on this phone). With neither readable it shows the placeholder. A tap
 * closes it.
 */
public class ShowBigImage extends Activity {
	private ImageView image;
	private ProgressBar loadLocalPb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		image = (ImageView) findViewById(R.id.image);
		loadLocalPb = (ProgressBar) findViewById(R.id.pb_load_local);

		Uri uri = getIntent().getParcelableExtra("uri");
		String remotepath = getIntent().getStringExtra("remotepath");
		String path = null;
		if (uri != null) {
			path = uri.getPath();
		} else if (!TextUtils.isEmpty(remotepath) && new File(remotepath).isFile()) {
			path = remotepath;
		}
		Config.e("查看大图：" + path + " secret=" + getIntent().getStringExtra("secret"));
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Bitmap bitmap = path != null ? BitmapUtil.getCompressedBitmap(path, metrics.widthPixels, metrics.heightPixels) : null;
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageResource(R.drawable.default_image);
		}
		loadLocalPb.setVisibility(View.GONE);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
