package cn.lantavik.bmp.ui.dynamic.view;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.ui.BaseActivity;
import cn.lantavik.bmp.ui.NavigationConfig;

/**
 * 产品详情：显示动态里的产品网页
 */
@NavigationConfig(isShow = true, titleValue = "产品详情")
public class ProductInfoAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info);
		WebView webView = (WebView) findViewById(R.id.webView1);
		// 页面内的链接仍在本界面打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
