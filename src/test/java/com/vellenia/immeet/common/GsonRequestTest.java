/*
 * Runs GsonRequest end to end on a real Volley queue against a JDK HttpServer on a loopback port.
 * The handler records the request body and answers with each test's reply. post() queues a
 * two-field form POST and waits until a listener stores its argument. The tests check the parsed
 * AuthcodeMode and the encoded body, and that an HTML reply reaches the error listener as a
 * ParseError.
 */
package com.vellenia.immeet.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;
import com.vellenia.immeet.mode.AuthcodeMode;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GsonRequest posts its params as a form and hands the JSON reply, parsed, to the listener. */
@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {
    private HttpServer server;
    private String body;
    private String reply;
    /**
     * One-slot box that the listener lambdas write into, since they cannot assign a local; post()
     * polls it until it is no longer null.
     */
    private final Object[] result = new Object[1];

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which post() reads back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/authcode", exchange -> {
            // Kept so the test can check how the params were encoded.
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Object post() throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        params.put("mb", "13800000000");
        params.put("type", "1");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/authcode";
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        queue.add(new GsonRequest<AuthcodeMode>(Request.Method.POST, url, params, AuthcodeMode.class,
                response -> result[0] = response, error -> result[0] = error));
        // Waits up to 250 rounds of 20 ms, about 5 s. Idling the main looper lets Robolectric run
        // the delivery that Volley posts to the main thread, which is how a listener gets to fill
        // result.
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Stops the queue's dispatcher threads, since each call builds a new queue.
        queue.stop();
        return result[0];
    }

    @Test
    public void postsFormAndParsesReply() throws Exception {
        reply = "{\"retcode\":1012,\"authcode\":\"4821\"}";
        AuthcodeMode model = (AuthcodeMode) post();
        assertEquals(1012, model.getRetcode());
        assertEquals("4821", model.getAuthcode());
        // The body is the failure message, so a wrong encoding shows what was actually sent.
        assertTrue(body, body.contains("mb=13800000000") && body.contains("type=1"));
    }

    @Test
    public void badReplyGoesToErrorListener() throws Exception {
        reply = "<html>502</html>";
        assertTrue(post() instanceof ParseError);
    }
}
