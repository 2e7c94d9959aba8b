package com.welledor.alerter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;

import com.welledor.alerter.object.Count;
import com.google.gson.Gson;

import java.net.URLEncoder;

/**
 * Asks the server once a minute how many alerts came since the list was last fetched, and tells
 * of a new count with a notification and the broadcast "android.intent.action.test".
 */
public class MyService extends Service {
	static final int NOTIFICATION_ID = 1;
	static final long PERIOD = 60 * 1000;
	private final MyBinder myBinder = new MyBinder();
	int count = 0;

	public class MyBinder extends Binder {
		public void clearCount() {
			count = 0;
		}

		public void clearNotification() {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler.sendEmptyMessageDelayed(0, PERIOD);
	}

	@Override
	public void onDestroy() {
		handler.removeMessages(0);
		super.onDestroy();
	}

	// 0: ask the server now and again in a minute, 1: the unread count in arg1
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				new Thread(pullNotification).start();
				sendEmptyMessageDelayed(0, PERIOD);
			} else if (msg.what == 1) {
				tell(msg.arg1);
			}
		}
	};

	// Runs on a background thread, so the count is handed back through handler.
	Runnable pullNotification = new Runnable() {
		@Override
		public void run() {
			SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
			String uid = preferences.getString("uid", null);
			String dt = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			if (uid == null) {
				return;
			}
			try {
				String answer = Server.post("https://app.service.example/ent/appapi/pullnotification",
						"devicetoken=" + URLEncoder.encode(dt, "UTF-8") + "&uid=" + URLEncoder.encode(uid, "UTF-8"));
				Count c = new Gson().fromJson(answer, Count.class);
				handler.obtainMessage(1, c.getUnreadAlertCount(), 0).sendToTarget();
			} catch (Exception e) {
			}
		}
	};

	void tell(int unread) {
		if (unread <= 0 || unread == count) {
			return;
		}
		count = unread;
		Intent launch = new Intent(this, LoginActivity.class);
		launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_notify_more)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("您有" + unread + "条新警报")
				.setContentIntent(PendingIntent.getActivity(this, 0, launch, 0))
				.setAutoCancel(true)
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
		Intent intent = new Intent("android.intent.action.test");
		intent.putExtra("i", unread);
		sendBroadcast(intent);
	}
}
