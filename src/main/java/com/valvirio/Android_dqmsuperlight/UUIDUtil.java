package com.valvirio.Android_dqmsuperlight;

import java.util.UUID;

public class UUIDUtil {

    /**
     * @return a string of a randomly generated UUID
     */
    public static String generateUUID() {
        // Gives a random version-4 UUID as a 36-character hyphenated string, so each call returns
        // a new value.
        return UUID.randomUUID().toString();
    }
}
