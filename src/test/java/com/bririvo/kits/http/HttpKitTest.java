/*
 * Drives HttpKit requests against the shared StubServer and two throwaway local sockets. Each test
 * checks what the server received and which Reply callback fired. setUp registers two routes:
 * /Test/Echo records the request, requires the user headers and returns the parameters as data,
 * while /Test/Refuse always throws a status-400 ApiError. Every test starts a request, then await
 * pumps the main looper until a callback stores an outcome. Errors are compared after serialising
 * the HttpError to JSON.
 */
package com.bririvo.kits.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bririvo.AppConfig;
import com.bririvo.kits.Apps;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JobTest;
import com.lanterix.tanghulu.server.AccountApi;
import com.lanterix.tanghulu.server.StubServer;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nutz.json.Json;
import org.robolectric.RuntimeEnvironment;

/** HttpKit against the stand-in server: what arrives there, and which callback gets the reply. */
@RunWith(JobTest.Runner.class)
public class HttpKitTest {
    /**
     * One server instance for every test, so routes and users registered by earlier tests stay in
     * place.
     */
    private final StubServer server = StubServer.get();
    /** A user of the server (shared by every test of the JVM), made as the server makes them. */
    private Map<String, Object> user;
    /**
     * Last request seen by /Test/Echo; tests read its method and uploaded files after the callback
     * has run.
     */
    private final AtomicReference<StubServer.Request> seen = new AtomicReference<>();

    /** Records the callback's outcome: a PathMap on success, an HttpError on fail. */
    static class Reply implements HttpPathMapResp {
        /**
         * Stays null until a callback runs; await polls it, and whichever callback runs last wins.
         */
        final AtomicReference<Object> got = new AtomicReference<>();

        public void success(PathMap result) {
            got.set(result);
        }

        public void fail(HttpError error) {
            got.set(error);
        }
    }

    @Before
    public void setUp() {
        // Gives AppConfig the Application of the current test, since each test gets a new one.
        AppConfig.setStaticContext(RuntimeEnvironment.getApplication());
        // Looks the user up first because the server outlives a single test, and an earlier test
        // may already have created this phone number.
        user = server.userByPhone("13100000001");
        if (user == null)
            user = AccountApi.addUser(server, "13100000001", "secret12", "通讯测试");
        server.on("/Test/Echo", r -> {
            seen.set(r);
            r.user(); // refuses unless the userId/token headers arrived
            // A copy of the received parameters; the tests then read these values under Data in
            // the reply.
            return new LinkedHashMap<>(r.params);
        });
        server.on("/Test/Refuse", r -> {
            // Throws before touching the request, so this route needs no user headers and records
            // nothing in seen.
            throw new StubServer.ApiError(400, "不行");
        });
    }

    private Map<String, String> header() {
        Map<String, String> h = new HashMap<>();
        // Header names userId and token carry the UserId and Token that the server stored for this
        // user.
        h.put("userId", (String) user.get("UserId"));
        h.put("token", (String) user.get("Token"));
        return h;
    }

    private static Object await(Reply reply) throws InterruptedException {
        // Ten-second deadline; a timeout ends in the assertNotNull below, not inside the loop.
        long end = System.currentTimeMillis() + 10000;
        while (reply.got.get() == null && System.currentTimeMillis() < end) {
            // Replies are posted to the main looper, which only runs them when idled here; the
            // sleep lets the background request progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("callback did not run", reply.got.get());
        return reply.got.get();
    }

    private static PathMap success(Reply reply) throws InterruptedException {
        Object got = await(reply);
        if (got instanceof HttpError)
            fail("fail: " + Json.toJson(got));
        return (PathMap) got;
    }

    /** The error as it is serialised: status (the code), message, response. */
    private static PathMap failure(Reply reply) throws InterruptedException {
        Object got = await(reply);
        assertTrue("expected fail, got " + got, got instanceof HttpError);
        // Re-parses the error's JSON form so tests can read its fields by path like any reply.
        return new PathMap(Json.toJson(got));
    }

    @Test
    public void getSendsArgsInQueryAndHeaders() throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("page", 2);
        args.put("keyword", "葫芦");
        // Spaces and reserved characters must survive query encoding and arrive intact.
        args.put("name", "a b&c=d/e");
        // A null value is left out of the query entirely, as the check on skip confirms.
        args.put("skip", null);
        Reply reply = new Reply();
        HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(header()).get("/Test/Echo", args, reply);

        PathMap result = success(reply);
        assertEquals("GET", seen.get().method);
        // The integer 2 arrives as the string "2", because query parameters are text.
        assertEquals("2", result.getString("Data/page"));
        assertEquals("葫芦", result.getString("Data/keyword"));
        assertEquals("a b&c=d/e", result.getString("Data/name"));
        assertTrue(!result.getPathMap("Data").containsKey("skip"));
    }

    @Test
    public void postSendsForm() throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("phone", "13800000000");
        args.put("Title", "标题");
        // In a POST form a null value arrives as an empty string, unlike GET where it is dropped.
        args.put("empty", null);
        Reply reply = new Reply();
        HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(header()).post("/Test/Echo", args, reply);

        PathMap result = success(reply);
        assertEquals("POST", seen.get().method);
        // Without an HttpFile the body is a plain form, so the server records no uploaded files.
        assertTrue(seen.get().files.isEmpty());
        assertEquals("13800000000", result.getString("Data/phone"));
        assertEquals("标题", result.getString("Data/Title"));
        assertEquals("", result.getString("Data/empty"));
    }

    @Test
    public void postWithHttpFileIsMultipart() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
        Map<String, Object> args = new HashMap<>();
        // An HttpFile among the arguments makes the POST multipart; its bytes must arrive
        // unchanged under the key "file".
        args.put("file", HttpFile.getInstance(png, RuntimeEnvironment.getApplication()));
        args.put("Title", "标题");
        Reply reply = new Reply();
        HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(header()).post("/Test/Echo", args, reply);

        PathMap result = success(reply);
        assertArrayEquals(png, seen.get().files.get("file"));
        assertEquals("标题", result.getString("Data/Title"));
    }

    @Test
    public void statusOtherThanSuccessFailsWith210() throws Exception {
        Reply reply = new Reply();
        // No header and null arguments are enough, because the route refuses before reading
        // either.
        HttpKit.create(HttpKit.PLATFORM.OTHER).post("/Test/Refuse", null, reply);

        PathMap error = failure(reply);
        // Any reply whose Status is not the success value goes to fail with status 210. The
        // server's message is copied into message, and the raw reply JSON goes into response,
        // whose Status is 400.
        assertEquals("210", error.getString("status"));
        assertEquals("不行", error.getString("message"));
        assertEquals(400, new PathMap(error.getString("response")).getInt("Status"));
    }

    @Test
    public void nonJsonReplyFailsWith203() throws Exception {
        // The server serves these bytes as a plain file; text that is not JSON makes the callback
        // fail with 203.
        server.files.put("test/plain.txt", "just text".getBytes(StandardCharsets.UTF_8));
        Reply reply = new Reply();
        HttpKit.create(HttpKit.PLATFORM.OTHER).get("/test/plain.txt", null, reply);

        assertEquals("203", failure(reply).getString("status"));
    }

    @Test
    public void gzipReplyIsUnpacked() throws Exception {
        // Port 0 lets the system choose a free port; this JDK server answers every path with a
        // gzip-compressed JSON body.
        HttpServer zipping = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        zipping.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (GZIPOutputStream zip = new GZIPOutputStream(body)) {
                zip.write("{\"Status\":200,\"Data\":\"葫芦\"}".getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
            // The declared length is the compressed size, since those bytes are sent as they are.
            ex.sendResponseHeaders(200, body.size());
            ex.getResponseBody().write(body.toByteArray());
            ex.close();
        });
        zipping.start();
        try {
            Reply reply = new Reply();
            // A full URL is passed instead of a path, so the request goes to the zipping server.
            HttpKit.create(HttpKit.PLATFORM.OTHER).get("http://localhost:" + zipping.getAddress().getPort() + "/", null, reply);
            assertEquals("葫芦", success(reply).getString("Data"));
        } finally {
            zipping.stop(0);
        }
    }

    @Test
    public void unreachableServerFails() throws Exception {
        int port;
        // The port is taken and then released, so nothing listens on it when the request is made
        // and the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Reply reply = new Reply();
        HttpKit.create(HttpKit.PLATFORM.OTHER).get("http://localhost:" + port + "/Test/Echo", null, reply);

        // the connect error (103) becomes a JSON reply without a success Status, so fail gets 210
        PathMap error = failure(reply);
        assertEquals("210", error.getString("status"));
        assertEquals("103", new PathMap(error.getString("response")).getString("status"));
    }

    @Test
    public void fullBackHandsEveryReplyToSuccess() throws Exception {
        Reply reply = new Reply();
        // With full back on, even the status-400 reply goes to success, as its raw JSON.
        HttpKit.create(HttpKit.PLATFORM.OTHER).setFullBack(true).post("/Test/Refuse", null, reply);

        assertEquals(400, success(reply).getInt("Status"));
    }

    @Test
    public void imageUrlPrefixesRelativePaths() {
        // The test configuration points the API base at localhost:18080.
        assertEquals("http://localhost:18080", Apps.apiUrl());
        assertEquals(Apps.imageUrl() + "upload/a.png", Apps.imageUrl("upload/a.png"));
        assertEquals("http://localhost:18080/upload/a.png", Apps.imageUrl("upload/a.png"));
    }
}
