package com.ralsadex.mibc.library.net;

/**
 * Addresses of the push servers.
 */
public class HttpApi {

    public static final String DOMAIN_APP_SERVER = "https://push.cloudhost.example";

    /** System property that points the push server's base URL elsewhere (tests: the local server). */
    public static final String DOMAIN_APP_SERVER_PROPERTY = "push.server.url";

    /** System property that points the log gateway's URL elsewhere. */
    public static final String LOG_SERVER_PROPERTY = "push.log.url";
}
