/*
 * Checks that MesAPI.commitFile puts each image byte array into the request body. A JDK HttpServer
 * on a loopback address records the raw body and answers 200 with "{}". Retrofit is built with the
 * string converter and the RxJava call adapter that the call's return type needs.
 */
package com.zenvito.servicecentre.model;

import com.sun.net.httpserver.HttpServer;
import com.zenvito.servicecentre.convert.StringConverterFactory;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import static org.junit.Assert.assertTrue;

public class MesAPITest {

    @Test
    public void aThawApplicationSendsItsImages() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().transferTo(received);
            // The declared length of 2 matches the two bytes of "{}" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        MesAPI api = new Retrofit.Builder()
                .baseUrl("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/")
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(MesAPI.class);
        // toBlocking().single() holds the test until the reply arrives. The handler has therefore
        // copied the whole body before the server stops.
        api.commitFile("1", "M10000001", Arrays.asList("front-image".getBytes(StandardCharsets.UTF_8),
                "back-image".getBytes(StandardCharsets.UTF_8)), "app", "android").toBlocking().single();
        server.stop(0);
        String body = received.toString("UTF-8");
        assertTrue(body, body.contains("front-image") && body.contains("back-image"));
    }
}
