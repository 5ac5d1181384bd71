/*
 * An IOException type whose two-argument constructor prefixes the message with "SetupException: "
 * and attaches the cause, while the one-argument form leaves the message unchanged.
 */
package net.synemex.videoeditor.exceptions;

import java.io.IOException;

public class SetupException extends IOException {

    private static final long serialVersionUID = 5408828566884638165L;

    public SetupException(final String message) {
        super(message);
    }

    public SetupException(final String message, final Throwable cause) {
        super("SetupException: " + message, cause);
    }
}
