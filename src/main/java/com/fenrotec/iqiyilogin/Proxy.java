package com.fenrotec.iqiyilogin;

import android.net.Uri;
import android.text.TextUtils;

import com.fenrotec.utils.QGSdkUtils;
import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.http.HttpRequest;
import com.iqiyi.passportsdk.http.IHttpProxy;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.http.NameValuePair;

/**
 * Forwards every passport SDK request asynchronously through OkHttp, as a GET with its parameters
 * in the query string or as a POST with them in a form body.
 */
public class Proxy implements IHttpProxy {
    public static final String DEFAULT_URL = "https://passport.iqiyi.com/apis/user/opt_login.action";

    @Override
    public <T> void request(final HttpRequest httpRequest) {
        // The cast assumes the SDK stores NameValuePair items; null means no parameters.
        List<NameValuePair> nameValuePairs = (List<NameValuePair>) httpRequest.getNameValuePairs();
        Map<String, String> paramMap = new HashMap<>();
        if (nameValuePairs != null) {
            for (NameValuePair pair : nameValuePairs) {
                // A repeated name keeps only its last value.
                paramMap.put(pair.getName(), pair.getValue());
            }
        }

        // A request goes to its own URL; one without goes to the login endpoint, the manifest
        // meta-data PASSPORT_URL or else DEFAULT_URL.
        String passportUrl = httpRequest.getUrl();
        if (TextUtils.isEmpty(passportUrl)) {
            passportUrl = QGSdkUtils.getMetaData(Passport.getApplicationContext(), "PASSPORT_URL");
        }
        passportUrl = TextUtils.isEmpty(passportUrl) ? DEFAULT_URL : passportUrl;

        OkHttpClient httpClient = new OkHttpClient();
        Request request;
        // A POST sends the parameters as a form body; any other method is a GET with a query.
        if ("POST".equalsIgnoreCase(httpRequest.getMethod())) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            request = new Request.Builder().url(passportUrl).post(form.build()).build();
        } else {
            request = new Request.Builder().url(getUrlWithMap(passportUrl, paramMap)).get().build();
        }
        // The result is delivered on an OkHttp worker thread through RequestCallback, not on the
        // caller's thread.
        httpClient.newCall(request).enqueue(new RequestCallback(this, httpRequest));
    }

    /**
     * Appends each entry in HashMap order, so parameter order is not stable. Values are
     * URI-encoded here; keys are not.
     */
    public static String getUrlWithMap(String url, Map<String, String> paramMap) {
        if (TextUtils.isEmpty(url) == false && paramMap != null && paramMap.size() > 0) {
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                url = getWithParamUrl(url, entry.getKey(), Uri.encode(entry.getValue()));
            }
        }
        return url;
    }

    /**
     * Returns null for an empty URL and leaves non-http(s) URLs unchanged. An empty key or a null
     * value leaves the URL as it is.
     */
    public static String getWithParamUrl(String url, String key, String value) {
        if (TextUtils.isEmpty(url) == true)
            return null;

        /* 不是http请求直接返回 */
        if (url.startsWith("http:") == false && url.startsWith("https:") == false) {
            return url;
        }

        if (TextUtils.isEmpty(key) == false && value != null) {
            /* 已经包含了参数，以&符号添加参数值*/
            if (containsParams(url) == true) {
                url += "&";
            } else {
                /* 不含参数，以?形式添加参数值*/
                url += "?";
            }
            url += key + "=" + value;
        }
        return url;
    }

    /**
     * Any URL that fails to parse counts as having no query, so the next parameter is joined with
     * "?".
     */
    public static boolean containsParams(String url) {
        try {
            URL u = new URL(url);
            String q = u.getQuery();
            return TextUtils.isEmpty(q) == false;
        } catch (Exception e) {
        }
        return false;
    }
}
