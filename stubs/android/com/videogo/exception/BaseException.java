// Stand-in for the EZVIZ Open SDK's BaseException (com.videogo): the error the SDK calls throw.
package com.videogo.exception;

public class BaseException extends Exception {
    public BaseException(String message) {
        super(message);
    }
}
