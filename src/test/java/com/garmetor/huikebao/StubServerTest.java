/*
 * Base class for the Robolectric screen tests. Before each test it starts StubServer, points
 * HttpRequestUtils.SERVER_URL at its port, stores a sign-in and loads stubs/data.json; after each
 * test it stops the server. Subclasses build models from the data rows with fromData and wait for
 * server replies with waitFor.
 */
package com.garmetor.huikebao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.garmetor.huikebao.utils.HttpRequestUtils;
import com.garmetor.huikebao.utils.SPUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** Starts the stub server on a free loopback port for each test, with user 7 signed in. */
public abstract class StubServerTest {

    private HttpServer server;
    private JsonObject data;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        // SERVER_URL is static, so every request the screens under test make goes to this server.
        HttpRequestUtils.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        signIn("7", "tk-7");
        data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8), JsonObject.class);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected static void signIn(String id, String token) {
        // commit writes synchronously, so screens created afterwards read this id and token.
        SPUtil.getSPUser(RuntimeEnvironment.getApplication()).edit().putString(SPUtil.id, id).putString(SPUtil.token, token).commit();
    }

    /** A row of stubs/data.json as the model that the host hands on, with some fields changed. */
    protected <T> T fromData(String table, int index, Class<T> type, String... keyValues) {
        // deepCopy keeps the loaded data unchanged for later calls. keyValues are name and value
        // pairs, so "count", "2" sets count to the string "2", and an odd count of arguments
        // throws.
        JsonObject row = data.getAsJsonArray(table).get(index).getAsJsonObject().deepCopy();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return new Gson().fromJson(row, type);
    }

    /** Runs the main looper until the server's replies have made done true. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        // Runs up to 500 rounds of 20 ms sleeps, about ten seconds in all. Each round runs the
        // main looper so that the listener Runnables posted by HttpRequestUtils can execute.
        for (int i = 0; i < 500 && !ok; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            ok = done.getAsBoolean();
        }
        assertTrue("no reply in time", ok);
    }

    protected static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
