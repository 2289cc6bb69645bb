/*
 * Data holder for an error answer's body, carrying a numeric error code and a message with getters
 * and setters; it does not extend BaseObj.
 */
package com.dranodor.base.domain;

/**
 * The JSON body of a 417 answer.
 */
public class HttpError {

    private int errorCode;
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
