package com.mivebex.attendance;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import com.mivebex.attendance.app.SubActivity;
import com.mivebex.attendance.app.SubTitleActivity;
import com.mivebex.attendance.fragment.LinkmanFragment;

/** Base of the address book and work group tests: the way in from Linkman, and taps on texts. */
public abstract class ContactsTestCase extends AppTestCase {

	/**
	 * Logs in, waits for the employee cache the punch tab writes, hosts Linkman and taps 通讯录 >
	 * 企业通讯录; returns the intent that opens the address book.
	 */
	protected Intent addressBookIntent(String account) {
		login(account);
		waitForCache("employee");
		Intent intent = new Intent(app, SubActivity.class);
		intent.putExtra("key_fragment_type", LinkmanFragment.class.getName());
		SubActivity linkman = launch(SubActivity.class, intent);
		clickText(linkman.getWindow().getDecorView(), "通讯录");
		click(linkman, R.id.lay_address_book);
		return started(SubTitleActivity.class);
	}

	protected SubTitleActivity openAddressBook(String account) {
		SubTitleActivity book = launch(SubTitleActivity.class, addressBookIntent(account));
		waitForText(book, "市场部");
		return book;
	}

	/** Waits for the start of an activity of the type and returns its intent, without starting it. */
	protected Intent started(final Class<?> type) {
		final Intent[] found = new Intent[1];
		waitFor("start of " + type.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent intent;
				while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
					if (type.getName().equals(intent.getComponent().getClassName())) {
						found[0] = intent;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	protected static void waitForText(final Activity activity, final String text) {
		waitFor(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screenText(activity.getWindow().getDecorView()).contains(text);
			}
		});
	}

	/** Taps the view showing the text: a list row through its list, else the first clickable view holding it. */
	protected static void clickText(View root, String text) {
		View view = find(root, text);
		assertNotNull("shows " + text, view);
		while (view.getParent() instanceof View && !(view.getParent() instanceof ListView) && !view.isClickable()) {
			view = (View) view.getParent();
		}
		if (view.getParent() instanceof ListView) {
			ListView list = (ListView) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
