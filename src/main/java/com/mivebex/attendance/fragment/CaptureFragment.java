/*
 * Camera open and close follow onResume and onPause, while the preview surface reports through its
 * own callback. The preview starts from whichever of openCamera and surfaceCreated runs second,
 * because each checks the state the other sets (mCamera, hasSurface). Every preview frame goes
 * through decode, and the decoded flag drops all frames after handleResult has taken the first
 * result.
 */
package com.mivebex.attendance.fragment;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mivebex.attendance.R;

import custom.android.util.Config;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码扫描：打开相机预览，逐帧(NV21)解码二维码，解出后把文字放在"scanResult"中以RESULT_OK返回并关闭页面。
 * 解不出的帧忽略，等待下一帧。
 */
public class CaptureFragment extends Fragment {
	private View mViews;
	private SurfaceView mSurfaceView;
	private Camera mCamera;
	private boolean hasSurface = false;
	// 预览帧的宽高
	private int previewWidth;
	private int previewHeight;
	// 已经解出结果，之后的帧不再处理
	private boolean decoded = false;

	private QRCodeReader mReader = new QRCodeReader();
	private Map<DecodeHintType, Object> mHints = new HashMap<DecodeHintType, Object>();

	private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (decoded || data == null) {
				return;
			}
			String text = decode(data);
			if (text != null) {
				// The flag is set before handleResult, so frames that are already queued before
				// the callback is removed are ignored.
				decoded = true;
				handleResult(text);
			}
		}
	};

	private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// If the camera is already open the preview starts now; otherwise openCamera starts it
			// when it finds hasSurface set.
			hasSurface = true;
			startPreview();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			hasSurface = false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The QR payload bytes are read as UTF-8, so non-ASCII text decodes correctly.
		mHints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.activity_qr_scan, container, false);
		mSurfaceView = (SurfaceView) mViews.findViewById(R.id.capture_preview);
		mSurfaceView.getHolder().addCallback(mSurfaceCallback);
		return mViews;
	}

	@Override
	public void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	public void onPause() {
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			// Camera.open throws when the camera cannot be connected, for example when it is in
			// use. That case joins the null case below.
			Config.e(e);
			mCamera = null;
		}
		// Camera.open() gives null on a device without a back camera.
		if (mCamera == null) {
			Toast.makeText(getActivity(), "无法打开相机", Toast.LENGTH_SHORT).show();
			// The screen closes without setResult, so the caller gets RESULT_CANCELED.
			getActivity().finish();
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		if (parameters.getSupportedFocusModes() != null
				&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			mCamera.setParameters(parameters);
		}
		// The size is kept because NV21 frames carry no dimensions and decode needs them to read
		// the buffer.
		Camera.Size size = parameters.getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		// 竖屏显示
		mCamera.setDisplayOrientation(90);
		mCamera.setPreviewCallback(mPreviewCallback);
		if (hasSurface) {
			startPreview();
		}
	}

	private void startPreview() {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mSurfaceView.getHolder());
			mCamera.startPreview();
		} catch (IOException e) {
			Config.e(e);
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is removed first, so no frame reaches decode after the camera is
			// released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * The Y plane of the NV21 frame is the luminance. Null when the frame holds no readable QR
	 * code.
	 */
	private String decode(byte[] data) {
		try {
			// The crop covers the whole frame (offset 0, 0 at full width and height), and false
			// means no mirror. For example, a 640x480 preview reads the first 307200 bytes as
			// luminance.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth,
					previewHeight, 0, 0, previewWidth, previewHeight, false);
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), mHints);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} catch (IllegalArgumentException e) {
			// A frame smaller than the preview size
			return null;
		} finally {
			// reset clears the reader between frames, so it runs after a success and after a
			// failure.
			mReader.reset();
		}
	}

	private void handleResult(String text) {
		Config.e("scanResult: " + text);
		// The camera is released here rather than left for onPause.
		closeCamera();
		Intent intent = new Intent();
		intent.putExtra("scanResult", text);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}
}
