package com.galnotra.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.util.Pair;

import com.galnotra.sdk.base.js.JSCall;
import com.galnotra.sdk.base.js.JSInterfaceObj;
import com.galnotra.sdk.base.js.LilithSDKJSInterface;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.common.util.LLog;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于js和app交互的webview对象包装器
 */
public class LilithSDKWebApi {

    /**
     * The scheme and host together mark a bridge URL; both are compared with String.equals, so
     * they must match exactly, case included.
     */
    private final static String BRIDGE_SCHEME = "jsbridge";
    private final static String BRIDGE_HOST = "com.galnotra.sdk";
    private final static String TAG = "LilithSDKWebApi";

    /**
     * volatile makes the double-checked lock in getInstance safe: a thread that sees a non-null
     * value also sees a fully constructed object.
     */
    private static volatile LilithSDKWebApi sInstance = null;

    /**
     * Lazily creates one shared instance; the second null check inside the lock stops two racing
     * threads from each creating one.
     */
    public static LilithSDKWebApi getInstance() {
        if( sInstance == null ) {
            synchronized (LilithSDKWebApi.class) {
                if( sInstance == null ) {
                    sInstance = new LilithSDKWebApi();
                }
            }
        }
        return sInstance;
    }

    /**
     * Protected so a subclass can override getInterfaces; getInstance itself always creates this
     * base class.
     */
    protected LilithSDKWebApi() {
    }

    /**
     * Registers the interface pairs in list order. Pairs that share a nickname merge into one
     * group, and a later method with the same JSCall name replaces the earlier entry.
     */
    public LilithSDKWebHandler createHandler(Activity activity, ILilithWebView webview){
        LilithSDKWebHandler handler = new LilithSDKWebHandler(webview);
        List<Pair<JSInterfaceObj, String>> jsbInterfaces = getInterfaces(activity, webview);
        for(Pair<JSInterfaceObj, String> jsbInterface: jsbInterfaces){
            handler.apply(jsbInterface.first, jsbInterface.second);
        }
        return handler;
    }

    /**
     * With no client given, every callback other than a bridge navigation falls to the plain
     * WebViewClient default.
     */
    public void start(Activity activity, WebView webview){
        start(activity, webview, null);
    }

    /**
     * A null view does nothing. setWebViewClient replaces any client already on the view, so a
     * caller who wants to keep theirs must pass it here as webViewClient.
     */
    public void start(Activity activity, WebView webview, WebViewClient webViewClient){
        if( webview != null ) {
            LilithSDKWebHandler handler = createHandler(activity, new LilithWebViewImpl(webview));
            webview.setWebViewClient(new LilithSDKWebViewClient(webViewClient, handler));
        }
    }

    /**
     * By default only one LilithSDKJSInterface is exposed, under the namespace "lilith", which is
     * the first path segment a bridge URL must carry to reach it. Subclasses can return more
     * pairs.
     */
    protected List<Pair<JSInterfaceObj, String> > getInterfaces(Activity activity, ILilithWebView webview){
        List<Pair<JSInterfaceObj, String>> interfaces = new ArrayList<>();
        LilithSDKJSInterface lilithSDKJSInterface = new LilithSDKJSInterface(activity, webview);
        interfaces.add(new Pair<JSInterfaceObj, String>(lilithSDKJSInterface, "lilith"));
        return interfaces;
    }


    /**
     * Pairs a reflected method with the receiver it is invoked on.
     */
    private static class FunctionItem{
        Method method;
        JSInterfaceObj obj;
    }



    /**
     * Delegating client: both shouldOverrideUrlLoading overloads ask the handler first, and every
     * other callback goes straight to clientProxy or, when that is null, to the WebViewClient
     * default.
     */
    private final class LilithSDKWebViewClient extends WebViewClient{
        private WebViewClient clientProxy;
        private LilithSDKWebHandler handler;

        private LilithSDKWebViewClient(WebViewClient clientProxy, LilithSDKWebHandler handler) {
            this.clientProxy = clientProxy;
            this.handler = handler;
        }

        /**
         * Returning true consumes the navigation, so the WebView never tries to load a jsbridge
         * URL and the proxy never sees it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // 过滤jsbridge
            if( handler != null && handler.shouldHandleJsBridgeUrl(url) ){
                return true;
            }
            if( clientProxy == null ){
                return super.shouldOverrideUrlLoading(webView, url);
            }else{
                return clientProxy.shouldOverrideUrlLoading(webView, url);
            }
        }

        /**
         * Request-based overload; it reduces to the same URL check through
         * shouldHandleJsBridgeRequest.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // 过滤jsbridge
            if( handler != null && handler.shouldHandleJsBridgeRequest(request) ){
                return true;
            }
            if( clientProxy == null ){
                return super.shouldOverrideUrlLoading(view, request);
            }else{
                return clientProxy.shouldOverrideUrlLoading(view, request);
            }
        }

        /**
         * This and the following overrides add no logic of their own; whatever the proxy or the
         * default returns is passed back unchanged.
         */
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            if( clientProxy == null ){
                super.onPageStarted(webView, url, bitmap);
            }else{
                clientProxy.onPageStarted(webView, url, bitmap);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            if( clientProxy == null ){
                super.onPageFinished(webView, url);
            }else{
                clientProxy.onPageFinished(webView, url);
            }
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
            if( clientProxy == null ){
                super.onLoadResource(webView, url);
            }else{
                clientProxy.onLoadResource(webView, url);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            if( clientProxy == null ){
                super.onPageCommitVisible(view, url);
            }else{
                clientProxy.onPageCommitVisible(view, url);
            }
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            if( clientProxy == null ){
                return super.shouldInterceptRequest(webView, url);
            }else{
                return clientProxy.shouldInterceptRequest(webView, url);
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if( clientProxy == null ){
                return super.shouldInterceptRequest(view, request);
            }else{
                return clientProxy.shouldInterceptRequest(view, request);
            }
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            if( clientProxy == null ){
                super.onTooManyRedirects(view, cancelMsg, continueMsg);
            }else{
                clientProxy.onTooManyRedirects(view, cancelMsg, continueMsg);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if( clientProxy == null ){
                super.onReceivedError(view, errorCode, description, failingUrl);
            }else{
                clientProxy.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if( clientProxy == null ){
                super.onReceivedError(view, request, error);
            }else{
                clientProxy.onReceivedError(view, request, error);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if( clientProxy == null ){
                super.onReceivedHttpError(view, request, errorResponse);
            }else{
                clientProxy.onReceivedHttpError(view, request, errorResponse);
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            if( clientProxy == null ){
                super.onFormResubmission(view, dontResend, resend);
            }else{
                clientProxy.onFormResubmission(view, dontResend, resend);
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if( clientProxy == null ){
                super.doUpdateVisitedHistory(view, url, isReload);
            }else{
                clientProxy.doUpdateVisitedHistory(view, url, isReload);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if( clientProxy == null ){
                super.onReceivedSslError(view, handler, error);
            }else{
                clientProxy.onReceivedSslError(view, handler, error);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            if( clientProxy == null ){
                super.onReceivedClientCertRequest(view, request);
            }else{
                clientProxy.onReceivedClientCertRequest(view, request);
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            if( clientProxy == null ){
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }else{
                clientProxy.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            if( clientProxy == null ){
                return super.shouldOverrideKeyEvent(view, event);
            }else{
                return clientProxy.shouldOverrideKeyEvent(view, event);
            }
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            if( clientProxy == null ){
                super.onUnhandledKeyEvent(view, event);
            }else{
                clientProxy.onUnhandledKeyEvent(view, event);
            }
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if( clientProxy == null ){
                super.onScaleChanged(view, oldScale, newScale);
            }else{
                clientProxy.onScaleChanged(view, oldScale, newScale);
            }
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            if( clientProxy == null ){
                super.onReceivedLoginRequest(view, realm, account, args);
            }else{
                clientProxy.onReceivedLoginRequest(view, realm, account, args);
            }
        }

        /**
         * The boolean from the proxy or the default decides what the system does after the
         * renderer dies; this class adds no handling of its own.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if( clientProxy == null ){
                return super.onRenderProcessGone(view, detail);
            }else{
                return clientProxy.onRenderProcessGone(view, detail);
            }
        }
    }


    /**
     * Holds the per-view registry of callable methods and turns a bridge URL into one reflective
     * call plus the JavaScript notifications sent back.
     */
    public static class LilithSDKWebHandler{
        /**
         * Namespace -> (JS function name -> FunctionItem). It is a plain HashMap written by apply
         * and read by shouldHandleJsBridgeUrl, with no locking.
         */
        public final Map<String, Map<String, FunctionItem> > methodMap = new HashMap<>();
        /**
         * Stays null when the handler was built with a null view; isSdkPage then returns false, so
         * every bridge URL is consumed without dispatch.
         */
        private SoftReference<ILilithWebView> mIWebView;

        public LilithSDKWebHandler(ILilithWebView webview){
            if( webview != null ) {
                this.mIWebView = new SoftReference<>(webview);
            }
        }

        /**
         * A null object or nickname is ignored. Otherwise the methods are added to the existing
         * group for that nickname, or to a new one.
         */
        public void apply(JSInterfaceObj obj, String nickname) {
            if( obj == null || nickname == null ){
                return;
            }

            Map<String, FunctionItem> methodGrp;
            if( methodMap.containsKey(nickname) ){
                methodGrp = methodMap.get(nickname);
            }else{
                methodGrp = new HashMap<>();
                methodMap.put(nickname, methodGrp);
            }

            // getDeclaredMethods returns only methods declared on the object's own class,
            // including private ones, so annotated methods inherited from a superclass are never
            // registered.
            Method[] methods = obj.getClass().getDeclaredMethods();
            if( methods != null && methods.length > 0 ) {
                for (Method method : methods) {
                    // JSCall注解
                    String methodWithAnnotate = getMethodAnnotatedName(method);
                    if( methodWithAnnotate != null ){
                        FunctionItem item = new FunctionItem();
                        item.obj = obj;
                        item.method = method;
                        // Needed so that private or package-private annotated methods can be
                        // invoked later.
                        method.setAccessible(true);
                        // A second method mapping to the same name overwrites the first; the order
                        // of getDeclaredMethods is not defined, so which one wins is not defined
                        // either.
                        methodGrp.put(methodWithAnnotate, item);
                    }
                }
            }
        }

        /**
         * 获取method上注解的方法名
         * <p>仅解析满足条件的method，条件如下：
         * <li>返回值为void</li>
         * <li>不能是静态方法</li>
         * <li>参数列表依次为{@link JSONObject}, {@link JSInterfaceObj.Callback}</li>
         */
        @Nullable
        private String getMethodAnnotatedName(Method method){
            // Any failed check returns null, and apply skips that method.
            if( method == null ){
                return null;
            }

            // 返回值
            if( !void.class.equals(method.getReturnType()) ){
                return null;
            }
            // 静态方法
            if( (method.getModifiers() & Modifier.STATIC) == Modifier.STATIC ){
                return null;
            }
            // 参数列表
            Class<?>[] parameterTypes = method.getParameterTypes();
            // Exactly two parameters are required; anything else is rejected before the types are
            // checked.
            if( parameterTypes == null || parameterTypes.length != 2 ) {
                return null;
            }
            // Accepts a first parameter declared as JSONObject or as a subclass of it.
            if( !JSONObject.class.isAssignableFrom(parameterTypes[0]) ){
                return null;
            }
            // Accepts a second parameter declared as JSInterfaceObj.Callback or as a subtype of
            // it.
            if( !JSInterfaceObj.Callback.class.isAssignableFrom(parameterTypes[1]) ){
                return null;
            }

            // JSCall注解
            JSCall jsCall = method.getAnnotation(JSCall.class);
            if( jsCall == null ){
                return null;
            }else {
                // The annotation's name value becomes the key that the JS side uses as the second
                // path segment.
                String name = jsCall.name();
                if( name == null ){
                    name = method.getName();
                }
                return name;
            }
        }

        /**
         * A null param or callback is passed through as is. Exceptions thrown by the target arrive
         * wrapped in InvocationTargetException and are only printed. Exceptions not caught here
         * propagate to the caller, whose finally block still runs.
         */
        private void handleFunctionCall(FunctionItem item, JSONObject param, JSInterfaceObj.Callback callback){
            if( item == null || item.method == null || item.obj == null ){
                return;
            }

            try {
                item.method.invoke(item.obj, param, callback);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        public boolean shouldHandleJsBridgeUrl(String url){
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                // 协议头
                if (BRIDGE_SCHEME.equals(uri.getScheme())) {
                    String host = uri.getHost();
                    // 协议名
                    if (BRIDGE_HOST.equals(host)) {
                        // 只接受SDK自己页面的调用
                        if (!isSdkPage()) {
                            // This return comes before the try, so a call from another page is
                            // swallowed without logging and without the onBridgeRequested notice.
                            return true;
                        }
                        LLog.d(TAG, String.format(Locale.US, "handling url %s", url));
                        // jsbridge://com.galnotra.sdk/{type}/{command}?params={}&callback_id={}
                        try {
                            List<String> pathSegments = uri.getPathSegments();
                            // 主协议
                            if ( pathSegments != null && pathSegments.size() > 1 ) {
                                String nickname = pathSegments.get(0);// jsbridge的命名空间名称
                                if( methodMap.containsKey(nickname) ) {
                                    Map<String, FunctionItem> methodGrp = methodMap.get(nickname);
                                    String funcName = pathSegments.get(1);
                                    if( methodGrp.containsKey(funcName) ){
                                        // 参数
                                        JSONObject param = null;
                                        String paramStr = uri.getQueryParameter("params");
                                        if ( paramStr != null ) {
                                            try {
                                                param = new JSONObject(paramStr);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // 回调
                                        final String callbackId = uri.getQueryParameter("callback_id");
                                        JSInterfaceObj.Callback callback;
                                        if( callbackId != null ) {
                                            // The callback writes to the view it is given, not to
                                            // mIWebView. Each argument is quoted by toJsString, so
                                            // a null params becomes the JS string "null", not a JS
                                            // null.
                                            callback = new JSInterfaceObj.Callback() {
                                                @Override
                                                public void onCallback(String pluginName, ILilithWebView webView, @Nullable JSONObject params) {
                                                    // js接口标识
                                                    if( webView == null ){
                                                        return;
                                                    }

                                                    // 参数列表
                                                    String paramStr = null;
                                                    if( params != null ){
                                                        paramStr = params.toString();
                                                    }

                                                    // js回调
                                                    String js = String.format(Locale.US, "javascript:window.lilithBridge.handleCallbacks(%s, %s, %s)", toJsString(pluginName), toJsString(callbackId), toJsString(paramStr));
                                                    // The callback's javascript: URL is loaded whenever
                                                    // the method calls it. A method that calls back
                                                    // before returning therefore reaches handleCallbacks
                                                    // before onBridgeRequested fires.
                                                    webView.llhLoadUrl(js);
                                                }
                                            };
                                        }else{
                                            callback = null;
                                        }

                                        // Returns true right after dispatch; the finally block
                                        // still sends onBridgeRequested.
                                        handleFunctionCall(methodGrp.get(funcName), param, callback);
                                        return true;
                                    }
                                }
                                // An unknown namespace or function falls through to here and is
                                // only logged. The URL is still consumed at the final return and
                                // still reported in the finally block.
                                LLog.d(TAG, String.format(Locale.US, "js bridge unknown path, %s", url));
                            } else {
                                LLog.d(TAG, String.format(Locale.US, "js bridge format error, %s", url));
                            }
                        }finally {
                            // 通知js端bridge请求已处理
                            if( mIWebView != null  ){
                                ILilithWebView webview = mIWebView.get();
                                if( webview != null ) {
                                    String js = String.format(Locale.US, "javascript:window.lilithBridge.onBridgeRequested(%s)", toJsString(String.valueOf(uri)));
                                    webview.llhLoadUrl(js);
                                }
                            }
                        }
                        return true;
                    }
                }
            }

            return false;
        }

        /** Whether the view shows a page of the SDK host (same scheme, host and port). */
        private boolean isSdkPage(){
            // A null or empty page address means the page is not the SDK page. The path is
            // ignored, and only scheme, host and port are compared with
            // HttpsEngine.getFinalHostUrl().
            ILilithWebView webview = mIWebView != null ? mIWebView.get() : null;
            String page = webview != null ? webview.llhGetUrl() : null;
            if( TextUtils.isEmpty(page) ){
                return false;
            }
            Uri pageUri = Uri.parse(page);
            Uri sdkUri = Uri.parse(HttpsEngine.getFinalHostUrl());
            return TextUtils.equals(pageUri.getScheme(), sdkUri.getScheme())
                    && TextUtils.equals(pageUri.getHost(), sdkUri.getHost())
                    && pageUri.getPort() == sdkUri.getPort();
        }

        private static String toJsString(String value){
            return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
        }

        /**
         * A null request or URL yields false, so the navigation goes on to the proxy or the
         * default.
         */
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldHandleJsBridgeRequest(WebResourceRequest request){
            if( request != null && request.getUrl() != null ){
                return shouldHandleJsBridgeUrl(request.getUrl().toString());
            }

            return false;
        }
    }

    /**
     * The view abstraction the handler and callbacks work through. llhLoadUrl is how javascript:
     * snippets are run, and llhGetUrl feeds the page check in isSdkPage.
     */
    public interface ILilithWebView{
        void llhLoadUrl(String url);

        /** The address of the page that the view shows. */
        String llhGetUrl();
    }

    /**
     * Wraps a real WebView through a SoftReference. Once that reference is cleared, loads are
     * dropped and llhGetUrl returns null, which makes isSdkPage reject further bridge calls.
     */
    private static final class LilithWebViewImpl implements ILilithWebView{
        private SoftReference<WebView> mWebViewRef;

        private LilithWebViewImpl(WebView webView){
            this.mWebViewRef = new SoftReference<>(webView);
        }

        @Override
        public void llhLoadUrl(String url) {
            if( mWebViewRef != null ){
                WebView webView = mWebViewRef.get();
                if( webView != null ){
                    webView.loadUrl(url);
                }
            }
        }

        @Override
        public String llhGetUrl() {
            WebView webView = mWebViewRef != null ? mWebViewRef.get() : null;
            // Gives the view's current page address, or null once the WebView is gone.
            return webView != null ? webView.getUrl() : null;
        }
    }
}
