/* Stand-in for the protector runtime's checked exception (com.yysec.shell), which can't be had. */
package com.yysec.shell;

public class StartException extends Exception {

    public StartException(String message) {
        super(message);
    }
}
