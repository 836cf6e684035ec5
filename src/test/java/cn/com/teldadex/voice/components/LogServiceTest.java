package cn.com.teldadex.voice.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import cn.com.teldadex.stubserver.StubServer;
import cn.com.teldadex.voice.manager.AppUtils;
import net.landevex.ServerOverrideInterceptor;

/**
 * LogService uploads the collected log lines to the log host, client and play logs to their own
 * stores, and then removes the log file.
 */
@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {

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
    public void collectedLogsAreUploadedAndTheFileRemoved() throws Exception {
        File log = new File(AppUtils.getLogFilePath());
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write(("{\"aid\":6007,\"route\":\"login\"}\r\n"
                    + "{\"logStoreName\":\"time_log/track\",\"audioId\":42,\"duration\":30}")
                    .getBytes(StandardCharsets.UTF_8));
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogService.class);
        LogService service = Robolectric.buildService(LogService.class, intent).create().get();
        service.onHandleIntent(intent);

        List<String> lines = server.logLines();
        assertEquals(lines.toString(), 2, lines.size());
        assertTrue(lines.get(0), lines.get(0).contains("aid=6007") && lines.get(0).contains("route=login"));
        assertTrue(lines.get(1), lines.get(1).contains("audioId=42") && !lines.get(1).contains("logStoreName"));
        assertTrue(server.requests().toString(), server.requests().toString().contains("logstores/time_log/track?"));
        assertFalse(log.exists());
    }
}
