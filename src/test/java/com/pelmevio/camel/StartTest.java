/*
 * Checks the first screen the app shows. A guest sees the library fragment with working register
 * and login buttons. A logged-in user is sent straight on to MainActivity, and HomeActivity
 * finishes itself. The texts helper walks the view tree and prints what a person would read, as a
 * visible record of the screen.
 */
package com.pelmevio.camel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmevio.camel.ui.activity.HomeActivity;
import com.pelmevio.camel.ui.activity.Library2Fragment;
import com.pelmevio.camel.ui.activity.LoginActivity;
import com.pelmevio.camel.ui.activity.MainActivity;
import com.pelmevio.camel.ui.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class StartTest extends ServerTestCase {

	@Test
	public void guestSeesTheLibraryWithLoginAndRegister() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Library2Fragment);
		final GridView categories = (GridView) home.findViewById(R.id.gv_library);
		// The category grid fills only after the server's answer arrives, so the test polls until
		// it has items.
		waitFor(() -> categories.getCount() > 0);
		// The output is printed for a person to read and is never checked.
		System.out.println("First screen: " + texts(home.getWindow().getDecorView()));
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_login).getVisibility());
		home.findViewById(R.id.btn_register).performClick();
		// Reading the started intent removes it from the queue, so the login click below is
		// checked on its own intent.
		assertEquals(RegisterActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.btn_login).performClick();
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** The texts a person sees on the screen, in order. */
	private static String texts(View view) {
		// A view that is gone or invisible hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Buttons are TextViews too, so their labels count. A view reading OK adds "[OK] ", and an
		// empty text adds nothing.
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			return text.length() > 0 ? "[" + text + "] " : "";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	@Test
	public void loggedInUserGoesStraightToTheMainScreen() throws Exception {
		loggedIn(account("13800000001", "读者"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent next = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());
		// The same intent starts MainActivity, so any extras HomeActivity set are carried over.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
	}
}
