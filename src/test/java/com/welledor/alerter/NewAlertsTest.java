package com.welledor.alerter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NewAlertsTest {
	Application app;
	ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		app = Harness.setUp();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	static int refreshIcon(ActivityController<MainActivity> list) {
		return shadowOf(list.get().refresh.getDrawable()).getCreatedFromResId();
	}

	static void aMinuteLater() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void resumeShowsWhetherNewAlertsCame() throws Exception {
		ActivityController<MainActivity> list = Harness.startList(app, Harness.login(app));
		list.pause().resume();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.btn_refresh, refreshIcon(list));
		Harness.addAlerts(1, 2, 0);
		list.pause().resume();
		Harness.waitFor(() -> refreshIcon(list) == R.drawable.btn_newrefresh);
	}

	@Test
	public void serviceTellsTheRunningListAndRefreshClearsIt() throws Exception {
		ActivityController<MainActivity> list = Harness.startList(app, Harness.login(app));
		Harness.addAlerts(1, 2, 0);
		aMinuteLater();
		Harness.waitFor(() -> refreshIcon(list) == R.drawable.btn_newrefresh);
		assertEquals(1, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("i", 0));
		assertEquals(0, notifications.size());

		shadowOf(list.get()).clickMenuItem(android.R.id.home);
		Harness.waitFor(() -> MainActivity.adapter.getCount() == 1 && refreshIcon(list) == R.drawable.btn_refresh);
		aMinuteLater();
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		assertEquals(R.drawable.btn_refresh, refreshIcon(list));
	}

	@Test
	public void servicePostsNotificationOnceAUserIsSaved() throws Exception {
		Harness.addAlerts(2, 2, 0);
		MyService service = Robolectric.buildService(MyService.class).create().get();
		aMinuteLater();
		assertEquals(0, notifications.size());

		app.getSharedPreferences("user", 0).edit().putString("uid", "new" + System.nanoTime()).commit();
		aMinuteLater();
		Harness.waitFor(() -> notifications.size() == 1);
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals("您有2条新警报", shadowOf(notification).getContentText());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(2, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("i", 0));
		((MyService.MyBinder) service.onBind(null)).clearNotification();
		assertEquals(0, notifications.size());
	}
}
