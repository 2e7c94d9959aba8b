package com.welledor.alerter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TryAndConfigTest {
	Application app;

	@Before
	public void setUp() throws Exception {
		app = Harness.setUp();
	}

	private TryForFreeActivity apply(String phone) throws Exception {
		TryForFreeActivity activity = Robolectric.buildActivity(TryForFreeActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.contact)).setText("张三");
		((EditText) activity.findViewById(R.id.company)).setText("Welledor");
		((EditText) activity.findViewById(R.id.phone)).setText(phone);
		activity.findViewById(R.id.submit_btn).performClick();
		Harness.waitFor(() -> activity.findViewById(R.id.submit_btn).isEnabled());
		return activity;
	}

	@Test
	public void tryForFreeSendsTheApplication() throws Exception {
		assertTrue(apply("13800000000").isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tryForFreeWithoutPhoneStays() throws Exception {
		assertFalse(apply("").isFinishing());
		assertEquals("提交失败,请填写完整信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutFromListMenuShowsLoginScreen() throws Exception {
		MainActivity list = Harness.startList(app, Harness.login(app)).get();
		shadowOf(list).clickMenuItem(R.id.action_config);
		Intent config = shadowOf(list).getNextStartedActivity();
		assertEquals(ConfigActivity.class.getName(), config.getComponent().getClassName());
		ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class, config).setup().get();
		activity.findViewById(R.id.logout_btn).performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		assertNull(app.getSharedPreferences("user", 0).getString("uid", null));

		Robolectric.buildActivity(LoginActivity.class, login).setup();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
