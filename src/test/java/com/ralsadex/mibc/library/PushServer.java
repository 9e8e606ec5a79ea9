package com.ralsadex.mibc.library;

import com.ralsadex.mibc.library.net.HttpApi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import localserver.LocalServer;

/** The server stand-in as the push servers: it answers the push routes and keeps what they receive. */
public final class PushServer {

    private static final File DATA = new File("stubs/localserver/data");

    public static LocalServer start() throws IOException {
        for (String path : new String[] {"api/v1/push", "api/v1/log", "api/log"}) {
            delete(new File(new File(DATA, "received"), path));
        }
        LocalServer server = LocalServer.start(DATA);
        System.setProperty(HttpApi.DOMAIN_APP_SERVER_PROPERTY, server.url());
        System.setProperty(HttpApi.LOG_SERVER_PROPERTY, server.url() + "/api/log");
        return server;
    }

    /** The bodies posted to path so far, oldest first, waiting up to 20 s for at least count of them. */
    public static String[] posts(LocalServer server, String path, int count) throws Exception {
        for (int i = 0; i < 2000 && server.received(path).length < count; i++) {
            Thread.sleep(10);
        }
        File[] files = server.received(path);
        String[] bodies = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            bodies[i] = new String(Files.readAllBytes(files[i].toPath()), "UTF-8");
        }
        return bodies;
    }

    /** Whether a body posted to path holds text, waiting up to 20 s for it. */
    public static boolean received(LocalServer server, String path, String text) throws Exception {
        for (int i = 0; i < 2000; i++) {
            for (String body : posts(server, path, 0)) {
                if (body.contains(text)) {
                    return true;
                }
            }
            Thread.sleep(10);
        }
        return false;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
