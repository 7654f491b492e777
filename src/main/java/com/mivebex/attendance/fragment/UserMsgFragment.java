/*
 * Personal data screen. onCreate takes pk and the employee key from a valid session and loads the
 * cached employee record; onActivityCreated fills the fields and the avatar from it. For an avatar
 * change, SelectImgDialog calls selectPicFromCamera or selectPicFromFile, onActivityResult turns
 * the result into a bitmap, and saveUserImage writes it to the shared file, shows it and uploads
 * it. A password change checks the fields, replaces any pending request and shows the answer
 * through onProtocolTaskListener.
 */
package com.mivebex.attendance.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.mivebex.attendance.R;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.client.EmployeeData;
import com.mivebex.attendance.client.UserData;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.EmployeeParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.upload.UploadUtil;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.FileManager;
import com.mivebex.attendance.widget.SelectImgDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import custom.android.util.BitmapUtil;
import custom.android.util.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 个人基本资料：显示缓存的员工信息，更换头像(拍照或相册)并上传，修改登录密码。
 */
public class UserMsgFragment extends Fragment {
	// 拍照
	private static final int REQUEST_CODE_CAMERA = 1;
	// 相册
	private static final int REQUEST_CODE_LOCAL = 2;
	// 相册图片解码后的大致边长
	private static final int IMAGE_SIZE = 200;

	private View mViews;
	private ImageView iv_user_image;
	private TextView tv_user_name, tv_user_num, tv_user_birthday, tv_user_sex, tv_user_tle,
			tv_user_phone, tv_user_email, tv_user_dep, tv_user_changepsw;
	private EditText ev_user_oldpsw, ev_user_newpsw, ev_user_configpsw;
	private EmployeeParser emparser;
	private String pk;
	private String employeeKey;
	/**
	 * At most one password request is kept; changePsw cancels it if its answer has not come yet.
	 */
	private Request<BaseParser> request;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_user_image:
				// The dialog gets this fragment so it can call back selectPicFromCamera or
				// selectPicFromFile.
				new SelectImgDialog(UserMsgFragment.this).show();
				break;
			case R.id.tv_user_changepsw:
				changePsw();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * On success the three password fields are emptied; otherwise the server message is shown.
	 */
	private OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {

		@Override
		public void onProgressUpdate(BaseParser parser) {
			// The wait dialog opened by changePsw is closed first, whatever the answer.
			AppUtils.dismiss();
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());
			} else {
				String msg = parser.getMsg();
				AppUtils.showSucessMsg(getActivity(), TextUtils.isEmpty(msg) ? "密码修改成功" : msg);
				ev_user_oldpsw.setText("");
				ev_user_newpsw.setText("");
				ev_user_configpsw.setText("");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a valid session, pk and employeeKey stay null. The local avatar lookup and
		// saveUserImage both need employeeKey and do nothing without it.
		if (AttendanceApp.isSessionValid(getActivity(), true)) {
			UserData user = AttendanceApp.getCurrentUser();
			pk = user.getPk();
			employeeKey = user.getEmployeeKey();
		}
		emparser = new EmployeeParser();
		emparser.setFileName("employee");
		// The screen shows only this cached record; nothing here requests it from the server.
		emparser.parse(emparser.readCache());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_user_msg, container, false);
		initView();
		return mViews;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		iv_user_image.setOnClickListener(onClickListener);
		tv_user_changepsw.setOnClickListener(onClickListener);
		EmployeeData data = emparser.getEmployeeData();
		if (data != null) {
			tv_user_name.setText(data.getEmployeeName());
			tv_user_num.setText(data.getEmployeeId());
			tv_user_birthday.setText(data.getEmployeeBirth());
			tv_user_sex.setText(getSex(data.getEmployeeSex()));
			tv_user_tle.setText(data.getEmployeeTele());
			tv_user_phone.setText(data.getEmployeeMobileNo());
			tv_user_email.setText(data.getEmployeeMail());
			tv_user_dep.setText(data.getDeptName());
		}
		// It is called with null data too, so the picture saved on this phone can still show.
		setUserImage(data);
	}

	private void initView() {
		iv_user_image = (ImageView) mViews.findViewById(R.id.iv_user_image);
		tv_user_name = (TextView) mViews.findViewById(R.id.tv_user_name);
		tv_user_num = (TextView) mViews.findViewById(R.id.tv_user_num);
		tv_user_birthday = (TextView) mViews.findViewById(R.id.tv_user_birthday);
		tv_user_sex = (TextView) mViews.findViewById(R.id.tv_user_sex);
		tv_user_tle = (TextView) mViews.findViewById(R.id.tv_user_tle);
		tv_user_phone = (TextView) mViews.findViewById(R.id.tv_user_phone);
		tv_user_email = (TextView) mViews.findViewById(R.id.tv_user_email);
		tv_user_dep = (TextView) mViews.findViewById(R.id.tv_user_dep);
		ev_user_oldpsw = (EditText) mViews.findViewById(R.id.ev_user_oldpsw);
		ev_user_newpsw = (EditText) mViews.findViewById(R.id.ev_user_newpsw);
		ev_user_configpsw = (EditText) mViews.findViewById(R.id.ev_user_configpsw);
		tv_user_changepsw = (TextView) mViews.findViewById(R.id.tv_user_changepsw);
	}

	private String getSex(String sex) {
		if ("F".equals(sex)) {
			return "女";
		} else if ("M".equals(sex)) {
			return "男";
		}
		// Any other value, including null or an empty string, is shown as it came.
		return sex;
	}

	/**
	 * The avatar saved on this phone comes first (the file the punch card screen shows), then
	 * the one on the server.
	 */
	private void setUserImage(EmployeeData data) {
		// Without an employee key there is no file name, so only the server picture is tried.
		if (!TextUtils.isEmpty(employeeKey)) {
			File sharePic = FileManager.getImageFile(employeeKey + ".png");
			if (sharePic.exists()) {
				// A null bitmap, from a file that can't be read, falls through to the server
				// picture.
				Bitmap bm = BitmapUtil.getCompressedBitmap(sharePic.getPath(), 100, 100);
				if (bm != null) {
					iv_user_image.setImageBitmap(BitmapUtil.getAvatorBitmap(bm));
					return;
				}
			}
		}
		if (data != null && !TextUtils.isEmpty(data.getEmployeePicture())) {
			ImageLoader.getInstance().displayImage(RequestUrl.getImageUrl(data.getEmployeePicture()),
					iv_user_image, AppUtils.avatorOptions);
		}
	}

	/**
	 * 拍照(SelectImgDialog调用)
	 */
	public void selectPicFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The intent carries no output URI, so the camera app returns only a small thumbnail in
		// the "data" extra.
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	/**
	 * 从相册选择(SelectImgDialog调用)
	 */
	public void selectPicFromFile() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without an intent are dropped. A camera result without a
		// thumbnail, or a pick without a URI, leaves bitmap null, so nothing is saved.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == REQUEST_CODE_CAMERA) {
			// 相机返回的缩略图
			Bundle extras = data.getExtras();
			if (extras != null) {
				bitmap = (Bitmap) extras.get("data");
			}
		} else if (requestCode == REQUEST_CODE_LOCAL) {
			if (data.getData() != null) {
				bitmap = decodeImage(data.getData());
			}
		}
		if (bitmap != null) {
			saveUserImage(bitmap);
		}
	}

	/**
	 * Reads the picked picture subsampled to about IMAGE_SIZE; null when it can't be read.
	 */
	private Bitmap decodeImage(Uri uri) {
		ContentResolver resolver = getActivity().getContentResolver();
		InputStream is = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the picture's dimensions, so no pixels are loaded.
			options.inJustDecodeBounds = true;
			is = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			int sample = 1;
			// sample doubles while both sides divided by twice its value stay at least IMAGE_SIZE.
			// A 1600x1200 picture passes at 800x600 and 400x300, then fails at 200x150, so sample
			// is 4 and the decode gives 400x300.
			while (options.outWidth / (sample * 2) >= IMAGE_SIZE && options.outHeight / (sample * 2) >= IMAGE_SIZE) {
				sample *= 2;
			}
			// A fresh stream is opened below for the real decode, because the first one has been
			// read and closed.
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			is = resolver.openInputStream(uri);
			// The finally block closes only this second stream, since is now refers to it.
			return BitmapFactory.decodeStream(is, null, options);
		} catch (IOException e) {
			Config.e(e);
			// openInputStream throws FileNotFoundException, an IOException, so a missing picture
			// also ends here with null.
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Saves the avatar where the punch card screen reads it, shows it and uploads it.
	 */
	private void saveUserImage(Bitmap bitmap) {
		// With no key there is no file name, so the picture is neither shown nor uploaded.
		if (TextUtils.isEmpty(employeeKey)) {
			return;
		}
		File sharePic = FileManager.getImageFile(employeeKey + ".png");
		// A null from generateImage is treated as a failed write; the view and the server keep the
		// old picture.
		if (FileManager.generateImage(bitmap, sharePic) == null) {
			Toast.makeText(getActivity(), "头像保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		iv_user_image.setImageBitmap(BitmapUtil.getAvatorBitmap(bitmap));
		// The upload reads the saved file by its path, so it has to come after generateImage.
		UploadUtil.INSTANCE.uploadImage(sharePic.getPath(), employeeKey);
	}

	/**
	 * The old password must be given; the new one and its confirmation follow the register
	 * rules (both filled, equal, at least 6 characters).
	 */
	private void changePsw() {
		String oldPsw = ev_user_oldpsw.getText().toString();
		String newPsw = ev_user_newpsw.getText().toString();
		String configPsw = ev_user_configpsw.getText().toString();
		if (TextUtils.isEmpty(oldPsw)) {
			Toast.makeText(getActivity(), "请输入旧密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the new password and its confirmation are passed for checking; the old one was
		// checked just above.
		if (!AppUtils.isRegisterValid(2, getActivity(), "", "", newPsw, configPsw)) {
			return;
		}
		// A request still waiting is cancelled, so only the latest change reaches the listener.
		if ((request != null) && !request.hasHadResponseDelivered()) {
			request.cancel();
		}
		request = RequestUrl.changePsw(pk, oldPsw, newPsw, new BaseParser(), onProtocolTaskListener);
		// A null request means none was built, so no wait dialog is opened that nothing would
		// close.
		if (request != null) {
			AppUtils.show_wait_msg(getActivity(), getString(R.string.wait_please));
			HttpUtil.addRequest(request);
		}
	}
}
