package com.fenmeria.install4j.environment;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A runtime exception that carries a cause.  If the running JVM's
 * {@link Throwable} has no <i>getCause</i> method, the print methods
 * print the cause themselves.
 */
public final class ChainedRuntimeException
        extends RuntimeException
{
    /**
     * Constructor that uses its superclass's constructor.
     */
    public ChainedRuntimeException()
    {
        super();
        // This exception has no cause, so the print methods add nothing.
        this.cause = null;
    }

    /**
     * Constructor that uses its superclass's constructor.
     *
     * @param message the constructor's <i>message</i> argument.
     * @param cause a causal exception.
     */
    public ChainedRuntimeException(String message, Throwable cause)
    {
        super(message);
        this.cause = cause;
    }

    /**
     * Returns the cause exception.  This method may return <i>null</i>.
     *
     * @return the cause exception.  This method may return <i>null</i>.
     */
    public final Throwable getCause()
    {
        return this.cause;
    }

    /**
     * {@inheritDoc}
     */
    public final void printStackTrace()
    {
        printStackTrace(System.err);
    }

    /**
     * {@inheritDoc}
     */
    public final void printStackTrace(PrintStream s)
    {
        // Locking the stream keeps the trace and its cause together. The PrintWriter is only
        // flushed, not closed, so s stays open.
        synchronized(s)
        {
            PrintWriter pw = new PrintWriter(s, false);
            printStackTrace(pw);
            pw.flush();
        }
    }

    /**
     * {@inheritDoc}
     */
    public final void printStackTrace(PrintWriter s)
    {
        synchronized(s)
        {
            super.printStackTrace(s);
            // When Throwable has getCause, super.printStackTrace already prints the overridden
            // cause; printing it again here would duplicate it.
            if (this.cause != null && !causeSupported)
            {
                s.print("Caused by: ");
                this.cause.printStackTrace(s);
            }
        }
    }

    // class members

    /** The cause of this exception. */
    private final Throwable cause;

    /**
     * Loads the class named by <i>name</i>.
     * <p>
     * This wrapper method translates checked to runtime errors
     * unlike the Java method.
     *
     * @param name the name of the class.
     * @return the class named by <i>name</i>.
     * @throws NoClassDefFoundError if the class could not be loaded.
     */
    private static Class loadClass(String name)
    {
        Class result;

        try
        {
            // The checked exception becomes an error, so the static initializer only has to handle
            // NoSuchMethodException.
            result = Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }

        return result;
    }

    private static Class throwableClass;

    private static final boolean causeSupported;
    static
    {
        /*
         * If Throwable declares getCause, the JVM prints chained causes
         * itself and the print methods need not do it.
         */

        boolean result;

        try
        {
            if (throwableClass == null)
                throwableClass = loadClass("java.lang.Throwable");

            // getDeclaredMethod only counts a method declared on Throwable itself, not an
            // inherited one; the returned Method is not used.
            throwableClass.getDeclaredMethod("getCause");
            result = true;
        }

        catch (NoSuchMethodException e)
        {
            result = false;
        }

        causeSupported = result;
    }
}
