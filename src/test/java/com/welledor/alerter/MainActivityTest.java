package com.welledor.alerter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welledor.alerter.object.AlertDataItem;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	Application app;

	@Before
	public void setUp() throws Exception {
		app = Harness.setUp();
	}

	static String header(int position) {
		TextView header = (TextView) Harness.row(position).findViewById(R.id.header);
		return header.getVisibility() == View.VISIBLE ? header.getText().toString() : null;
	}

	@Test
	public void listsAlertsByDayPageByPage() throws Exception {
		Harness.addAlerts(5, 2, 4);
		Harness.addAlerts(10, 2, 1);
		Harness.addAlerts(10, 2, 0);
		MainActivity activity = Harness.startList(app, Harness.login(app)).get();
		assertEquals(20, MainActivity.adapter.getCount());
		assertEquals(1, MainActivity.alertListView.getFooterViewsCount());
		assertEquals("今天", header(0));
		assertEquals(null, header(1));
		assertEquals("昨天", header(10));
		View row = MainActivity.alertListView.getChildAt(0);
		AlertDataItem item = MainActivity.adapter.getItem(0);
		assertEquals(item.Author.DisplayName, ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals(item.getText(), ((TextView) row.findViewById(R.id.textcontent)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.pic).getVisibility());
		assertEquals(R.drawable.ico_sina_small,
				shadowOf(((ImageView) row.findViewById(R.id.sourcepic)).getDrawable()).getCreatedFromResId());

		MainActivity.alertListView.setSelection(19);
		Harness.waitFor(() -> MainActivity.adapter.getCount() == 25);
		String day = new SimpleDateFormat("MM月dd日").format(new Date(MainActivity.adapter.getItem(20).BatchTime));
		assertEquals(day, header(20));
		ListAdapter withFooters = MainActivity.alertListView.getAdapter();
		assertEquals(1, MainActivity.alertListView.getFooterViewsCount());
		assertEquals(activity.mFooterView, withFooters.getView(withFooters.getCount() - 1, null, null));
	}

	@Test
	public void emptyListShowsNomore() throws Exception {
		MainActivity activity = Harness.startList(app, Harness.login(app)).get();
		assertTrue(activity.nomore.isShown());
		assertEquals(0, MainActivity.alertListView.getFooterViewsCount());
	}

	@Test
	public void serverDownShowsNointernet() throws Exception {
		Intent intent = Harness.login(app);
		Harness.serverDown();
		MainActivity activity = Harness.startList(app, intent).get();
		assertTrue(activity.nointernet.isShown());
	}

	@Test
	public void levelChoiceReloadsAndSurvivesRecreation() throws Exception {
		Harness.addAlerts(2, 1, 0);
		Harness.addAlerts(3, 2, 0);
		ActivityController<MainActivity> list = Harness.startList(app, Harness.login(app));
		assertEquals(3, MainActivity.adapter.getCount());
		list.get().getActionBar().setSelectedNavigationItem(1);
		Harness.waitFor(() -> MainActivity.adapter.getCount() == 5);
		list.recreate();
		Harness.waitFor(() -> MainActivity.adapter.getCount() == 5);
		assertEquals(1, list.get().getActionBar().getSelectedNavigationIndex());
		list.get().getActionBar().setSelectedNavigationItem(0);
		Harness.waitFor(() -> MainActivity.adapter.getCount() == 3);
	}

	@Test
	public void refreshLoadsFirstPageAgain() throws Exception {
		Harness.addAlerts(3, 2, 0);
		MainActivity activity = Harness.startList(app, Harness.login(app)).get();
		Harness.addAlerts(1, 2, 0);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		Harness.waitFor(() -> MainActivity.adapter.getCount() == 4);
		assertEquals(4, MainActivity.adapter.getItem(0).Position);
	}

	@Test
	public void backSendsListToBackground() throws Exception {
		MainActivity activity = Harness.startList(app, Harness.login(app)).get();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
	}
}
