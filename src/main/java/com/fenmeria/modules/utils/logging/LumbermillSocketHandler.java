package com.fenmeria.modules.utils.logging;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class LumbermillSocketHandler extends Handler
{
   /**
    * The default host to connect. ("localhost").
    */
   public static final String DEFAULT_HOST = "localhost";
   /**
    * The default port to connect (4445).
    */
   public static final int DEFAULT_PORT = 4445;

   /**
    * The host to connect (default "localhost").
    */
   private final String host;

   /**
    * The port to connect (default 4445).
    */
   private final int port;

   /**
    * The <code>ObjectOutputStream</code> of the socket connection.
    */
   private ObjectOutputStream output;

   /**
    * Creates a new instance of <code>LumbermillSocketHandler</code> with a connection
    * to "localhost" on port 4445.
    */
   public LumbermillSocketHandler ()
   {
      final String className = this.getClass ().getName ();

      this.host = System.getProperty (className + ".host", DEFAULT_HOST);
      // Same system properties as LoggingUtils.activateLumbermillLogging(), but keyed by the
      // runtime class name, so a subclass reads its own keys.
      this.port = LoggingConfig.getIntegerProperty (className + ".port", DEFAULT_PORT);
      try
      {
         // If anything escapes here, output is left null so publish tries again.
         connect ();
      }
      catch (Throwable e)
      {
         LoggingUtils.GLOBAL.log(Level.FINEST, e.getMessage(), e);
         output = null;
      }
   }

   /**
    * Creates a new instance of <code>LumbermillSocketHandler</code> with a connection
    * to <code>host</code> on <code>port</code>.
    */
   public LumbermillSocketHandler (String host, int port)
   {
      this.host = host;
      this.port = port;

      // Unlike the default constructor, this one lets every level through.
      setLevel (Level.ALL);
      setFilter (null);

      connect();
   }

   /**
    * Connects this instance to <code>host</code> on <code>port</code>.
    */
   private void connect ()
   {
      Socket socket = null;
      try
      {
         // A failure leaves output unchanged, closes the socket if it was opened and is reported
         // only on System.out.
         socket = new Socket (host, port);
         OutputStream os = socket.getOutputStream ();
         output = new ObjectOutputStream (os);
      }
      catch (Throwable e)
      {
         System.out.println ("LumbermillSocketHandler#init: " + e.getMessage ());
         try
         {
            if (socket != null)
               socket.close ();
         }
         catch (IOException ignore)
         {
         }
      }
   }

   /**
    * Flushes and closes this instance.
    */
   @Override
   public synchronized void close ()
   {
      // output is null when no connection was ever made, so there is nothing to close.
      if (output != null)
      {
         try
         {
            output.close ();
         }
         catch (IOException e)
         {
            // do nothing
         }
      }
   }

   /**
    * Flushes this instance.
    */
   @Override
   public synchronized void flush ()
   {
      if (output != null)
      {
         try
         {
            output.flush ();
         }
         catch (IOException e)
         {
            // do nothing
         }
      }
   }

   /**
    * Sends <code>logRecord</code> to the <code>ObjectOutputStream</code> of
    * this instance.
    */
   @Override
   public synchronized void publish (LogRecord logRecord)
   {
      // Records below the level of this handler or rejected by its filter are not sent.
      if (!isLoggable (logRecord))
         return;

      // Each publish while unconnected tries the socket again.
      if (output == null)
         connect ();

      if (output != null)
      {
         try
         {
            // Records go out as serialized objects and are flushed one by one so the receiver gets
            // each at once. The reset lets the stream forget the objects written, which it would
            // otherwise keep for the whole connection. A write error drops the record and the
            // broken connection, so logging never throws to the caller and the next publish
            // connects again.
            output.writeObject (logRecord);
            output.reset ();
            output.flush ();
         }
         catch (IOException e)
         {
            close ();
            output = null;
         }
      }
   }

   /**
    * Returns the host.
    */
   public String getHost ()
   {
      return host;
   }

   /**
    * Returns the port.
    */
   public int getPort ()
   {
      return port;
   }
}
