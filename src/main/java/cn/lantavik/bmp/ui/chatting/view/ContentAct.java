package cn.lantavik.bmp.ui.chatting.view;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.ui.BaseActivity;
import cn.lantavik.bmp.ui.NavigationConfig;

/**
 * 图文详情：标题为图文标题，网页显示原文地址
 */
@NavigationConfig(isShow = true, showLeft = true)
public class ContentAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info);
		getTopNavigation().setTitle(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
