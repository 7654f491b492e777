/*
 * Lists the user's chat groups and opens one when it is tapped. onCreate reads cached employee
 * data and the user name. onCreateView makes the host activity's right title button visible, and
 * onActivityCreated and onResume each fetch the group list. The response fills the adapter with
 * created and joined groups. The right button opens a popup; its two entries start
 * SubTitleActivity hosting the create-group or join-group fragment, and this class handles both
 * the button's and the popup's clicks.
 */
package com.sydedex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.sydedex.adapter.GroupListAdapter;
import com.mivebex.attendance.R;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.app.SubTitleActivity;
import com.mivebex.attendance.client.WorkGroup;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.EmployeeParser;
import com.mivebex.attendance.parser.GroupUserParser;
import com.mivebex.attendance.parser.WorkGroupListParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.JumpUtils;
import com.mivebex.attendance.widget.GroupPopWindowDialog;
import com.mivebex.attendance.widget.PinnedHeaderListView;

import custom.android.util.Config;

/**
 * Must be hosted by SubTitleActivity, because onCreateView casts the activity to reach its right
 * title button.
 */
public class GroupChatFragment extends Fragment implements View.OnClickListener{

	private GroupListAdapter adapter;
	private EmployeeParser emparser;
	private String companyKey;
	private String mUserName;
	private ImageView mRightView;
	/**
	 * Set only in groupPopWindow; createGroup and attendQunGroup dismiss it, so they rely on the
	 * popup having opened first.
	 */
	private GroupPopWindowDialog dialog;
	private View mViews;
	private ListView lv_qun_group;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emparser = new EmployeeParser();
		emparser.setFileName("employee");
		emparser.parse(emparser.readCache());
		if (AttendanceApp.isSessionValid(getActivity(), true)) {
		    // mUserName stays null if the session check fails.
		    mUserName = AttendanceApp.getCurrentUser().getUserName();
			}
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	mViews = inflater.inflate(R.layout.fragment_groupchat, container, false);
    	mRightView = ((SubTitleActivity) getActivity()).getRightView();
		mRightView.setVisibility(View.VISIBLE);
		lv_qun_group = (ListView) mViews.findViewById(R.id.lv_qun_group);
		return mViews;
	}
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new GroupListAdapter(getActivity());
		lv_qun_group.setAdapter(adapter);
		lv_qun_group.setOnItemClickListener(onItemClickListener);
		mRightView.setOnClickListener(this);
		requestData();
	}
    
    @Override
	public void onResume() {
		super.onResume();
		// On first display both onActivityCreated and onResume request, and the second call
		// cancels the first if it is still pending.
		requestData();
	}
    
    /**
     * 请求数据
     */
    private Request<BaseParser> request;
    private void requestData() {
    	if (request != null
				&& !request.hasHadResponseDelivered()) {
			request.cancel();
		}
    	companyKey = emparser.getEmployeeData().getCompanyKey();
    	WorkGroupListParser parser = new WorkGroupListParser(0);
		request = RequestUrl.getWorkGroupList(mUserName, "2", parser, onProtocolTaskListener);
		if (request!=null) {
			HttpUtil.addRequest(request);
		}
	}
    
    
	OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {

		@Override
		public void onProgressUpdate(BaseParser parser) {
			// Closes any wait dialog before the result is checked.
			AppUtils.dismiss();
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());
				return;
			}
			// The cast relies on only group-list requests using this listener.
			refreshData((WorkGroupListParser) parser);
		}
	};
	
	private PinnedHeaderListView.OnItemClickListener onItemClickListener = new PinnedHeaderListView.OnItemClickListener() {

		@Override
		public void onSectionClick(AdapterView<?> adapterView, View view,
				int section, long id) {
			
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int section, int position, long id) {
			if (adapter != null) {
				// The section and position from the pinned-header list pick the group.
				WorkGroup column = (WorkGroup) adapter.getItem(section, position);
				Config.e("1--聊天的对象为："+column.getGroupId() );
				JumpUtils.jumpChatShowTrueName(getActivity(), mUserName, mUserName, column.getGroupName(), column.getGroupId(), "chatgroups");
			}
		}
	};
	
	/**
	 * 刷新数据
	 */
	private void refreshData(WorkGroupListParser parser) {
		// Gives the adapter two lists, the groups created and the groups joined.
		adapter.setList(parser.getCreateGroups(), parser.getAttendGroups());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Ids come from the title button and from popup rows, which report here through
		// setOnSelected(this).
		case R.id.iv_title_right:
			groupPopWindow();
			break;
		case R.id.lay_create:
			createGroup();
			break;
		case R.id.lay_attend:
			attendQunGroup();
			break;	
		}	
	}
	
	/**
	 * 圈子布局
	 */
	private void groupPopWindow() {
		dialog = new GroupPopWindowDialog(mRightView);
		String[] select = { "创建群组", "添加群组"};
		dialog.setSelectData(select);
		dialog.setOnSelected(this);
		dialog.popupWindwShowing();
	}
	
	/**
	 * 创建圈子
	 */
	private void createGroup(){
		dialog.dismiss();
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		// The fragment class name and title travel as extras to the new SubTitleActivity.
		intent.putExtra("key_fragment_type", CreateGroupFragment.class.getName());
		intent.putExtra("key_title", "创建群");
		startActivity(intent);
	}
	
	/**
	 * 添加群组
	 */
	private void attendQunGroup(){
		dialog.dismiss();
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type", AttendQunGroupFragment.class.getName());
		intent.putExtra("key_title", "加入群");
		startActivity(intent);
	}
	
	
	  /**
     * 请求群组子用户列表
     */
    private Request<BaseParser> request1;
    /**
     * Uses the same cancel-then-queue steps with its own field, request1, so it never cancels the
     * group-list request.
     */
    private void requestGroupData(String group_id) {
    	if (request1 != null
				&& !request1.hasHadResponseDelivered()) {
			request1.cancel();
		}
    	companyKey = emparser.getEmployeeData().getCompanyKey();
    	GroupUserParser parser = new GroupUserParser();
    	parser.setFileName("AddressBook1");
    	request1 = RequestUrl.getGroupUserList(companyKey, group_id, parser, onProtocolTaskListener1);
		if (request1!=null) {
			HttpUtil.addRequest(request1);
		}
	}
    
	/**
	 * Separate listener, because these responses carry a GroupUserParser, not a group list.
	 */
	OnProtocolTaskListener onProtocolTaskListener1 = new OnProtocolTaskListener() {

		@Override
		public void onProgressUpdate(BaseParser parser) {
			AppUtils.dismiss();
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());
				return;
			}
			RefreshData((GroupUserParser) parser);
		}
	};
	
	/**
	 * 刷新群组成员数据
	 */
	private void RefreshData(GroupUserParser parser) {
		// Returns early when the parser has no list.
		if (parser.getList()==null) {
			return;
		}
		parser.getList().size();
	}
}
