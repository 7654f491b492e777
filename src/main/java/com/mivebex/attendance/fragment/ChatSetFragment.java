/*
 * Shows a work group's members in a grid and lets the user add colleagues to the group. The
 * company key and group id come from the fragment arguments. onActivityCreated creates the grid
 * adapter before the first member-list request goes out. A single listener takes the replies of
 * all three requests: a member list refills the grid, an address book opens the picker dialog, and
 * a join reply triggers a fresh member-list request. The grid's last cell is the add button, which
 * RefreshData appends after the members, so clicks depend on that order.
 */
package com.mivebex.attendance.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.mivebex.attendance.R;
import com.mivebex.attendance.adapter.UserEventAdapter;
import com.mivebex.attendance.client.AddressBookItem;
import com.mivebex.attendance.client.EmployeeItem;
import com.mivebex.attendance.client.GroupUserItem;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.AddressBookParser;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.DisplayItem;
import com.mivebex.attendance.parser.GroupUserParser;
import com.mivebex.attendance.parser.WorkGroupParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatSetFragment extends Fragment implements android.view.View.OnClickListener {
    private View mViews;
    private TextView tv_group_name;
    private TextView tv_group_describe;

    private ToggleButton btn_group_public;

    /**
     * Both are read once from the arguments in onCreate and stay null when no arguments were
     * given; every request in this class sends them.
     */
    private String groupId;
    private String companyKey;

    private UserEventAdapter userEventAdapter;

    private GridView gv_group_user;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //最后一项是添加成员按钮
            if (position == userEventAdapter.getCount() - 1) {
                addMember();
                return;
            }
        }
    };

    /**
     * Holds only the latest member-list request, so a reload can cancel one still pending; the
     * address-book and join requests are not kept here.
     */
    private Request<BaseParser> request;
    /**
     * Only code 0 reaches RefreshData, the member dialog or the reload after a join. Any other code
     * shows the server message instead.
     */
    OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {
        public void onProgressUpdate(BaseParser parser) {
            AppUtils.dismiss();
            if (parser.getCode() != BaseParser.SUCCESS) {
                AppUtils.showErrorMsg(ChatSetFragment.this.getActivity(),parser.getMsg());
            } else if (parser instanceof AddressBookParser) {
                showMemberDialog((AddressBookParser) parser);
            } else if (parser instanceof WorkGroupParser) {
                // Each successful join reloads the members, so choosing three colleagues causes
                // three reloads.
                requestData();
            } else {
                RefreshData((GroupUserParser) parser);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
           companyKey= bundle.getString("key_account");
            groupId = bundle.getString("key_group_id");
           
        }
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mViews = inflater.inflate(R.layout.fragment_chatset_group, container, false);
        initView();
        return mViews;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tv_group_name.setOnClickListener(this);
        tv_group_describe.setOnClickListener(this);
        btn_group_public.setOnClickListener(this);
        // The adapter must exist before requestData, because both RefreshData and the item click
        // listener read it.
        userEventAdapter = new UserEventAdapter(getActivity());
        gv_group_user.setAdapter(userEventAdapter);
        gv_group_user.setOnItemClickListener(onItemClickListener);
        requestData();
    }

    private void initView() {
        gv_group_user = (GridView) mViews.findViewById(R.id.gv_user_event);

        tv_group_name = (TextView) mViews.findViewById(R.id.tv_group_name);
        tv_group_describe = (TextView) mViews.findViewById(R.id.tv_group_describe);
        btn_group_public = (ToggleButton) mViews.findViewById(R.id.btn_group_public);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_group_name:
                break;
            case R.id.tv_group_describe:
                break;
            case R.id.btn_group_public:
                break;
        }
    }


    private void requestData() {
        // A request that has not yet delivered is cancelled, so an older member list cannot
        // overwrite a newer one.
        if (request != null && !request.hasHadResponseDelivered()) {
            request.cancel();
        }
        GroupUserParser parser = new GroupUserParser();
        parser.setFileName("AddressBook1");
        request = RequestUrl.getGroupUserList(companyKey, groupId, parser, onProtocolTaskListener);
        // When RequestUrl returns null nothing is sent and the grid keeps what it shows.
        if (request != null)
            HttpUtil.addRequest(request);
    }

    private void RefreshData(GroupUserParser parser) {
        // A missing or empty list leaves the grid as it was and adds no add cell.
        if (parser.getList() != null && parser.getList().size() > 0) {
            // setList replaces the members and the add cell then goes at the end, e.g. 2 members
            // give cells 0–1 plus the add cell at 2.
            userEventAdapter.setList(parser.getList());
            userEventAdapter.addItem(new DisplayItem(2, null));
        }
        
    }

    /**
     * 添加群成员
     */
    private void addMember() {
        // This request is local, so requestData never cancels it.
        Request<BaseParser> request = RequestUrl.getExistAddressBookList(companyKey, new AddressBookParser(), onProtocolTaskListener);
        if (request != null)
            HttpUtil.addRequest(request);
    }

    /**
     * Offers the colleagues with a chat account who are not in the group yet; 确定 adds the chosen
     * ones, each through the join request, whose reply reloads the grid.
     */
    private void showMemberDialog(AddressBookParser parser) {
        List<String> members = new ArrayList<String>();
        // Gathers the chat ids already in the grid; the add cell carries null data and fails the
        // instanceof test.
        for (int i = 0; i < userEventAdapter.getCount(); i++) {
            Object data = userEventAdapter.getItem(i).getData();
            if (data instanceof GroupUserItem)
                members.add(((GroupUserItem) data).getChatUserId());
        }
        final List<String> ids = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        if (parser.getList() != null) {
            for (AddressBookItem item : parser.getList()) {
                if (item.getAbitem() == null)
                    continue;
                for (EmployeeItem employee : item.getAbitem()) {
                    String id = employee.getChatUserId();
                    // A colleague is skipped when the id is empty, the literal "null", already a
                    // member, or already listed from another address-book section. Each kept id
                    // adds exactly one name, so ids and names stay index-aligned.
                    if (!TextUtils.isEmpty(id) && !"null".equals(id) && !members.contains(id) && !ids.contains(id)) {
                        ids.add(id);
                        names.add(employee.getEmployeeName());
                    }
                }
            }
        }
        // Starts all false, holds one entry per entry in ids, and is kept in step with the ticks
        // by the multi-choice callback.
        final boolean[] checked = new boolean[ids.size()];
        new AlertDialog.Builder(getActivity()).setTitle("添加成员")
                .setMultiChoiceItems(names.toArray(new String[names.size()]), checked, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends one join request per ticked index, using the same position in ids.
                        for (int i = 0; i < ids.size(); i++) {
                            if (checked[i])
                                HttpUtil.addRequest(RequestUrl.JoinWorkGroupChatList(ids.get(i), groupId, new WorkGroupParser(), onProtocolTaskListener));
                        }
                    }
                }).setNegativeButton("取消", null).create().show();
    }


}
