package com.sydedex.fragment;

import com.mivebex.attendance.fragment.ConversationFragment;

/**
 * 会话：all chat conversations and invitations, newest first; the same list as the Linkman tab's.
 */
public class ChatAllHistoryFragment extends ConversationFragment {
}
