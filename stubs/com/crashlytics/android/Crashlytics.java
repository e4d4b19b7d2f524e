/*
 * Stand-in for Crashlytics, which no registry here serves: keeps the user identifier and the
 * logged exceptions in memory instead of sending them.
 */
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

public final class Crashlytics {

    public static String userIdentifier;
    public static final List<Throwable> exceptions = new ArrayList<>();

    private Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static synchronized void logException(Throwable throwable) {
        exceptions.add(throwable);
    }
}
