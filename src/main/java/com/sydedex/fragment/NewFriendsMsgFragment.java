/*
 * Lists the current chat account's saved invitations, newest first, in a ConversationAdapter. The
 * list is rebuilt from InviteMessgeDao on every onResume, so a status changed on another screen
 * shows when the user comes back.
 */
package com.sydedex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sydedex.client.InviteMessage;
import com.sydedex.db.InviteMessgeDao;
import com.mivebex.attendance.R;
import com.mivebex.attendance.adapter.ConversationAdapter;
import com.mivebex.attendance.parser.DisplayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请与通知：the saved invitations, newest first; an unanswered one can be agreed to.
 */
public class NewFriendsMsgFragment extends Fragment {
	private ListView listView;
	private ConversationAdapter adapter;
	/**
	 * Reused across resumes: it is cleared, refilled and handed to the adapter again each time.
	 */
	private List<DisplayItem> mList = new ArrayList<DisplayItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mViews = inflater.inflate(R.layout.activity_new_friends_msg, container, false);
		listView = (ListView) mViews.findViewById(R.id.list);
		return mViews;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Invitation rows only, so no address book is needed for names.
		adapter = new ConversationAdapter(getActivity(), null);
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		mList.clear();
		for (InviteMessage msg : new InviteMessgeDao(getActivity()).getMessagesList()) {
			// Each invitation is wrapped in a DisplayItem with 1 and its own time, keeping the
			// DAO's newest-first order.
			mList.add(new DisplayItem(1, msg.getTime(), msg));
		}
		adapter.setList(mList);
	}
}
