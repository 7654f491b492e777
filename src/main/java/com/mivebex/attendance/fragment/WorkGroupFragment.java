/*
 * Lists the work groups the current user created or joined, reloading them on every resume, and
 * offers a title-bar menu to create or join a group. onCreate loads cached employee data and, when
 * the session is valid, the user name. onCreateView shows the host's right title button, and
 * onActivityCreated attaches the adapter and listeners. The fragment is itself the click listener
 * for the title button and the popup entries, and onClick routes those clicks by view id. Tapping
 * a group sends a request for its members and opens a chat with that group; the member reply is
 * only logged.
 */
package com.mivebex.attendance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.mivebex.attendance.R;
import com.mivebex.attendance.adapter.WorkGroupListAdapter;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.app.SubTitleActivity;
import com.mivebex.attendance.client.WorkGroup;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.DisplayItem;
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

import java.util.List;

/**
 * 工作组
 */
public class WorkGroupFragment extends BaseFragmentHasFooter implements View.OnClickListener {

	private View mViews;
	/**
	 * request fetches the group list and request1 fetches a group's members; each is cancelled
	 * separately before it is reused.
	 */
	private Request<BaseParser> request,request1;

	private WorkGroupListAdapter adapter;

	private ListView mListView;
	private String mUserName,companyKey;
	private ImageView mRightView;
	private EmployeeParser emparser;
	
	private ImageView ib_createworkgroup , ib_addworkgroup;
	/**
	 * Created on each title-button tap; createWorkGroup and attendWorkGroup dismiss it, so they
	 * rely on groupPopWindow having run first.
	 */
	private GroupPopWindowDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emparser = new EmployeeParser();
		emparser.setFileName("employee");
		emparser.parse(emparser.readCache());
		// If the session is invalid, mUserName stays null and requestData sends nothing.
		if(AttendanceApp.isSessionValid(getActivity(), true))
			mUserName = AttendanceApp.getCurrentUser().getUserName();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the host activity to be a SubTitleActivity.
		mRightView = ((SubTitleActivity)getActivity()).getRightView();
		mRightView.setImageDrawable(getResources().getDrawable(R.drawable.btn_group));
		mRightView.setVisibility(View.VISIBLE);
		mViews = inflater.inflate(R.layout.fragment_workgroup, container, false);
		mListView = (ListView) mViews.findViewById(R.id.lv_group);
		return mViews;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mRightView.setOnClickListener(this);
		adapter = new WorkGroupListAdapter(getActivity());
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(onItemClickListener);
	}
	
	@Override
	public void onResume() {
		// Reloading here means groups created or joined in the screens pushed from this one appear
		// when the user returns.
		requestData();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	private void requestData(){
		// A reply that has not arrived yet is cancelled so an older list cannot replace a newer
		// one.
		if(request!=null&&!request.hasHadResponseDelivered())
			request.cancel();
		if(!TextUtils.isEmpty(mUserName)){
			WorkGroupListParser parser = new WorkGroupListParser(0);
			request = RequestUrl.getWorkGroupList(mUserName, "1", parser, onProtocolTaskListener);
			if(request!=null){
				HttpUtil.addRequest(request);
			}
		}
	}

	OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {
		@Override
		public void onProgressUpdate(BaseParser parser) {
			AppUtils.dismiss();
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());
			}else{
				refreshData((WorkGroupListParser)parser);
			}
		}
	};
	
	private void refreshData(WorkGroupListParser parser) {
		// The adapter gets two lists: groups the user created and groups the user attends.
		adapter.setList(parser.getCreateGroups(), parser.getAttendGroups());
	}
	
	/**
	 * The popup is anchored to the title button and receives this fragment as its listener, so its
	 * selections reach onClick.
	 */
	private void groupPopWindow(){
		dialog = new GroupPopWindowDialog(mRightView);
		String[] select = { "创建工作组", "加入工作组" };
		dialog.setSelectData(select);
		dialog.setOnSelected(this);
		dialog.popupWindwShowing();
	}
	
	@Override
	public void onClick(View v) {
		// Routed by view id: the title button opens the popup, and the two popup rows open the
		// create or join screen.
		switch (v.getId()) {
		case R.id.iv_title_right:
			groupPopWindow();
			break;
		case R.id.lay_create:
			createWorkGroup();
			break;
		case R.id.lay_attend:
			attendWorkGroup();
		default:
			break;
		}
	}
	
	/**
	 * Opens SubTitleActivity, which hosts the fragment named in "key_fragment_type" under the
	 * title given in "key_title".
	 */
	private void createWorkGroup(){
		dialog.dismiss();
		Intent intent = new Intent(getActivity(),SubTitleActivity.class);
		intent.putExtra("key_fragment_type", CreateWorkGroupFragment.class.getName());
		intent.putExtra("key_title", "创建工作组");
		startActivity(intent);
	}
	private void attendWorkGroup(){
		dialog.dismiss();
		Intent intent = new Intent(getActivity(),SubTitleActivity.class);
		intent.putExtra("key_fragment_type", AttendWorkGroupFragment.class.getName());
		intent.putExtra("key_title", "加入工作组");
		startActivity(intent);
	}
	
	private PinnedHeaderListView.OnItemClickListener onItemClickListener = new PinnedHeaderListView.OnItemClickListener() {
		@Override
		public void onSectionClick(AdapterView<?> adapterView, View view,
				int section, long id) {
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int section, int position, long id) {
			 if(adapter != null){
				 // section and position index into the adapter's two lists; the cast assumes every
				 // item is a WorkGroup.
				 WorkGroup item = (WorkGroup)adapter.getItem(section, position);
				 // The member request and the chat screen start together, so the member reply
				 // arrives after the chat has opened.
				 requestGroupData(item.getGroupId());
				 Config.e("1--聊天的对象为："+item.getGroupId());
				// The current user name is passed both as the user and as the displayed name;
				// "chatgroups" marks a group chat.
				JumpUtils.jumpChatShowTrueName(getActivity(), mUserName, mUserName,
						item.getGroupName(), item.getGroupId(),"chatgroups");
			 }
		}
	};
	
	private void requestGroupData(String groupId) {
		if(request1!=null&&!request1.hasHadResponseDelivered())
			request1.cancel();	
		// The company key comes from the cached employee data loaded in onCreate.
		companyKey =  emparser.getEmployeeData().getCompanyKey();
		GroupUserParser parser = new GroupUserParser();
		// Sets the cache file name the GroupUserParser uses.
		parser.setFileName("AddressBook1");	
		request1 = RequestUrl.getGroupUserList(companyKey, groupId, parser, onProtocolTaskListener1);
		if(request1!=null){
			HttpUtil.addRequest(request1);
		}
	}
	OnProtocolTaskListener onProtocolTaskListener1 = new OnProtocolTaskListener() {
		@Override
		public void onProgressUpdate(BaseParser parser) {
			AppUtils.dismiss();
			if (parser.getCode() != BaseParser.SUCCESS)
			{
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());
			}else{
				RefreshData((GroupUserParser)parser);
			}
		}
	};
	
	/**
	 * Only logs the member list, and only when it is non-empty; nothing on screen changes.
	 */
	private void RefreshData(GroupUserParser parser) {
		if(parser.getList() != null && parser.getList().size() > 0){
			List<DisplayItem> list = parser.getList();
			Config.e("得到的群组的人员为====="+list);
		}
	}
	

}
