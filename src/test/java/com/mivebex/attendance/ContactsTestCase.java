package com.mivebex.attendance;

import android.content.Intent;

import com.mivebex.attendance.app.SubActivity;
import com.mivebex.attendance.app.SubTitleActivity;

/** Base of the address book and work group tests: the way in from Linkman. */
public abstract class ContactsTestCase extends AppTestCase {

	/**
	 * Logs in, waits for the caches the punch tab writes, hosts Linkman and taps 通讯录 >
	 * 企业通讯录; returns the intent that opens the address book.
	 */
	protected Intent addressBookIntent(String account) {
		loginAndWaitForPunchTab(account);
		SubActivity linkman = openLinkman();
		clickText(linkman.getWindow().getDecorView(), "通讯录");
		click(linkman, R.id.lay_address_book);
		return started(SubTitleActivity.class);
	}

	protected SubTitleActivity openAddressBook(String account) {
		SubTitleActivity book = launch(SubTitleActivity.class, addressBookIntent(account));
		waitForText(book, "市场部");
		return book;
	}
}
