package com.welledor.alerter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts stubs/AlertServer once, points the app at it, and does the phone's part. */
class Harness {
	private static String server;
	private static File alerts;

	static Application setUp() throws Exception {
		if (server == null) {
			File dir = Files.createTempDirectory("alerter").toFile();
			File users = new File(dir, "users.txt");
			Files.write(users.toPath(), "alice\tsecret\t42\n".getBytes(StandardCharsets.UTF_8));
			alerts = new File(dir, "alerts.txt");
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			Class.forName("AlertServer").getMethod("main", String[].class).invoke(null,
					(Object) new String[] {"" + port, users.getPath(), alerts.getPath()});
			server = "http://127.0.0.1:" + port;
		}
		System.setProperty("alerter.server", server);
		Files.write(alerts.toPath(), new byte[0]);
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		return app;
	}

	static void serverDown() {
		System.setProperty("alerter.server", "http://127.0.0.1:1");
	}

	/** Adds alerts of the given level, a minute apart from noon `daysAgo` days ago on. */
	static void addAlerts(int count, int level, int daysAgo) throws Exception {
		StringBuilder lines = new StringBuilder();
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.add(Calendar.DATE, -daysAgo);
		for (int i = 0; i < count; i++) {
			String id = "a" + System.nanoTime();
			lines.append(id).append('\t').append(level).append("\t1\t")
					.append(noon.getTimeInMillis() + i * 60000L).append("\tauthor ").append(id)
					.append("\thttp://127.0.0.1/").append(id).append("\ttext ").append(id).append('\n');
		}
		Files.write(alerts.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	/** Logs alice in at the server and keeps her login, as LoginActivity does. */
	static Intent login(Application app) throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity activity = login.get();
		((android.widget.EditText) activity.findViewById(R.id.u)).setText("alice");
		((android.widget.EditText) activity.findViewById(R.id.p)).setText("secret");
		activity.findViewById(R.id.login_btn).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/** Builds the list as LoginActivity's intent starts it, with MyService bound. */
	static ActivityController<MainActivity> startList(Application app, Intent intent) throws Exception {
		MyService service = Robolectric.buildService(MyService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
				service.onBind(null));
		ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class, intent).setup();
		waitFor(() -> MainActivity.adapter.getCount() > 0 || list.get().nomore.isShown()
				|| list.get().nointernet.isShown());
		return list;
	}

	/** The list's row at a position, as the list's adapter builds it. */
	static View row(int position) {
		return MainActivity.adapter.getView(position, null, MainActivity.alertListView);
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
