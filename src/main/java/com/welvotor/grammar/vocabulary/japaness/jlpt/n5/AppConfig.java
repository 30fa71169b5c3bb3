package com.welvotor.grammar.vocabulary.japaness.jlpt.n5;

/**
 * Server settings. SERVER_LINK is the content server's base URL; it points at this machine, and
 * the "server.link" system property (or a test) can point it at another port.
 */
public class AppConfig {
    public static String SERVER_LINK = System.getProperty("server.link", "http://localhost:8080");
}
