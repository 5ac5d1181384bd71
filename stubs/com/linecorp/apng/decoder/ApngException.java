/*
 * Stand-in for com.linecorp.apng.decoder.ApngException of LINE's APNG library (com.linecorp:apng),
 * which no registry here serves. Thrown by the ApngDrawable stand-in when a file is not a PNG.
 */
package com.linecorp.apng.decoder;

public class ApngException extends Exception {

    public ApngException(String message) {
        super(message);
    }
}
