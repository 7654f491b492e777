/*
 * Robolectric tests of the work-group screens, driven as the user zhangwei through helpers
 * inherited from ContactsTestCase. Each test starts at openWorkGroups and then exercises one flow:
 * the group list, creating a group, joining a public group, or the group settings. It checks
 * titles, toasts, the text shown in lists and grids, and the extras of the SubActivityChat Intent
 * that most flows end in. openGroupSettings builds on openWorkGroups, and tapAddMember needs a
 * settings screen whose member grid has already loaded. The group ids, names and people asserted
 * here come from the backend data the tests run against.
 */
package com.mivebex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.mivebex.attendance.app.SubActivityChat;
import com.mivebex.attendance.app.SubTitleActivity;
import com.mivebex.attendance.parser.GroupUserParser;

/** W1-W5: my work groups, a group's chat, creating and joining a group, the group's members. */
public class WorkGroupTest extends ContactsTestCase {

	/** Address book > 企业工作组, with the groups loaded. */
	private SubTitleActivity openWorkGroups() {
		click(openAddressBook("zhangwei"), R.id.ll_workgroup);
		SubTitleActivity groups = next(SubTitleActivity.class);
		waitForText(groups, "我加入的群组");
		return groups;
	}

	@Test
	public void myWorkGroupsShowTheCreatedAndTheJoinedOnes() {
		SubTitleActivity groups = openWorkGroups();
		assertEquals("企业工作组", text(groups, R.id.tv_title));
		assertEquals(View.VISIBLE, groups.findViewById(R.id.iv_title_right).getVisibility());
		String shown = screenText(groups.findViewById(R.id.lv_group));
		// The list shows the created section first and the joined section after it, so 全体员工 must
		// open the text while 研发讨论组 may appear anywhere below its own header.
		assertTrue(shown, shown.startsWith("我创建的群组\n全体员工\n") && shown.contains("我加入的群组\n研发讨论组\n"));
	}

	@Test
	public void tappingAGroupFetchesItsMembersAndOpensItsChat() throws Exception {
		SubTitleActivity groups = openWorkGroups();
		clickText(groups.findViewById(R.id.lv_group), "研发讨论组");
		Intent chat = started(SubActivityChat.class);
		assertEquals("100002", chat.getStringExtra("key_group_id"));
		assertEquals("chatgroups", chat.getStringExtra("key_type"));
		assertEquals("研发讨论组", chat.getStringExtra("key_title"));
		// Tapping a group writes its fetched members to the file AddressBook1 in the files dir;
		// the raw file is read as UTF-8 and checked only for both names, not for its format.
		waitForCache("AddressBook1");
		String members = new String(java.nio.file.Files.readAllBytes(new File(app.getFilesDir(), "AddressBook1").toPath()), "UTF-8");
		assertTrue(members, members.contains("李娜") && members.contains("张伟"));
		// a success that carries no group lists no members
		assertNull(new GroupUserParser("{\"status\":{\"code\":0}}").getList());
	}

	@Test
	public void createWorkGroupWithMembersFromTheListAndTheSearch() {
		SubTitleActivity create = popup(openWorkGroups(), R.id.lay_create);
		assertEquals("创建工作组", text(create, R.id.tv_title));
		waitForText(create, "市场部");
		// The group name is checked before the members: with no name the toast asks for one, and
		// only with a name but no member does it ask for members.
		click(create, R.id.tv_config);
		assertEquals(string(R.string.please_input_group_name), ShadowToast.getTextOfLatestToast());
		type(create, R.id.ev_workgroup_name, "周报小组");
		click(create, R.id.tv_config);
		assertEquals(string(R.string.please_add_group_member), ShadowToast.getTextOfLatestToast());
		clickText(create.findViewById(R.id.lv_workgroup_user), "李娜");
		type(create, R.id.ev_user_search, "王");
		assertEquals(View.VISIBLE, create.findViewById(R.id.lv_search_user).getVisibility());
		waitForText(create, "王芳");
		clickText(create.findViewById(R.id.lv_search_user), "王芳");
		assertEquals(View.VISIBLE, create.findViewById(R.id.lv_workgroup_user).getVisibility());
		waitForText(create, "李娜\n王芳\n");
		// The chosen-member grid keeps the picking order: 李娜 from the list, then 王芳 from the
		// search.
		assertShows(create.findViewById(R.id.gv_user_event), "李娜\n王芳\n");
		click(create, R.id.tv_config);
		Intent chat = started(SubActivityChat.class);
		assertEquals("周报小组", chat.getStringExtra("key_title"));
		assertEquals("chatgroups", chat.getStringExtra("key_type"));
		// The highest existing group id these tests see is 100004 (读书会), so a newly created group
		// must get a larger one.
		assertTrue(Long.parseLong(chat.getStringExtra("key_group_id")) > 100004);
	}

	@Test
	public void joinAPublicWorkGroupFoundByName() {
		SubTitleActivity groups = openWorkGroups();
		click(groups, R.id.iv_title_right);
		// The title's right icon opens a popup window; its lay_attend item starts the join screen,
		// which is read back with started().
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lay_attend).performClick();
		// The join activity is built by hand from the started Intent and stopped after
		// create().start(), so text can be typed before postCreate/resume loads the public groups.
		ActivityController<SubTitleActivity> joining = Robolectric.buildActivity(SubTitleActivity.class,
				started(SubTitleActivity.class)).create().start();
		// typed before the public groups have loaded: nothing found yet
		type(joining.get(), R.id.ev_group_search, "读");
		assertEquals(0, ((ListView) joining.get().findViewById(R.id.lv_search_workgroup)).getAdapter().getCount());
		// The search is cleared again so the list that loads next is shown unfiltered.
		type(joining.get(), R.id.ev_group_search, "");
		SubTitleActivity join = joining.postCreate(null).resume().visible().get();
		assertEquals("加入工作组", text(join, R.id.tv_title));
		waitForText(join, "读书会");
		// zhangwei is already in 全体员工, so its row shows 已加入 instead of a join button.
		assertShows(join.findViewById(R.id.lv_workgroup), "全体员工\n已加入\n");
		type(join, R.id.ev_group_search, "读");
		// While a search is typed, the full list is hidden (INVISIBLE, not GONE) and only
		// lv_search_workgroup holds the matches, which leave out 全体员工.
		assertEquals(View.INVISIBLE, join.findViewById(R.id.lv_workgroup).getVisibility());
		waitForText(join, "读书会\n加入\n");
		assertFalse(screenText(join.findViewById(R.id.lv_search_workgroup)).contains("全体员工"));
		clickText(join.findViewById(R.id.lv_search_workgroup), "加入");
		Intent chat = started(SubActivityChat.class);
		assertEquals("100004", chat.getStringExtra("key_group_id"));
		assertEquals("读书会", chat.getStringExtra("key_title"));
		assertEquals("chatgroups", chat.getStringExtra("key_type"));
	}

	@Test
	public void groupSettingsShowTheMembersAndAddColleagues() {
		SubTitleActivity set = openGroupSettings();
		// The grid lists the members and ends with the 添加成员 cell.
		assertShows(set.findViewById(R.id.gv_user_event), "张伟\n李娜\n王芳\n添加成员\n");
		// the members are cached apart from the address book ("AddressBook")
		assertTrue(new File(app.getFilesDir(), "AddressBook1").exists());
		AlertDialog dialog = tapAddMember(set);
		// colleagues with a chat account (赵磊 too once bound by card), not the members
		String offered = screenText(dialog.getListView());
		assertTrue(offered, offered.contains("刘洋\n"));
		assertFalse(offered, offered.contains("张伟") || offered.contains("李娜") || offered.contains("王芳"));
		// Cancelling must leave the grid as it was; settle(300) gives the UI time to redraw before
		// the check.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(300);
		assertShows(set.findViewById(R.id.gv_user_event), "张伟\n李娜\n王芳\n添加成员\n");
		dialog = tapAddMember(set);
		clickText(dialog.getListView(), "刘洋");
		// Confirming adds 刘洋 to the group, and the grid then shows him after 王芳 and before 添加成员.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForText(set.findViewById(R.id.gv_user_event), "王芳\n刘洋\n添加成员\n");
		// opened again, the screen asks the server for the members anew
		SubTitleActivity again = launch(SubTitleActivity.class, set.getIntent());
		waitForText(again.findViewById(R.id.gv_user_event), "王芳\n刘洋\n添加成员\n");
	}

	/** 企业工作组 > 全体员工 > the chat's title icon; returns the group settings with the members loaded. */
	private SubTitleActivity openGroupSettings() {
		clickText(openWorkGroups().findViewById(R.id.lv_group), "全体员工");
		click(next(SubActivityChat.class), R.id.iv_title_right);
		SubTitleActivity set = next(SubTitleActivity.class);
		waitForText(set, "添加成员");
		return set;
	}

	/** Taps the grid's last cell, 添加成员, and waits for the colleague dialog. */
	private AlertDialog tapAddMember(SubTitleActivity set) {
		// The shadow's latest dialog is cleared first, so that when this helper is called a second
		// time waitForDialog finds the new dialog rather than the earlier one.
		ShadowAlertDialog.reset();
		GridView grid = (GridView) set.findViewById(R.id.gv_user_event);
		// The last position is the 添加成员 cell. getChildAt(last) treats the child index as the
		// adapter position, which holds only while every cell is laid out.
		int last = grid.getCount() - 1;
		grid.performItemClick(grid.getChildAt(last), last, last);
		return waitForDialog();
	}
}
