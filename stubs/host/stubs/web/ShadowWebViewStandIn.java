// Stand-in for the WebView's browser engine under Robolectric, whose WebView loads nothing: it
// loads the page from the same place, calls the WebViewClient's onPageStarted and onPageFinished,
// and answers the one script that the app injects by handing the page's HTML to the object added
// as JSBridge. Registered for every run in robolectric.properties.
package stubs.web;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.jsoup.Jsoup;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.lang.reflect.Method;

@Implements(WebView.class)
public class ShadowWebViewStandIn extends ShadowWebView {
    @RealObject
    private WebView webView;
    private String html = "<html></html>";

    @Implementation
    @Override
    protected void loadUrl(final String url) {
        super.loadUrl(url);
        if (url.startsWith("javascript:")) {
            if (url.contains("window.JSBridge.showHTML(")) {
                showHTML(getJavascriptInterface("JSBridge"));
            }
            return;
        }
        try {
            html = Jsoup.connect(url).get().outerHtml();
        } catch (IOException e) {
            html = "<html></html>";
        }
        final WebViewClient client = getWebViewClient();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                client.onPageStarted(webView, url, null);
                client.onPageFinished(webView, url);
            }
        });
    }

    private void showHTML(Object bridge) {
        try {
            Method method = bridge.getClass().getMethod("showHTML", String.class);
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                method.invoke(bridge, html);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
