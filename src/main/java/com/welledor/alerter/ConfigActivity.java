package com.welledor.alerter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The settings screen: logging out forgets the saved login and opens the login screen anew.
 */
public class ConfigActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);
		Button logout_btn = (Button) findViewById(R.id.logout_btn);
		logout_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
				editor.remove("uid");
				editor.remove("token");
				editor.commit();
				Intent intent = new Intent(ConfigActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}
}
