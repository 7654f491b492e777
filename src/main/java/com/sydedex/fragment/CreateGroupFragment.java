/*
 * Builds a new group chat from the user's cloud friends. onCreate loads cached address-book and
 * employee data plus the current user's name and chat id, and onActivityCreated wires three
 * adapters and fetches the friend list. Typing in the search box swaps the full list for a
 * filtered one. Tapping a row in either list toggles that friend in memoryColumns, which feeds the
 * grid of chosen members. The confirm button checks the name and the selection, then sends a
 * create request. One listener handles both network responses and branches on the parser type: a
 * group result opens its chat, a friend result fills the list.
 */
package com.sydedex.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.sydedex.adapter.AddQunYunFriendsListAdapter;
import com.sydedex.adapter.SearchYunFriendsAdapter;
import com.sydedex.adapter.UserEventAdapter1;
import com.sydedex.adapter.holder.AddQunGroupMemberHolder;
import com.sydedex.client.YunFriendsItem;
import com.sydedex.parser.YunFriendsParser;
import com.mivebex.attendance.R;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.fragment.BaseFragmentHasFooter;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.AddressBookParser;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.DisplayItem;
import com.mivebex.attendance.parser.EmployeeParser;
import com.mivebex.attendance.parser.WorkGroupParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.JumpUtils;
import com.mivebex.attendance.widget.ClearEditText;

import custom.android.util.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * Keeps the fetched friends, the current selection and the pending request in fields that outlive
 * each callback.
 */
public class CreateGroupFragment extends BaseFragmentHasFooter implements View.OnClickListener{
    private View mViews;
    private ListView lv_qun_group_user;	// 展示选择的云好友列表的listview
    private ListView lv_qun_search_user;	//展示模糊搜索后的列表
    private GridView gv_qun_user_event;
    private AddressBookParser parser;
    private EditText ev_qun_group_name;
    private ClearEditText ev_qun_user_search;
    private TextView tv_qun_config;
    private UserEventAdapter1 userEventAdapter1;
    private AddQunYunFriendsListAdapter adapter;
	/**
	 * Full friend list from the last non-empty response; it stays null until then, and filterData
	 * then finds nothing to search.
	 */
	private List<YunFriendsItem> yunFriends_List;
    private EmployeeParser emparser;
    private String companyKey;
    /**
     * Both user fields stay null when the session check in onCreate fails, and are then passed as
     * null to the requests below.
     */
    private String ownerUser;
    private String chatUserId;	//环信服务器上的用户id
    private SearchYunFriendsAdapter searchYunFriendsAdapter;
    /**
     * Latest friend-list request, kept so a repeat call can cancel one that is still pending.
     */
    private Request<BaseParser> request;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parser = new AddressBookParser();
    	parser.setFileName("AddressBook");
    	parser.parse(parser.readCache());
    	emparser= new EmployeeParser();
		emparser.setFileName("employee");
		emparser.parse(emparser.readCache());
		// Only a valid session fills ownerUser and chatUserId.
		if (AttendanceApp.isSessionValid(getActivity(), true)) {
			ownerUser = AttendanceApp.getCurrentUser().getName();
		    chatUserId = AttendanceApp.getCurrentUser().getChatUserId();
		}
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	mViews = inflater.inflate(R.layout.fragment_creategroup, container, false);
    	this.lv_qun_group_user = (ListView) mViews.findViewById(R.id.lv_qun_group_user);
    	this.lv_qun_search_user = (ListView) mViews.findViewById(R.id.lv_qun_search_user);
    	this.gv_qun_user_event = (GridView) mViews.findViewById(R.id.gv_qun_user_event);
    	this.ev_qun_group_name = (EditText) mViews.findViewById(R.id.ev_qun_group_name);
    	this.tv_qun_config = (TextView) mViews.findViewById(R.id.tv_qun_config);
    	this.ev_qun_user_search = (ClearEditText) mViews.findViewById(R.id.ev_qun_user_search);
		return mViews;
	}
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners go on here rather than in onCreateView, and before requestData, so every view
		// and adapter exists when input or a response arrives.
		ev_qun_user_search.addTextChangedListener(textWatcher);
		this.tv_qun_config.setOnClickListener(this);
		adapter = new AddQunYunFriendsListAdapter(getActivity(),this);
		lv_qun_group_user.setAdapter(adapter);
		lv_qun_group_user.setOnItemClickListener(clickListener);
		searchYunFriendsAdapter =  new SearchYunFriendsAdapter(getActivity(), this);
		lv_qun_search_user.setAdapter(searchYunFriendsAdapter);
		lv_qun_search_user.setOnItemClickListener(onItemClickListener);
		userEventAdapter1 = new UserEventAdapter1(getActivity(), 0);
		gv_qun_user_event.setAdapter(userEventAdapter1);
		// Runs last because the response's refreshData writes into adapter, which must already be
		// set.
		requestData();
	}
    
    private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every edit shows the search list over the full list; filterData swaps them back once
			// the text is empty.
			lv_qun_group_user.setVisibility(View.INVISIBLE);
			lv_qun_search_user.setVisibility(View.VISIBLE);
			filterData(s.toString());
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Keeps friends whose user name contains the filter, case-sensitively: with "li", "Lili" and
	 * "Bali" are kept and "Lee" is not.
	 */
	private void filterData(String filterStr){
		List<YunFriendsItem> yunFriendsList = new ArrayList<YunFriendsItem>();
		// An empty filter restores the full list and gives the search adapter the whole friend
		// list, or null if none has loaded.
		if(TextUtils.isEmpty(filterStr)){
			
			yunFriendsList = new ArrayList<YunFriendsItem>();
			searchYunFriendsAdapter.setList(yunFriendsList);
			lv_qun_group_user.setVisibility(View.VISIBLE);
			lv_qun_search_user.setVisibility(View.INVISIBLE);
			yunFriendsList = yunFriends_List;
		}else if(yunFriends_List != null){
			yunFriendsList.clear();
			for(YunFriendsItem yfItem : yunFriends_List){
				String name = yfItem.getUserName();
				Config.e("得到搜索的内容为：" + name);
				// A name equal to the filter also contains it, so it counts as a hit.
				if(name.equals(filterStr)|| name.contains(filterStr)){
					yunFriendsList.add(yfItem);
				}
			}
		}
		searchYunFriendsAdapter.setList(yunFriendsList);
	}

	OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {

		@Override
		public void onProgressUpdate(BaseParser parser) {
			// Dismissed first so the wait dialog closes on errors as well as on success.
			AppUtils.dismiss();
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());
				return;
			}
			if(parser instanceof WorkGroupParser){
				WorkGroupParser workparser = (WorkGroupParser) parser;
				Config.e("6--聊天的对象为："+workparser.getGroup().getGroupId() );
				// The new group's id and name open its chat with the "chatgroups" type.
				JumpUtils.jumpChat(getActivity(), ownerUser, workparser.getGroup().getGroupName(), workparser.getGroup().getGroupId(), "chatgroups");
			}else if(parser instanceof YunFriendsParser){
				refreshData((YunFriendsParser) parser);
			}
		}
	};
	
	 // 点击item 切换该成员的选中状态
    AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            if (adapter != null) {
            	// Selection state is read from the Boolean tag on the row's checkbox, so the
            	// adapter must set that tag when it binds the row.
            	AddQunGroupMemberHolder holder = (AddQunGroupMemberHolder) view.getTag();
            	boolean isSelected = (Boolean) holder.cb_qun_user_select.getTag();
            	YunFriendsItem column = adapter.getItem(position);
            	if(isSelected){
            		removeMemoryList(column);
            	}else{
            		addMemoryList(column);
            	}
            	// Redraws the rows so their checkboxes show the new selection.
            	adapter.notifyDataSetChanged();
            }
        }
    };
    
    /**
     * 点击搜索结果item 切换该成员的选中状态，并返回好友列表
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

    	@Override
    	public void onItemClick(AdapterView<?> adapterView, View view,
    			int position, long id) {
    		if (searchYunFriendsAdapter != null) {
    			AddQunGroupMemberHolder holder = (AddQunGroupMemberHolder) view.getTag();
            	boolean isSelected = (Boolean) holder.cb_qun_user_select.getTag();
            	YunFriendsItem column = searchYunFriendsAdapter.getItem(position);
            	if(isSelected){
            		removeMemoryList(column);
            	}else{
            		addMemoryList(column);
            	}
            	// Picking a search result returns to the full list, and the search text is left as
            	// it was.
            	lv_qun_group_user.setVisibility(View.VISIBLE);
        		lv_qun_search_user.setVisibility(View.INVISIBLE);
            	searchYunFriendsAdapter.notifyDataSetChanged();
            	adapter.notifyDataSetChanged();
    		}
    	}
    };
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_qun_config:
			creatQunGroup();
			break;
		}
	}
	
	/**
	 * 请求云好友数据
	 */
    private void requestData() {
    	// Cancels a request still in flight so its late response is not delivered after the new
    	// one.
    	if (request != null
				&& !request.hasHadResponseDelivered()) {
    		request.cancel();
		}
    	YunFriendsParser parser = new YunFriendsParser();
    	// The request may come back null, and then nothing is queued.
    	request = RequestUrl.getYunFriendsList(ownerUser, parser, onProtocolTaskListener);
    	if (request != null) {
			HttpUtil.addRequest(request);
		}
	}
    
    /**
	 * 刷新数据
	 */
	private void refreshData(YunFriendsParser parser) {
		// A missing or empty list is ignored, so the earlier list and yunFriends_List stay.
		if(parser == null || parser.getList() == null || parser.getList().size() <=0)
			return;
		yunFriends_List = parser.getList();
		adapter.addList(yunFriends_List);
	}

    /**
     * 　动态插入选择的成员到事件
     * @param column
     */
	private List<DisplayItem> memoryColumns = new ArrayList<DisplayItem>();
	 /**
	  * Appends only when the scan reaches the last index without a match. With [A, B], adding B
	  * breaks at i=1, while adding C reaches i == size-1 == 1 and appends. The grid is refreshed
	  * either way.
	  */
	 public void addMemoryList(YunFriendsItem column) {
			if(memoryColumns == null){
				memoryColumns = new ArrayList<DisplayItem>();
			}
			DisplayItem item = new DisplayItem(0, column);
			if (memoryColumns.isEmpty()) {
				memoryColumns.add(item);
			} else {
				for (int i = 0; i < memoryColumns.size(); i++) {
					DisplayItem item2 = memoryColumns.get(i);
					YunFriendsItem s = (YunFriendsItem) item2.getData();
					if (TextUtils.equals(column.getChatUserId(), s.getChatUserId())) {
						break;
					}
					if (i == memoryColumns.size() - 1) {
						memoryColumns.add(item);
					}
				}
			}
			refreshUser();
	}
	 /**
	  * Removes the first entry with the same chat id and stops right after; an absent friend
	  * leaves the list unchanged.
	  */
	 public void removeMemoryList(YunFriendsItem column) {
			if(memoryColumns != null){
				Iterator<DisplayItem> iterator = memoryColumns.iterator();
				while(iterator.hasNext()){
					DisplayItem item = iterator.next();
					YunFriendsItem s = (YunFriendsItem) item.getData();
					if(TextUtils.equals(column.getChatUserId(), s.getChatUserId())){
						memoryColumns.remove(item);
						break;
					}
				}
			}
			refreshUser();
	 }
	 /**
	  * 选择的成员删除之后，重新刷新成员
	  */
	private void refreshUser(){
		// Hands the grid adapter the same list object that add and remove change.
		userEventAdapter1.setList(memoryColumns);
	}
	 /**
	  * 判断是否是群成员了
	  */
	 public boolean isQunGroupMember(YunFriendsItem column){
		 if(memoryColumns != null){
				Iterator<DisplayItem> iterator = memoryColumns.iterator();
				while(iterator.hasNext()){
					DisplayItem item = iterator.next();
					YunFriendsItem s = (YunFriendsItem) item.getData();
					if(TextUtils.equals(column.getChatUserId(), s.getChatUserId())){
						return true;
					}
				}
			}
		 return false;
	 }
	 
	/**
	 * 建立云群组
	 */
	private void creatQunGroup() {
		// Trimmed, so a name of only spaces counts as empty.
		String qun_group_name = ev_qun_group_name.getText().toString().trim();
		JSONArray array = null;
		if(TextUtils.isEmpty(qun_group_name)){
			Toast.makeText(getActivity(), R.string.please_input_qun_group_name, Toast.LENGTH_SHORT).show();
		}else {
			if(memoryColumns == null || memoryColumns.size() <=0){
				Toast.makeText(getActivity(), R.string.please_add_qun_group_member, Toast.LENGTH_SHORT).show();
			}else {
				companyKey = emparser.getEmployeeData().getCompanyKey();
				String qun_members = "";
				array = new JSONArray();
				for (DisplayItem item : memoryColumns) {
					YunFriendsItem yunFriend = (YunFriendsItem) item.getData();
					// Builds a comma-terminated id string and leaves out the owner's name and the
					// literal "null"; ids u1 and u2 give "u1,u2,". The array collects every id
					// unfiltered and is written to the log.
					if(!yunFriend.getChatUserId().equals(ownerUser) && !yunFriend.getChatUserId().equals("null")) {
						qun_members = qun_members + yunFriend.getChatUserId() +  ",";
					}
					array.put(yunFriend.getChatUserId());
				}
				Config.e("选中的成员有：----"+ array.toString());
				WorkGroupParser parser = new WorkGroupParser();
				// A local variable hides the field, so requestData never cancels this request;
				// chatUserId goes in as the creator's id.
				Request<BaseParser> request = RequestUrl.createQunGroup(qun_group_name, chatUserId, false, qun_members, parser, onProtocolTaskListener);
				if (request!=null) {
					// The wait dialog is shown only when a request is queued, and the shared
					// listener dismisses it.
					AppUtils.show_wait_msg(getActivity(), getString(R.string.wait_please));
					HttpUtil.addRequest(request);
				}
			}
		}
	}
}
