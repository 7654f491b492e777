/*
 * Builds a discussion group: the user ticks employees from the cached, then freshly fetched,
 * address book, can narrow the list by name search, and submits a group name with the chosen
 * members. onCreate reads cached employee and address book data and the current user's chat id.
 * onActivityCreated wires the adapters, shows the cached book and requests a fresh one. Both list
 * click handlers toggle membership in memoryColumns, matched by employee key, and each change is
 * pushed to the grid of chosen members. One listener handles both server replies: a fresh address
 * book refills the lists, and a created group opens its chat.
 */
package com.mivebex.attendance.fragment;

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
import com.mivebex.attendance.R;
import com.mivebex.attendance.adapter.AddGroupUserListAdapter;
import com.mivebex.attendance.adapter.SearchGroupUserAdapter;
import com.mivebex.attendance.adapter.UserEventAdapter;
import com.mivebex.attendance.adapter.holder.AddWorkGroupMemberHolder;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.client.AddressBookItem;
import com.mivebex.attendance.client.EmployeeItem;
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
import com.mivebex.attendance.widget.PinnedHeaderListView;

import custom.android.util.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * 创建讨论组Fragment
 */
public class CreateWorkGroupFragment extends BaseFragmentHasFooter implements View.OnClickListener{
	/**
	 * Chosen members, each an EmployeeItem wrapped in a DisplayItem of type 0; add and remove both
	 * match entries by employee key, so one employee has at most one entry.
	 */
	private List<DisplayItem> memoryColumns = new ArrayList<DisplayItem>();
	private EditText ev_workgroup_name;
	private TextView  tv_config;
	private ListView lv_group_user;
	private ListView lv_search_user;
	private GridView gv_user_event;
	private AddGroupUserListAdapter groupUserAdapter;
	private SearchGroupUserAdapter searchUserAdapter;
	private UserEventAdapter userEventAdapter;
	private View mViews;
	private EmployeeParser emparser;	
	private String companyKey;
	private AddressBookParser parser;
	private Request<BaseParser> request;
	private ClearEditText ev_user_search ;
	/**
	 * Chat user id of the current user, set only when the session check passes; createGroup leaves
	 * this id out of the member string and sends it separately as the owner.
	 */
	private String owner;//群发起者
	/**
	 * Passed to the chat screen once the group has been created.
	 */
	private String userName;//群发起者
	/**
	 * Every employee of every address book section, flattened by refreshData for name search; null
	 * until a non-empty address book has been shown.
	 */
	private ArrayList<EmployeeItem> employeeList;
	
	private PinnedHeaderListView.OnItemClickListener pinnedOnItemClickListener =  new PinnedHeaderListView.OnItemClickListener() {
		
		@Override
		public void onSectionClick (AdapterView<?> adapterView, View view, int section, long id) {
		}
		
		@Override
		public void onItemClick (AdapterView<?> adapterView, View view, int section, int position, long id) {
			if(groupUserAdapter!=null){
				// The row's current state comes from the Boolean tag on the holder's tv_select
				// view: a checked row is removed, an unchecked one added, then the list redraws.
				AddWorkGroupMemberHolder holder = (AddWorkGroupMemberHolder) view.getTag();
				boolean checked = (Boolean) holder.tv_select.getTag();
				EmployeeItem item =  (EmployeeItem) groupUserAdapter.getItem(section, position);
				if(checked){
					removeMemoryList(item);
				}else{
					addMemoryList(item);	
				}
				groupUserAdapter.notifyDataSetChanged();
			}		
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener =  new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick (AdapterView<?> adapterView, View view,  int position, long id) {
			if(searchUserAdapter!=null){
				AddWorkGroupMemberHolder holder = (AddWorkGroupMemberHolder) view.getTag();
				boolean checked = (Boolean) holder.tv_select.getTag();
				EmployeeItem item =  searchUserAdapter.getItem(position);
				Config.e("得到雇员的信息为===="+item);
				if(checked){
					removeMemoryList(item);
				}else{
					addMemoryList(item);	
				}
				searchUserAdapter.notifyDataSetChanged();
				
				// After a pick from the search results, the full grouped list is shown again and
				// redrawn so its ticks include the change.
				lv_group_user.setVisibility(View.VISIBLE);
				lv_search_user.setVisibility(View.INVISIBLE);
				groupUserAdapter.notifyDataSetChanged();
			}		
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emparser = new EmployeeParser();
		emparser.setFileName("employee");
		// Cached data is parsed up front so the company key and an address book are available
		// before any network reply arrives.
		emparser.parse(emparser.readCache());		
		parser = new AddressBookParser();
		parser.setFileName("AddressBook");
		parser.parse(parser.readCache());
		
		// owner and userName stay null when the session check fails.
		if(AttendanceApp.isSessionValid(getActivity(), true)){
			owner= AttendanceApp.getCurrentUser().getChatUserId();	
			userName = AttendanceApp.getCurrentUser().getUserName();
			Config.e("owner========"+owner);
		}
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_createworkgroup, container, false);
		initView();
		return  mViews;
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tv_config.setOnClickListener(this);	
		ev_user_search.addTextChangedListener(textWatcher);
		groupUserAdapter = new AddGroupUserListAdapter(getActivity(), this); 
		lv_group_user.setAdapter(groupUserAdapter);
		lv_group_user.setOnItemClickListener(pinnedOnItemClickListener);		
		
		searchUserAdapter = new SearchGroupUserAdapter(getActivity(), this); 
		lv_search_user.setAdapter(searchUserAdapter);
		lv_search_user.setOnItemClickListener(onItemClickListener);	
		
		userEventAdapter =  new UserEventAdapter(getActivity());
		gv_user_event.setAdapter(userEventAdapter);
		// The cached book is shown first so the lists are filled while the fresh copy loads; this
		// needs groupUserAdapter, so it must come after the adapter setup above.
		refreshData(parser);
		requestData();
 
	}

	@Override
	public void onClick (View v) {
		switch (v.getId()) {
			case R.id.tv_config:
				createGroup();
				break;
		
			default:
				break;
		}
	}

	private void initView() {
		ev_workgroup_name = (EditText) mViews.findViewById(R.id.ev_workgroup_name);
		tv_config = (TextView) mViews.findViewById(R.id.tv_config);	
		lv_group_user = (ListView)mViews.findViewById(R.id.lv_workgroup_user);		
		lv_search_user = (ListView)mViews.findViewById(R.id.lv_search_user);	
		gv_user_event = (GridView)mViews.findViewById(R.id.gv_user_event);	
		ev_user_search = (ClearEditText)mViews.findViewById(R.id.ev_user_search);
	}
	
	
	/**
	 * 请求通讯录列表数据
	 */
	private void requestData() {
		// A still-pending earlier request is cancelled so only one address book reply reaches the
		// listener.
		if(request!=null && !request.hasHadResponseDelivered()){
			request.cancel();
		}
		companyKey = emparser.getEmployeeData().getCompanyKey();
		// A new parser receives the network reply, replacing the cached one that was shown in
		// onActivityCreated.
		parser = new AddressBookParser();
		parser.setFileName("AddressBook");
		request = RequestUrl.getExistAddressBookList(companyKey, parser, onProtocolTaskListener);	
		if(null != request){
			// The wait dialog is closed in onProgressUpdate whether the reply succeeds or fails.
			AppUtils.show_wait_msg(getActivity(), getString(R.string.wait_please));

			HttpUtil.addRequest(request);

					
		}
	}
	

	
	private void refreshData(AddressBookParser parser) {
		// A missing or empty list does nothing, so the earlier rows and employeeList are kept.
		if(parser!=null&&parser.getList()!=null && parser.getList().size()>0){
			List<AddressBookItem> list = parser.getList();
			groupUserAdapter.updateListView(list);
			// Rebuilt on each call from the sections' member lists, skipping empty sections; e.g.
			// sections holding 2, 0 and 3 employees give a list of 5.
			employeeList =new ArrayList<EmployeeItem>();
			for(AddressBookItem item:list)
			{
				if(item.getAbitem()!=null && item.getAbitem().size()>0)
				{
					employeeList.addAll(item.getAbitem());
				}
			}
		}		
	}
	
	/**
	 * 集中处理数据内容 
	 */
	private OnProtocolTaskListener onProtocolTaskListener  = new  OnProtocolTaskListener() {
		
		@Override
		public void onProgressUpdate (BaseParser parser) {
			AppUtils.dismiss();
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());
			}else{
					 // A created group opens its chat with the group name and id from the server;
					 // an address book reply refills the lists.
					 if(parser instanceof WorkGroupParser){
						 WorkGroupParser workparser =(WorkGroupParser)parser;	
						 Config.e("5--聊天的对象为："+workparser.getGroup().getGroupName());
						 JumpUtils.jumpChat(getActivity(),userName, workparser.getGroup().getGroupName(),workparser.getGroup().getGroupId(),"chatgroups");
						
					 }else if(parser instanceof AddressBookParser){//获取通讯录数据
						 refreshData((AddressBookParser)parser);		
					 }			
			}
		}
	};


	
	/**
	 * 添加成员到适配器-集合为界面接收对象
	 */
	public void addMemoryList(EmployeeItem column) {
		if(memoryColumns ==null){
			memoryColumns = new ArrayList<DisplayItem>();
		} 
		// Appends only when no entry has the same employee key. e.g. with [A, B], adding C finds
		// no match at i=1 and appends; the loop then reaches the new C at i=2, matches it and
		// breaks. Adding A matches at i=0, so nothing is added.
		DisplayItem item = new DisplayItem(0,column);
		if(!memoryColumns.isEmpty()){
			for(int i=0;i<memoryColumns.size();i++){
				DisplayItem memoryColumn = memoryColumns.get(i);
				EmployeeItem selected = (EmployeeItem)memoryColumn.getData();
				if(TextUtils.equals(column.getEmployeeKey(), selected.getEmployeeKey())){
					break;
				}else{
					if(i==memoryColumns.size()-1){
						memoryColumns.add(item);
					}				
				}
			}		
		}else{
			memoryColumns.add(item);
		}
		// The grid is refreshed even when nothing was added.
		refreshUser();
	}
	
	/**
	 * 添加成员到适配器-集合为界面接收对象
	 */
	public void addMemoryList(List<EmployeeItem> columns) {
		if(memoryColumns ==null){
			memoryColumns = new ArrayList<DisplayItem>();
		}
		
		// Each employee goes through the single-item version, so duplicates are skipped and the
		// grid refreshes once per employee.
		for(EmployeeItem employee:columns){
			addMemoryList(employee);
		}	
	}
	
	/**
	 * 删除适配器内容
	 */
	public void  removeMemoryList(EmployeeItem column) {
		if(memoryColumns != null){
			for(DisplayItem member:memoryColumns){
					if(TextUtils.equals(column.getEmployeeKey(), ((EmployeeItem)member.getData()).getEmployeeKey())){
						// Breaking right after the removal stops the for-each iterator before it
						// advances over the changed list; only the first entry with that key is
						// removed.
						memoryColumns.remove(member);
						break;
					}
			}
		}
		refreshUser();
	}
	/**
	 * 批量移除适配器内容
	 */
	public void removeMemoryList(List<EmployeeItem> columns) {
		if(memoryColumns != null){
			// Each removal refreshes the grid on its own.
			for(EmployeeItem employee:columns){
				removeMemoryList(employee);
			}	
		}
	}
	/**
	 * 核对员工是否已经选中状态
	 */
	public boolean isGroupMember(EmployeeItem column){		
		// Matches by employee key with TextUtils.equals, so two null keys count as equal.
		if(memoryColumns !=null){
			for(DisplayItem  item:memoryColumns){
				if(TextUtils.equals(column.getEmployeeKey(), ((EmployeeItem)item.getData()).getEmployeeKey())){
					return true;	
				}
			}
		}
		return false;
	}
	

	 private  TextWatcher textWatcher = new TextWatcher (){

		@Override
		public void onTextChanged (CharSequence s, int start, int before, int count) {
			// Any text change, clearing included, switches to the search list first; filterData
			// switches back when the text is empty.
			lv_group_user.setVisibility(View.INVISIBLE);
			lv_search_user.setVisibility(View.VISIBLE);
			Config.e("得到的输入内容======"+s.toString());
			filterData(s.toString());
		}

		@Override
		public void beforeTextChanged (CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged (Editable s) {
		}
		 
	 };
	 
	 private void filterData(String filterStr) {
		 List<EmployeeItem> filterDateList = new ArrayList<EmployeeItem>();
	        // For empty text the grouped list is shown again, then filterDateList is pointed at
	        // employeeList, so the setList below gives the hidden search adapter the whole
	        // employee list, or null before a book has loaded.
	        if (TextUtils.isEmpty(filterStr)) {
	        	filterDateList =new ArrayList<EmployeeItem>();
	        	searchUserAdapter.setList(filterDateList);
				lv_group_user.setVisibility(View.VISIBLE);
				lv_search_user.setVisibility(View.INVISIBLE);
	        	filterDateList = employeeList;
	        } else {
	            filterDateList.clear();
	            // 通讯录尚未加载时没有可查询的员工
	            if (employeeList != null) {
	                for (EmployeeItem employeeItem : employeeList) {
	                    String name = employeeItem.getEmployeeName();
	                    // Case-sensitive substring match on the name; e.g. "Li" matches "Li Wei"
	                    // but not "li wei".
	                    if (name.equals(filterStr)||name.contains(filterStr)) {
	                    	filterDateList.add(employeeItem);
	                    }
	                }
	            }
	        }
	        Config.e("得到的查询集合对象为===="+filterDateList);
	        searchUserAdapter.setList(filterDateList);
	    }
	 
	 /**
	  * 刷新用户Grid界面
	  */
	 private void refreshUser(){		
		// The grid adapter is given the same list object that the add and remove methods change.
		userEventAdapter.setList(memoryColumns);
	 }

	 /**
	  * 上传数据实现讨论组的创建
	  */
	 private void createGroup(){
			
			String groupname = ev_workgroup_name.getText().toString();
			// An empty name stops here with a toast, and no request is sent.
			if(TextUtils.isEmpty(groupname)){
				Toast.makeText(getActivity(), R.string.please_input_group_name, Toast.LENGTH_SHORT).show();
			}else{
		
				if(memoryColumns!=null && memoryColumns.size()>0){//判断是否有成员加入			
					companyKey = emparser.getEmployeeData().getCompanyKey();
					String members=""; 
					JSONArray array=new JSONArray();	
					for(DisplayItem displayItem:memoryColumns){
						EmployeeItem member = (EmployeeItem)displayItem.getData();
						// 判断是否为创建者，若为创建者则不加到members集合中
						if (!member.getChatUserId().equals(owner) && !member.getChatUserId().equals("null")) {
							members=members+member.getChatUserId()+",";
						}
						// Every chosen id, the owner's included, goes into this array, which is
						// only logged.
						array.put(member.getChatUserId());
					}	
					Config.e(array.toString());								
					WorkGroupParser parser  = new WorkGroupParser();	
					// The reply reaches onProtocolTaskListener, where a WorkGroupParser success
					// opens the group chat.
					Request<BaseParser> request = RequestUrl.createWorkGroup(companyKey, groupname, owner, false,members,parser, onProtocolTaskListener);
					if(null != request){
						AppUtils.show_wait_msg(getActivity(), getString(R.string.wait_please));
						HttpUtil.addRequest(request);	
					}			
				}else{
					Toast.makeText(getActivity(), R.string.please_add_group_member, Toast.LENGTH_SHORT).show();
				}					
			}
		}
}
