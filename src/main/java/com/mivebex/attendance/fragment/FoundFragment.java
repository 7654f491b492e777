/*
 * Menu page that opens sub-screens by starting a host activity and naming the fragment class to
 * show in the "key_fragment_type" extra. Only the personal record, company record and notice rows
 * get click handlers; the chat, contacts, group and friends launchers follow the same pattern.
 * SubTitleActivity hosts also receive a "key_title" extra, and the two attendance record screens
 * receive today's date in "key_date".
 */
package com.mivebex.attendance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sydedex.fragment.ChatAllHistoryFragment;
import com.sydedex.fragment.GroupChatFragment;
import com.sydedex.fragment.NewFriendsMsgFragment;
import com.sydedex.fragment.YunFriendsFragment;
import com.mivebex.attendance.R;
import com.mivebex.attendance.app.SubActivity;
import com.mivebex.attendance.app.SubActivityAddFriends;
import com.mivebex.attendance.app.SubTitleActivity;
import com.mivebex.attendance.client.UserData;
import com.mivebex.attendance.utils.AppUtils;

public class FoundFragment extends Fragment {
	private String companyKey;
	private String employeeKey;
	private String auth;
	private LinearLayout lay_personal, lay_company, lay_notice;
	private UserData mData;
	private LinearLayout ll_shenqing_gonggao, ll_huihua,lay_address,lay_group_chat,lay_yun_friends,
	lay_work_group;
	private View mViews;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each row id maps to one launcher; taps on any other view are ignored.
			switch (v.getId()) {
			case R.id.lay_personal:
				showPersonalRecord();
				break;
			case R.id.lay_company:
				showCompanyRecord();
				break;
			case R.id.lay_notice:
				showNoticeRecord();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_found, container, false);
		initView();
		return mViews;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lay_personal.setOnClickListener(onClickListener);
		lay_company.setOnClickListener(onClickListener);
		lay_notice.setOnClickListener(onClickListener);
	}

	private void initView() {
		lay_personal = (LinearLayout) mViews.findViewById(R.id.lay_personal);
		lay_company = (LinearLayout) mViews.findViewById(R.id.lay_company);
		lay_notice = (LinearLayout) mViews.findViewById(R.id.lay_notice);
	}

	// 个人考勤记录
	private void showPersonalRecord() {
		// Today's date, formatted by AppUtils.SDF_DATA, tells the record screen which day to open
		// on.
		String date = AppUtils.SDF_DATA.format(System.currentTimeMillis());
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type",
				PersonalRecordFragment.class.getName());
		intent.putExtra("key_date", date);
		intent.putExtra("key_title", "个人考勤记录");
		startActivity(intent);
	}

	// 公司考勤记录
	private void showCompanyRecord() {
		String date = AppUtils.SDF_DATA.format(System.currentTimeMillis());
		// SubActivity is used here and no title is passed, unlike the personal record screen.
		Intent intent = new Intent(getActivity(), SubActivity.class);
		intent.putExtra("key_fragment_type",
				CompanyRecordFragment.class.getName());
		intent.putExtra("key_date", date);
		startActivity(intent);
	}

	// 公告
	private void showNoticeRecord() {
		// The notice screen is opened without a date.
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type",
				NoticeFragment.class.getName());
		intent.putExtra("key_title", "公告");
		startActivity(intent);
	}

	// 申请与通知
	private void showShenqingGongGao() {
		// Opens the friend requests and notifications list from the chat library under a fixed
		// title.
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type",
				NewFriendsMsgFragment.class.getName());
		intent.putExtra("key_title", "申请与通知");
		startActivity(intent);
	}

	// 会话记录
	private void showHuiHua() {
		// Opens the list of all chat conversations.
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type",
				ChatAllHistoryFragment.class.getName());
		intent.putExtra("key_title", "会话");
		startActivity(intent);
	}

	// 通讯录
	private void showAddressBook() {
		// Opens the company address book fragment.
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type",
				AddressBookFragment.class.getName());
		intent.putExtra("key_title", "企业通讯录");
		startActivity(intent);
	}

	// 工作组
	private void showWorkGroup() {
		// Opens the company work group fragment.
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type",
				WorkGroupFragment.class.getName());
		intent.putExtra("key_title", "企业工作组");
		startActivity(intent);
	}

	// 云签好友
	private void showYunFriends() {
		// Hosted by SubActivityAddFriends instead of SubTitleActivity; the fragment type and title
		// are passed the same way.
		Intent intent = new Intent(getActivity(), SubActivityAddFriends.class);
		intent.putExtra("key_fragment_type",
				YunFriendsFragment.class.getName());
		intent.putExtra("key_title", "云签好友");
		startActivity(intent);
	}

	// 群聊
	private void showGroupChat() {
		// Opens the group chat list.
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type",
				GroupChatFragment.class.getName());
		intent.putExtra("key_title", "群聊");
		startActivity(intent);
	}

}
