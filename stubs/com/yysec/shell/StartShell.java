/*
 * Stand-in for the protector runtime (com.yysec.shell), which can't be had. restore does nothing;
 * F(n) gives an opaque key that depends on n alone and decodes nothing.
 */
package com.yysec.shell;

public final class StartShell {

    private StartShell() {
    }

    public static void restore(int id) {
    }

    public static String F(int n) {
        return "shell." + Integer.toHexString(n * 0x9E3779B1);
    }
}
