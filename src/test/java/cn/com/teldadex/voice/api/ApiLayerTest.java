/*
 * Runs the app's Retrofit service against a local MockWebServer. setUp sets the
 * ServerOverrideInterceptor property, so every request goes to the mock, which plays back its
 * queued responses in order. login queues one answer, calls loginToPerson and records what
 * BaseSubscriber passes to showMessage or onSuccess. The tests can then check both the request the
 * server saw and how success, server codes and failures reach those callbacks. The property must
 * be set before any call, and tearDown clears it so later tests reach their own servers.
 */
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
    /**
     * JUnit builds a new test instance for each test, so every test gets its own server with an
     * empty queue.
     */
    private final MockWebServer server = new MockWebServer();

    /** The voice.server setting points the placeholder hosts at the mock server. */
    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty(ServerOverrideInterceptor.PROPERTY, server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(ServerOverrideInterceptor.PROPERTY);
        server.shutdown();
    }

    /** Collects what a BaseSubscriber hands on: "ok" for success, else "code:msg". */
    private List<String> login(MockResponse answer) {
        server.enqueue(answer);
        final List<String> seen = new ArrayList<>();
        // The list is read as soon as subscribe returns, so the assertions rely on the call and
        // its callback running on the calling thread.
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
    public void domainNameHeaderIsRemovedAndTheSettingMovesEachHost() throws Exception {
        // A body with code 0 counts as success, and the token inside data reaches onSuccess.
        assertEquals("[ok t1]", login(new MockResponse().setBody("{\"code\":0,\"msg\":\"\",\"data\":{\"token\":\"t1\"}}")).toString());
        RecordedRequest request = server.takeRequest();
        // The four arguments become query parameters, in declaration order, after the relative
        // path uc/login.
        assertEquals("/uc/login?phone=13800000000&password=pw&productId=12&passwordType=1", request.getPath());
        // The routing header that picks a host must not reach the server.
        assertNull(request.getHeader(RetrofitManager.DOMAIN_NAME_HEADER));

        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":[]}"));
        // toBlocking().first() waits for the single response; a second call on another path must
        // land on the mock too.
        RetrofitManager.getService().getProductListById("org/productList", "1").toBlocking().first();
        assertEquals("/org/productList?instanceId=1", server.takeRequest().getPath());
    }

    @Test
    public void baseSubscriberSendsServerCodesAndFailuresToShowMessage() {
        // A non-zero server code goes to showMessage with the server's own message and never
        // reaches onSuccess.
        assertEquals("[1:密码错误]", login(new MockResponse().setBody("{\"code\":1,\"msg\":\"密码错误\"}")).toString());
        assertEquals("[5:机构已过期]", login(new MockResponse().setBody("{\"code\":5,\"msg\":\"机构已过期\"}")).toString());
        // An HTTP 500 and a body that is not JSON both become code 2 with the shared network error
        // text.
        assertEquals("[2:" + BaseSubscriber.NET_ERROR_MESSAGE + "]", login(new MockResponse().setResponseCode(500)).toString());
        assertEquals("[2:" + BaseSubscriber.NET_ERROR_MESSAGE + "]", login(new MockResponse().setBody("<html>")).toString());
    }
}
