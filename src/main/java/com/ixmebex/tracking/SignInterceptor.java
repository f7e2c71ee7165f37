/*
 * Adds a sign parameter to non-multipart requests. The parameters are sorted by key, joined as
 * key=value pairs with &, and signed with the app secret through ReportGuard.sign, and the UTF-8
 * bytes of the result are Base64 encoded. The signature is written into the request's params map,
 * so it reaches the JSON body that ConnectionInterceptor builds.
 */
package com.ixmebex.tracking;

import android.util.Base64;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;

public class SignInterceptor implements Interceptor {

    @Override
    public ApiResponse intercept(Chain chain) throws IOException, JSONException {
        RealChain realChain = (RealChain) chain;
        HttpRequest request = realChain.request;
        // Multipart requests and null params are left unsigned, while an empty map gets sign set
        // to an empty string.
        if (!request.isMultipart()) {
            Map<String, String> map = request.params;
            if (map != null) {
                String sign = "";
                if (!map.isEmpty()) {
                    // 排序
                    Object[] objects = map.keySet().toArray();
                    // Sorting fixes the order, since map iteration order may vary; e.g. {b=2, a=1}
                    // gives a=1&b=2.
                    String[] keys = Arrays.copyOf(objects, objects.length, String[].class);
                    Arrays.sort(keys);
                    StringBuilder sb = new StringBuilder();
                    for (String key : keys) {
                        // Values are appended raw, with no URL encoding, and a null value prints
                        // as null.
                        sb.append(key).append("=").append(map.get(key)).append("&");
                    }
                    // Removes the trailing &; the map is non-empty here, so there is always one to
                    // remove.
                    sb.deleteCharAt(sb.length() - 1);
                    try {
                        String data = sb.toString();
                        String key = DeviceInfo.INSTANCE.appSecret;
                        // Base64(sign(data, key))
                        try {
                            // Any failure while signing leaves sign empty, and that empty value is
                            // still written below.
                            byte[] rawHmac = ReportGuard.sign(data, key).getBytes("UTF-8");
                            if (null == rawHmac || rawHmac.length == 0) {
                                sign = "";
                            } else {
                                sign = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                map.put("sign", sign);
            }
        }

        return realChain.proceed(request);
    }
}
