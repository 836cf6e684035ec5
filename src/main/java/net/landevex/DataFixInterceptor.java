/*
 * Reads each response body as text and turns empty JSON arrays into empty objects before passing
 * on a new body with the same media type. For most URLs, "data":[] becomes "data":{}, but the
 * listed endpoints are skipped. For uc/browseList, "refer":[] becomes "refer":{} instead. That
 * replacement works on the original text, so it overwrites any data rewrite.
 */
package net.landevex;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DataFixInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        okhttp3.Response originalResponse = chain.proceed(request);
        ResponseBody responseBody = originalResponse.body();

        String str = "";
        MediaType mediaType = null;

        if (null != responseBody) {
            mediaType = responseBody.contentType();
            // string() consumes the original body, so a new body has to be built below even when
            // the text is unchanged.
            str = responseBody.string();
            if (!TextUtils.isEmpty(str)) {
                String u = originalResponse.request().url().toString();
                String s = "";
                // These endpoints keep "data":[] as an array (their data is a list).
                boolean fix = u.contains("org/thirdPartyList") | u.contains("uc/messageList") | u.contains("scan/analyze")
                        | u.contains("uc/readPositionRecord2") | u.contains("resource/categoryList") | u.contains("resource/issueInfoList")
                        | u.contains("voice/magazine_tags") | u.contains("org/productList") | u.contains("uc/dataListMap") | u.contains("menus/queryByInstanceId");
                if (!fix)
                    s = str.replace("\"data\":[]", "\"data\":{}");
                if (u.contains("uc/browseList")) {
                    s = str.replace("\"refer\":[]", "\"refer\":{}");
                }
                // An empty s means no rewrite ran, so the original text is kept.
                if (!TextUtils.isEmpty(s)) {
                    str = s;
                }
            }
        }
        ResponseBody responseBodyWrapper =
                ResponseBody.create(mediaType, !TextUtils.isEmpty(str) ? str : str);
        Response.Builder builder = originalResponse.newBuilder();
        okhttp3.Response response = builder.body(responseBodyWrapper).build();
        return response;
    }
}
