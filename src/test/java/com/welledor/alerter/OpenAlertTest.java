package com.welledor.alerter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welledor.alerter.object.AlertDataItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenAlertTest {
	Application app;

	@Before
	public void setUp() throws Exception {
		app = Harness.setUp();
	}

	static int textColor(int position) {
		return ((TextView) Harness.row(position).findViewById(R.id.textcontent)).getCurrentTextColor();
	}

	@Test
	public void tappingRowGreysItAndOpensItsPage() throws Exception {
		Harness.addAlerts(2, 2, 0);
		Intent login = Harness.login(app);
		MainActivity activity = Harness.startList(app, login).get();
		int grey = app.getResources().getColor(R.color.grr);
		View row = MainActivity.alertListView.getChildAt(0);
		AlertDataItem item = MainActivity.adapter.getItem(0);
		MainActivity.alertListView.performItemClick(row, 0, 0);
		assertEquals(grey, ((TextView) row.findViewById(R.id.textcontent)).getCurrentTextColor());
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(item.Url, web.getStringExtra("url"));
		assertEquals(item.Author.DisplayName, web.getStringExtra("title"));
		assertEquals(R.anim.in_from_right, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

		Harness.startList(app, login);
		assertEquals(grey, textColor(0));
		assertEquals(app.getResources().getColor(R.color.black), textColor(1));
	}

	@Test
	public void browserLoadsPageAndItsMenuWorks() throws Exception {
		Intent intent = new Intent(app, WebBrowserActivity.class)
				.putExtra("url", "http://127.0.0.1/a1").putExtra("title", "author");
		ActivityController<WebBrowserActivity> controller = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup();
		WebBrowserActivity activity = controller.get();
		WebView web = (WebView) activity.findViewById(R.id.web);
		assertEquals("http://127.0.0.1/a1", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals("源地址加载中...", ShadowToast.getTextOfLatestToast());
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/a1");
		assertEquals("加载完成", ShadowToast.getTextOfLatestToast());

		shadowOf(activity).clickMenuItem(R.id.action_copy);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://127.0.0.1/a1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪贴板！", ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(R.id.action_open);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/a1", view.getDataString());

		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
		WebBrowserActivity other = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
	}
}
