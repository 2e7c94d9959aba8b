package com.welledor.alerter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	Application app;

	@Before
	public void setUp() throws Exception {
		app = Harness.setUp();
	}

	@Test
	public void loginSavesUserAndOpensList() throws Exception {
		Intent intent = Harness.login(app);
		SharedPreferences sp = app.getSharedPreferences("user", 0);
		assertEquals("42", sp.getString("uid", null));
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("42", intent.getStringExtra("uid"));
		assertEquals(sp.getString("token", null), intent.getStringExtra("token"));
	}

	private LoginActivity tryLogin(String password) throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.u)).setText("alice");
		((EditText) activity.findViewById(R.id.p)).setText(password);
		Button button = (Button) activity.findViewById(R.id.login_btn);
		button.performClick();
		assertFalse(button.isEnabled());
		Harness.waitFor(() -> button.isEnabled());
		assertFalse(activity.isFinishing());
		assertTrue(activity.findViewById(R.id.u).isEnabled());
		return activity;
	}

	@Test
	public void wrongPasswordShowsMessage() throws Exception {
		tryLogin("wrong");
		assertEquals("用户名或密码错误!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, app.getSharedPreferences("user", 0).getString("uid", null));
	}

	@Test
	public void noServerShowsNetworkMessage() throws Exception {
		Harness.serverDown();
		tryLogin("secret");
		assertEquals("连接失败,请查看您的网络设置!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedLoginOpensListByItself() throws Exception {
		app.getSharedPreferences("user", 0).edit().putString("uid", "7").putString("token", "t").commit();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("7", intent.getStringExtra("uid"));
		assertEquals("t", intent.getStringExtra("token"));
	}

	@Test
	public void backSendsAppToBackground() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void tryTextOpensTryForFree() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.try_text).performClick();
		assertEquals(TryForFreeActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
