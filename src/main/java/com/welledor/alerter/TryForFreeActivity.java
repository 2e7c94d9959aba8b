package com.welledor.alerter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URLEncoder;

/**
 * The trial application form: contact name, company and phone number go to the server.
 */
public class TryForFreeActivity extends Activity {
	Button submit_btn;
	String name, company, phone;

	// 0: accepted, 1: refused, 2: no answer; each enables the form again
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			submit_btn.setEnabled(true);
			if (msg.what == 0) {
				Toast.makeText(TryForFreeActivity.this, "提交成功", Toast.LENGTH_LONG).show();
				finish();
			} else if (msg.what == 1) {
				Toast.makeText(TryForFreeActivity.this, "提交失败,请填写完整信息", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(TryForFreeActivity.this, "连接失败,请查看您的网络设置!", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_try);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				name = ((EditText) findViewById(R.id.contact)).getText().toString();
				company = ((EditText) findViewById(R.id.company)).getText().toString();
				phone = ((EditText) findViewById(R.id.phone)).getText().toString();
				submit_btn.setEnabled(false);
				new Thread(submit).start();
			}
		});
	}

	// Runs on a background thread, so the UI is only touched through handler.
	Runnable submit = new Runnable() {
		@Override
		public void run() {
			try {
				String dt = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				String answer = Server.post("https://app.example/ent/appapi/tryforfree",
						"name=" + URLEncoder.encode(name, "UTF-8")
						+ "&company=" + URLEncoder.encode(company, "UTF-8")
						+ "&phone=" + URLEncoder.encode(phone, "UTF-8")
						+ "&devicetoken=" + URLEncoder.encode(dt, "UTF-8"));
				JsonObject rst = new Gson().fromJson(answer, JsonObject.class);
				handler.sendEmptyMessage(rst.get("status").getAsInt() == 0 ? 0 : 1);
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
			}
		}
	};
}
