package com.fenmeria.install4j.environment;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reports exceptions that the caller goes on after.
 */
public final class ExceptionHandler
{
    private ExceptionHandler()
    {
    }

    /**
     * Logs <i>t</i> with its stack trace at WARNING.
     */
    public static void handle(final Throwable t)
    {
        Logger.getLogger(ExceptionHandler.class.getName()).log(Level.WARNING, t.toString(), t);
    }
}
