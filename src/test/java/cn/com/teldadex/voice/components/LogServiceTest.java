/*
 * Follows a logged operation up to its upload. Two ActionLogger.log calls write to the file at
 * AppUtils.getLogFilePath() and start LogService. The test then runs that service itself against a
 * StubServer reached through ServerOverrideInterceptor. setUp points the app at the stub before
 * anything is logged, and tearDown clears the property and stops the server.
 */
package cn.com.teldadex.voice.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import cn.com.teldadex.stubserver.StubServer;
import cn.com.teldadex.voice.manager.ActionLogger;
import cn.com.teldadex.voice.manager.AppUtils;
import net.landevex.ServerOverrideInterceptor;

/**
 * ActionLogger (the old operation log: SubscribeFragment logs removing an issue from the
 * subscriptions, action 20004) writes each operation as a line of the log file and starts
 * LogService, which uploads the lines to the client log store and then removes the file.
 */
@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {

    /**
     * Keeps the log lines and request paths it receives, which are read back after the service has
     * run.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = new StubServer().start();
        System.setProperty(ServerOverrideInterceptor.PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerOverrideInterceptor.PROPERTY);
        server.stop();
    }

    @Test
    public void loggedOperationsAreUploadedByTheServiceTheyStart() throws Exception {
        // The arguments are the item id, the result and the action code, and each call adds one
        // line.
        ActionLogger.log("550001", 1, 20004);
        ActionLogger.log("550002", 0, 20004);
        File log = new File(AppUtils.getLogFilePath());
        assertTrue(log.exists());

        // Robolectric only records the start, so the intent is taken from its queue and the
        // service is driven by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LogService.class.getName(), started.getComponent().getClassName());
        LogService service = Robolectric.buildService(LogService.class, started).create().get();
        // Calling onHandleIntent directly runs the upload on the test thread, so the server holds
        // every line when the assertions run.
        service.onHandleIntent(started);

        List<String> lines = server.logLines();
        // One uploaded line per logged call, in logging order.
        assertEquals(lines.toString(), 2, lines.size());
        assertTrue(lines.get(0), lines.get(0).contains("aid=20004") && lines.get(0).contains("id=550001")
                && lines.get(0).contains("result=1"));
        assertTrue(lines.get(1), lines.get(1).contains("id=550002") && lines.get(1).contains("result=0"));
        assertTrue(server.requests().toString(), server.requests().toString().contains("logstores/webclient/shards/lb/track?"));
        // The file is gone once the upload has succeeded.
        assertFalse(log.exists());
    }
}
