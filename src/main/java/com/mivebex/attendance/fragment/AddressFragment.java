/*
 * Entry screen with two rows, the enterprise address book and the YunFriends list. onCreateView
 * looks up the rows, and onActivityCreated attaches one shared click listener that routes by view
 * id. Each show method builds an intent carrying a fragment class name under key_fragment_type and
 * a title under key_title. The YunFriends list is hosted by SubActivityAddFriends, and every other
 * target by SubTitleActivity.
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
import com.mivebex.attendance.app.SubActivityAddFriends;
import com.mivebex.attendance.app.SubTitleActivity;
import com.mivebex.attendance.client.UserData;

/**
 * 通讯录
 */
public class AddressFragment extends Fragment {
	private View mViews;
	private String companyKey;
	private UserData mData;
	private String employeeKey;
	private String auth;
	private LinearLayout lay_yun_friends;
	private LinearLayout lay_address;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_address1, container, false);
		initView();
		return mViews;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listeners are attached here, after initView in onCreateView has filled lay_address
		// and lay_yun_friends.
		lay_address.setOnClickListener(onClickListener);
		lay_yun_friends.setOnClickListener(onClickListener);
	}

	private void initView() {
		lay_address = (LinearLayout) mViews.findViewById(R.id.lay_address_book);
		lay_yun_friends = (LinearLayout) mViews
				.findViewById(R.id.lay_yun_friends);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the two row ids are handled; a click on any other view does nothing.
			switch (v.getId()) {
			case R.id.lay_address_book:// 通讯录
				showAddressBook();
				break;
			case R.id.lay_yun_friends:// 云签好友
				showYunFriends();
				break;
			default:
				break;
			}
		}
	};

	/** 申请与公告--与我有关的申请和通知 */
	private void showShenqingGongGao() {
		// Hosts NewFriendsMsgFragment under the applications-and-notices title.
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type",
				NewFriendsMsgFragment.class.getName());
		intent.putExtra("key_title", "申请与通知");
		startActivity(intent);
	}

	/** 会话--环信显示消息用 */
	private void showHuiHua() {
		// Hosts ChatAllHistoryFragment under the conversation title.
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type",
				ChatAllHistoryFragment.class.getName());
		intent.putExtra("key_title", "会话");
		startActivity(intent);
	}

	/** 群聊--环信列表 */
	private void showGroupChat() {
		// Hosts GroupChatFragment under the group-chat title.
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type",
				GroupChatFragment.class.getName());
		intent.putExtra("key_title", "群聊");
		startActivity(intent);
	}

	/** 企业通讯录 */
	private void showAddressBook() {
		// Opens AddressBookFragment, which loads and shows the company address book itself.
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type",
				AddressBookFragment.class.getName());
		intent.putExtra("key_title", "企业通讯录");
		startActivity(intent);
	}

	/** 企业工作组列表-加入工作组 */
	private void showWorkGroup() {
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type",
				WorkGroupFragment.class.getName());
		intent.putExtra("key_title", "企业工作组");
		startActivity(intent);
	}

	/** 云签好友列表 */
	private void showYunFriends() {
		// Unlike the other targets, this one uses SubActivityAddFriends as host, with the same two
		// extras.
		Intent intent = new Intent(getActivity(), SubActivityAddFriends.class);
		intent.putExtra("key_fragment_type",
				YunFriendsFragment.class.getName());
		intent.putExtra("key_title", "云签好友");
		startActivity(intent);
	}
}
