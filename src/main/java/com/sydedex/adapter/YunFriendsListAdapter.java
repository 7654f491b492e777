package com.sydedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydedex.client.YunFriendsItem;
import com.mivebex.attendance.R;

import java.util.List;

/**
 * 云签好友列表
 */
public class YunFriendsListAdapter extends BaseAdapter {
	/**
	 * Null until a list is given (it may be given null), and held by reference.
	 */
	private List<YunFriendsItem> mListData;
	private LayoutInflater mInflater;

	public YunFriendsListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Shows the list of a friend-list reply in place of the previous one.
	 */
	public void addList(List<YunFriendsItem> list) {
		mListData = list;
		notifyDataSetChanged();
	}

	/**
	 * Shows the filtered list, or nothing for null.
	 */
	public void updateListView(List<YunFriendsItem> list) {
		addList(list);
	}

	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public YunFriendsItem getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_yunfriends;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_yunfriends_child, parent, false);
			tv_yunfriends = (TextView) convertView.findViewById(R.id.tv_yunfriends);
			convertView.setTag(tv_yunfriends);
		} else {
			tv_yunfriends = (TextView) convertView.getTag();
		}
		tv_yunfriends.setText(getItem(position).getUserName());
		return convertView;
	}
}
