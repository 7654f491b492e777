package com.sydedex.adapter;

import android.content.Context;

import com.sydedex.client.YunFriendsItem;
import com.sydedex.fragment.CreateGroupFragment;

import java.util.List;

/**
 * 创建群时的好友列表: the same rows as the search list, filled from the friend list reply.
 */
public class AddQunYunFriendsListAdapter extends SearchYunFriendsAdapter {

	public AddQunYunFriendsListAdapter(Context c, CreateGroupFragment fragment) {
		super(c, fragment);
	}

	/**
	 * The first call adopts the caller's list. Later calls append into it.
	 */
	public void addList(List<YunFriendsItem> list) {
		if (mListData == null) {
			mListData = list;
		} else {
			mListData.addAll(list);
		}
		notifyDataSetChanged();
	}
}
