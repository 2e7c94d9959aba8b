/*
 * Shows a web page in a WebView, taking its address and title from the launching Intent's extras.
 * The single url field feeds the initial load, the copy-to-clipboard action and the
 * open-externally action. onCreate reads the extras before loading, and requests the progress
 * feature before setContentView. The back key and the action bar home button both finish with the
 * same slide-out animation.
 */
package com.welledor.alerter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * @Class Name: WebBrowserActivity.java
 * @Function: webbrowser page
 */
public class WebBrowserActivity extends Activity {

	/**
	 * Set once in onCreate from the extras; titleName gets three leading spaces before it is shown
	 * as the title.
	 */
	String url, titleName;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		url = bundle.getString("url");
		titleName = "   " + bundle.getString("title");
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_web);

		WebView webview = (WebView) super.findViewById(R.id.web);

		WebSettings webSettings = webview.getSettings();// 获得
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setJavaScriptEnabled(true);

		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Window progress runs from 0 to 10000, so page progress 0–100 is scaled by 100;
				// for example, 45 becomes 4500.
				setProgress(newProgress * 100);
				if (newProgress >= 100) {
					Toast.makeText(WebBrowserActivity.this, "加载完成", Toast.LENGTH_SHORT).show();
				}
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				Toast.makeText(WebBrowserActivity.this, "加载完成", Toast.LENGTH_SHORT).show();
			}
		});

		webview.loadUrl(url);
		Toast.makeText(this, "源地址加载中...", Toast.LENGTH_LONG).show();

		ActionBar actionBar = getActionBar();
		// The built-in title is hidden, and home is enabled so it can act as a back button,
		// handled in onOptionsItemSelected.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		setTitle(titleName);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.web, menu);
		// Looks up the action bar's home icon through the platform id and replaces its image with
		// the back drawable.
		ImageView back = (ImageView) findViewById(android.R.id.home);
		back.setImageDrawable(getResources().getDrawable(R.drawable.btn_back));
		// 设置ActionBar上的图片
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下的如果是BACK,同时没有重复
		boolean handled = false;
		// Only the first BACK press is consumed; auto-repeats of a held key go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			handled = true;
		} else
			handled = super.onKeyDown(keyCode, event);

		return handled;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_copy:
			ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// Copies the address from the extras, not the page the WebView may have navigated to
			// since.
			cbm.setPrimaryClip(ClipData.newPlainText("URL", url));
			Toast.makeText(this, "已复制到剪贴板！", Toast.LENGTH_LONG).show();
			break;
		case R.id.action_open:
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
			break;
		case android.R.id.home:

			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);

			// Only home returns true; copy and open break out of the switch and reach return
			// false.
			return true;
		default:
			break;
		}

		return false;
	}

}
