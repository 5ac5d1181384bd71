/*
 * An IOException type whose two-argument constructor prefixes the message with "ProcessException:
 * " and attaches the cause, while the one-argument form leaves the message unchanged.
 */
package net.synemex.videoeditor.exceptions;

import java.io.IOException;

public class ProcessException extends IOException {

    private static final long serialVersionUID = 7566826002677832701L;

    public ProcessException(final String message) {
        super(message);
    }

    public ProcessException(final String message, final Throwable cause) {
        super("ProcessException: " + message, cause);
    }
}
