/*
 * Signs a user in against a remote login endpoint, then opens MainActivity with the returned uid
 * and token. When the "user" preferences already hold both values, the form is skipped. Otherwise
 * the login button disables the inputs, copies their text into u and p, and runs LoginCheck on a
 * new thread. That thread posts the form and parses the JSON reply. It then either saves the
 * credentials and moves on, or sends code 0 or 1 to handler, which re-enables the form on the UI
 * thread.
 */
package com.welledor.alerter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welledor.alerter.object.User;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class LoginActivity extends Activity {
	EditText user;
	EditText pwd;
	Button login_btn;
	/**
	 * The click handler writes these on the UI thread before starting the worker, and LoginCheck
	 * reads them; they start as a single space rather than null.
	 */
	String u=" ";
	String p=" ";
	
	
	/**
	 * Code 0 means the server answered with a non-zero status, and code 1 means a non-200 response
	 * or any exception; both undo the disabling done by the click handler, and other codes get
	 * default handling.
	 */
	Handler handler = new Handler() {
		 
		   @Override
		   public void handleMessage(Message msg) {
			   if(msg.what==0){
				   user.setEnabled(true);
				   pwd.setEnabled(true);
				   login_btn.setText("登陆");
				   login_btn.setEnabled(true);
				   Toast.makeText(LoginActivity.this, "用户名或密码错误!",Toast.LENGTH_LONG).show();
			   }else if(msg.what==1){
				   user.setEnabled(true);
				   pwd.setEnabled(true);
				   login_btn.setText("登陆");
				   login_btn.setEnabled(true);
				   Toast.makeText(LoginActivity.this, "连接失败,请查看您的网络设置!",Toast.LENGTH_LONG).show();
			   }else{
				   super.handleMessage(msg);
			   }
		   }
		  };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//判断用户是否已登录 - 若已登录则跳过登陆界面
		IfAutoLogin(); 
		
		// After an automatic login IfAutoLogin has already finished this activity; the layout is
		// still built, but never shown.
		setContentView(R.layout.activity_login);
		TextView tv = (TextView)findViewById(R.id.try_text);
		tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,TryForFreeActivity.class);
				startActivity(intent);
			}
		});
		
		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// user and pwd are only assigned here, so handler depends on a click having
				// happened before it touches them.
				user = (EditText)findViewById(R.id.u);
				pwd = (EditText)findViewById(R.id.p);
				user.setEnabled(false);
				pwd.setEnabled(false);
				login_btn.setText("确认中...");
				login_btn.setEnabled(false);
				u = user.getText().toString();
				p = pwd.getText().toString();
				// The network call runs off the UI thread, and its outcome returns to the UI only
				// through handler or the move to MainActivity.
				new Thread(LoginCheck).start();
			}
		});
	}

	/**
	 * uid and token are fields of this single runnable instance and are overwritten on each
	 * successful run.
	 */
	Runnable LoginCheck = new Runnable(){
		private String token;
		private String uid;
		@Override
		public void run(){
			try {
				String url=Server.address("https://app.example/ent/appapi/login");
			    HttpClient client = new DefaultHttpClient();
			    HttpPost post = new HttpPost(url);
			    if(u != null && p != null){
				    client.getParams().setParameter(u, p);
			    }
			    StringEntity entity = new StringEntity(SetHttpData());//设置httpData
			    entity.setContentType("application/x-www-form-urlencoded");
			    post.setEntity(entity);
			    HttpResponse response = client.execute(post);
			    //判断状态码
			    if(response.getStatusLine().getStatusCode()==200){
			    	HttpEntity entityresponse = response.getEntity();
			    	String result = EntityUtils.toString(entityresponse);
			    	Gson gson = new Gson();
	            	User rst = gson.fromJson(result, User.class);
	            	// Only a status of 0 counts as success; any other value is reported as wrong
	            	// credentials.
	            	if(rst.getStatus()!=0) {
	            		handler.sendEmptyMessage(0);
	            	} else {
	            		uid = rst.getUid();
	            		token = rst.getToken();
	            		// Passing true makes GotoMainActivity store uid and token, so the next
	            		// launch goes straight through IfAutoLogin.
	            		GotoMainActivity(uid, token, true);
	            		finish();
	            	}
			    }else{
			    	handler.sendEmptyMessage(1);
			    }
			    // Reached only when the request and the parsing did not throw.
			    client.getConnectionManager().shutdown();
		    } catch (Exception e) {
		    	 // Any exception, including a JSON parse failure or a null result, is reported to
		    	 // the user as a connection failure.
		    	 handler.sendEmptyMessage(1);
		    }
		}

		// Builds the form body; for example, u "a@b" and p "x y" give
		// "u=a%40b&p=x+y&devicetoken=...&devicetype=2". If the encoding fails, content stays null
		// and null is returned.
		private String SetHttpData() {
			String content = null;
			String deviceToken = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
			
			try {
				 String U = URLEncoder.encode(u, "UTF-8");
				 String P = URLEncoder.encode(p,"UTF-8");
				 String deviceId = URLEncoder.encode(deviceToken,"UTF-8"); 
			     content = "u="+U+"&p="+P+"&devicetoken="+deviceId+"&devicetype=2";
			} catch (UnsupportedEncodingException e) {
			         e.printStackTrace();
			}
			return content;	
		}
	};
	
	private void IfAutoLogin(){
		SharedPreferences sp = getSharedPreferences("user",MODE_PRIVATE);
		String uid = sp.getString("uid", null);
		String token = sp.getString("token", null);
		// Both values must be present; if either is missing, the login form is shown.
		if(uid != null && token != null){
			GotoMainActivity(uid, token, false);
			finish();
		}
		
	}
	
	private void SaveUserInfo(String u,String t){
		SharedPreferences sp = getSharedPreferences("user",MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("uid", u);
		editor.putString("token", t);
		// commit writes synchronously; after a fresh login this runs on the worker thread.
		editor.commit();
	}
	
	protected void GotoMainActivity(String u,String t,boolean flag){
		//flag-true 第一次登陆
		if(flag)
		    SaveUserInfo(u,t);
		Intent intent = new Intent(LoginActivity.this,MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("uid",u);
		bundle.putString("token",t);
		intent.putExtras(bundle);
		// If MainActivity is already in the task, the activities above it are cleared instead of a
		// second copy being stacked.
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override 
	    public boolean onKeyDown(int keyCode, KeyEvent event) { 
	        boolean ret = false;
	        // Back sends the whole task to the background and consumes the key, so this activity
	        // is not finished.
	        if (keyCode == KeyEvent.KEYCODE_BACK) { 
	        	this.moveTaskToBack(false);
	        	ret = true;
	        } 
	        else {
	            ret = super.onKeyDown(keyCode, event); 
	        } 
	       return ret; 
	 }
}
