package cn.com.teldadex.voice.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import net.landevex.ServerOverrideInterceptor;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ApiLayerTest {
    private final MockWebServer api = new MockWebServer();
    private final MockWebServer uc = new MockWebServer();
    private String apiBase, ucBase;

    @Before
    public void setUp() throws Exception {
        api.start();
        uc.start();
        apiBase = ApiUrls.apiBaseUrl;
        ucBase = ApiUrls.ucApiBaseUrl;
        ApiUrls.apiBaseUrl = api.url("/").toString();
        ApiUrls.ucApiBaseUrl = uc.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        ApiUrls.apiBaseUrl = apiBase;
        ApiUrls.ucApiBaseUrl = ucBase;
        System.clearProperty(ServerOverrideInterceptor.PROPERTY);
        api.shutdown();
        uc.shutdown();
    }

    /** Collects what a BaseSubscriber hands on: "ok" for success, else "code:msg". */
    private List<String> login(MockWebServer server, MockResponse answer) {
        server.enqueue(answer);
        final List<String> seen = new ArrayList<>();
        RetrofitManager.getService().loginToPerson("uc/login", "13800000000", "pw", "12", 1)
                .subscribe(new BaseSubscriber<BaseResponse<InstanceModel>>() {
                    @Override
                    protected void showMessage(String msg, int code) {
                        seen.add(code + ":" + msg);
                    }

                    @Override
                    protected void onSuccess(BaseResponse<InstanceModel> response) {
                        seen.add("ok " + response.data.token);
                    }
                });
        return seen;
    }

    @Test
    public void domainNameHeaderPicksTheHostAndIsRemoved() throws Exception {
        api.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":[]}"));
        assertEquals("[ok t1]", login(uc, new MockResponse().setBody("{\"code\":0,\"msg\":\"\",\"data\":{\"token\":\"t1\"}}")).toString());
        RecordedRequest request = uc.takeRequest();
        assertEquals("/uc/login?phone=13800000000&password=pw&productId=12&passwordType=1", request.getPath());
        assertNull(request.getHeader(RetrofitManager.DOMAIN_NAME_HEADER));

        RetrofitManager.getService().getProductListById("org/productList", "1").toBlocking().first();
        assertEquals("/org/productList?instanceId=1", api.takeRequest().getPath());
        assertEquals(1, uc.getRequestCount());
    }

    @Test
    public void baseSubscriberSendsServerCodesAndFailuresToShowMessage() {
        assertEquals("[1:密码错误]", login(uc, new MockResponse().setBody("{\"code\":1,\"msg\":\"密码错误\"}")).toString());
        assertEquals("[5:机构已过期]", login(uc, new MockResponse().setBody("{\"code\":5,\"msg\":\"机构已过期\"}")).toString());
        assertEquals("[2:" + BaseSubscriber.NET_ERROR_MESSAGE + "]", login(uc, new MockResponse().setResponseCode(500)).toString());
        assertEquals("[2:" + BaseSubscriber.NET_ERROR_MESSAGE + "]", login(uc, new MockResponse().setBody("<html>")).toString());
    }

    @Test
    public void settingPointsPlaceholderHostsAtTheLocalServer() throws Exception {
        ApiUrls.ucApiBaseUrl = "https://ucapi.audioreader.example/";
        System.setProperty(ServerOverrideInterceptor.PROPERTY, api.url("/").toString());
        assertEquals("[ok t2]", login(api, new MockResponse().setBody("{\"code\":0,\"data\":{\"token\":\"t2\"}}")).toString());
        assertEquals("/uc/login?phone=13800000000&password=pw&productId=12&passwordType=1", api.takeRequest().getPath());
    }
}
