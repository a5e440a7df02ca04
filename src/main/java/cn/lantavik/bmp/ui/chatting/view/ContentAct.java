package cn.lantavik.bmp.ui.chatting.view;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.ui.BaseActivity;
import cn.lantavik.bmp.ui.NavigationConfig;

/**
 * 图文消息的文章页
 */
@NavigationConfig(isShow = true)
public class ContentAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info);
		getTopNavigation().setTitle(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
