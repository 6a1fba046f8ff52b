/*
 * Hosts a WebView that loads a page and makes request/response calls into its JavaScript.
 * executeJsFunction stores a callback under a random id and runs androidBridge.nativeToJs with
 * that id, the function name and a quoted argument. The page answers through
 * androidInterface.callback with the same id, which takes the callback out of activeCalls and runs
 * it on the UI thread. The wallet methods hand this bridge to GemsJsApiManager, which drives those
 * calls.
 */
package org.mimerel.entities.jsBridge;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;

import org.mimerel.api.GemsJsApiManager;
import org.mimerel.api.IGemsApiResponse;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.util.LoggerImpl;
import org.json.JSONObject;
import org.telegram.android.AndroidUtilities;
import org.telegram.messenger.Utilities;

public class JsBridge {

    private final String name;
    private WebView webView;

    /**
     * Maps pending call ids to their callbacks. It is locked on the map itself because replies
     * arrive on the WebView's JavaScript thread, not on the thread that started the call.
     */
    private HashMap<String, JsCallback> activeCalls;

    public interface JsCallback {
        void onResult(String result);
    }

    // Bind from js context to native context
    private class AndroidJavascriptInterface {
        /**
         * Called from page JavaScript; from API 17 on, only methods with this annotation can be
         * reached from JavaScript.
         */
        @JavascriptInterface
        public void callback(String callId, String res) {
            jsFunctionReturned(callId, res);
        }
    }

    private class JsChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(@NonNull ConsoleMessage cm) {
            LoggerImpl.info(getTag(), String.format("%s @ %d: %s", cm.message(), cm.lineNumber(), cm.sourceId()));
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LoggerImpl.info(getTag(), "Url '%s' Progress %s", view.getUrl(), newProgress);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void addApi16WebViewSettings() {
        // Lets scripts in pages loaded from file URLs reach content from any origin; the setter
        // exists only from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private  void addApi19WebViewSettings() {

    }

    public JsBridge(Context context, String name, String url) {
        this.name = name;
        activeCalls = new HashMap<>();
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        // Needed both for the page itself and for the javascript: URLs that executeJsFunction
        // loads.
        settings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new JsChromeClient());
        addApi16WebViewSettings();
        addApi19WebViewSettings();

        // Export androidInterface in js context
        webView.addJavascriptInterface(new AndroidJavascriptInterface(), "androidInterface");

        LoggerImpl.info(getTag(), "Loading '%s'", url);
        // Loading is asynchronous, so calls must wait until the page has defined androidBridge;
        // otherwise no reply comes and the callback stays in activeCalls.
        webView.loadUrl(url);
    }

    public void executeJsFunction(String funcName, String arg, JsCallback callback) {
        // A random 64-bit id; if an id repeats, the newer callback replaces the older pending one
        // in the map.
        String id = String.valueOf(Utilities.random.nextLong());
        synchronized (activeCalls) {
            activeCalls.put(id, callback);
        }
        // For example, funcName sign with arg abc produces
        // javascript:androidBridge.nativeToJs('<id>','sign',"abc"); the id and funcName sit inside
        // single quotes without escaping.
        String url = "javascript:androidBridge.nativeToJs('" + id + "','" + funcName + "'," + quoteJsArg(arg) + ")";
        LoggerImpl.debug(getTag() + "." + funcName, name + " " + id);
        webView.loadUrl(url);
    }

    // Turns the argument into an escaped js string literal
    private static String quoteJsArg(String arg) {
        // JSONObject.quote adds double quotes and escapes quotes, backslashes and control
        // characters, so a value such as a"b cannot end the literal early; null becomes the text
        // 'null'.
        return arg == null ? "'null'" : JSONObject.quote(arg);
    }

    private void jsFunctionReturned(String callId, final String res) {
        final JsCallback callback;
        synchronized (activeCalls) {
            // Removing the entry means each callback runs at most once; an unknown or repeated id
            // finds nothing and is dropped.
            callback = activeCalls.remove(callId);
        }
        if (callback != null) {
            // Moves the result to the UI thread, since this method runs on the JavaScript
            // interface thread.
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(res);
                }
            });
        }
    }

    public void getPassphrase(IGemsApiResponse.Success successBlock, IGemsApiResponse.Failure failBlock) {
        log("getPassphrase");
        // Each wallet method passes this bridge so that GemsJsApiManager runs its calls on this
        // page.
        GemsJsApiManager.getInstance().getPassphrase(JsBridge.this, successBlock, failBlock);
    }

    public void openWallet(String senderPassphrase, IGemsApiResponse.Success successBlock, IGemsApiResponse.Failure failBlock) {
        log("openWallet");
        GemsJsApiManager.getInstance().openWallet(JsBridge.this, senderPassphrase, successBlock, failBlock);
    }

    public void getBalance(String address, IGemsApiResponse.Success successBlock, IGemsApiResponse.Failure failBlock) {
        log("getBalance");
        GemsJsApiManager.getInstance().getWalletBalances(JsBridge.this, address, successBlock, failBlock);
    }

    public void sendAssetToWalletAddress(String senderPassphrase, String recipientAddress, Currency currency, String amount, IGemsApiResponse.Success successBlock, IGemsApiResponse.Failure failBlock) {
        log("sendToWalletAddress");
        GemsJsApiManager.getInstance().sendAssetToWalletAddress(JsBridge.this, senderPassphrase, recipientAddress, currency,  amount, successBlock, failBlock);
    }

    public String getTag() {
        return "JsBridge." + name;
    }

    private void log(String message) {
        LoggerImpl.debug(getTag(), name + " - " + message);
    }
}
