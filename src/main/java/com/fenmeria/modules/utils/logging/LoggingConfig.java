package com.fenmeria.modules.utils.logging;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Reads the application's logging configuration and formats the console output.
 */
public final class LoggingConfig
{
   /**
    * Whether records show their source class and method; set by the system property
    * "java.util.logging.sourceinfo".
    */
   public static boolean printSourceInfo = Boolean.getBoolean ("java.util.logging.sourceinfo");

   /**
    * A build compiled without debug information (an obfuscated one) has no line numbers in its
    * stack frames, and its class and method names tell nothing.
    */
   private static final boolean sourceInfoAvailable = new Throwable ().getStackTrace ()[0].getLineNumber () >= 0;

   /**
    * Disabled.
    */
   private LoggingConfig ()
   {
   }

   /**
    * Returns the system property <code>key</code> as an int, or <code>defaultValue</code> when
    * it is unset or not a number.
    */
   public static int getIntegerProperty (final String key, final int defaultValue)
   {
      return Integer.getInteger (key, defaultValue).intValue ();
   }

   public static boolean isSourceInfoAvailable ()
   {
      return sourceInfoAvailable;
   }

   /**
    * Reads the application's logging configuration, puts the default formatter on the console
    * handlers of the root logger and tells on System.err which file was read.
    */
   public static void initialize ()
   {
      File file = configure ();
      if (file.exists ())
         System.err.println ("Logging configuration read from " + file);
      else
         System.err.println ("No logging configuration found at " + file);
   }

   /**
    * Like {@link #initialize()}, but silent.
    */
   public static void initializeQuietly ()
   {
      configure ();
   }

   private static File configure ()
   {
      File file = LoggingUtils.readApplicationConfiguration ();
      Handler[] handlers = LoggingUtils.ROOT.getHandlers ();
      for (int i = 0; i < handlers.length; i++)
      {
         if (handlers[i] instanceof ConsoleHandler)
            handlers[i].setFormatter (LoggingUtils.DEFAULT_FORMATTER);
      }
      return file;
   }

   /**
    * Time, level, logger name and message; the message on its own line unless the record's
    * logger is single line.
    */
   public static final class MyFormatter extends Formatter
   {
      public static final MyFormatter INSTANCE = new MyFormatter ();

      private MyFormatter ()
      {
      }

      @Override
      public String format (final LogRecord record)
      {
         StringWriter sw = new StringWriter ();
         PrintWriter pw = new PrintWriter (sw);
         // A new SimpleDateFormat per record, since one instance must not be shared between threads.
         pw.print (new SimpleDateFormat ("yyyy.MM.dd HH:mm:ss,SSS").format (new Date (record.getMillis ())));
         pw.print (" " + record.getLevel () + " [" + record.getLoggerName () + "]");
         if (LoggingUtils.isPrintingSourceInfo ())
            pw.print (" " + record.getSourceClassName () + "." + record.getSourceMethodName ());
         String name = record.getLoggerName ();
         if (name != null && LoggingUtils.isSingleLineLogger (Logger.getLogger (name)))
            pw.print (' ');
         else
            pw.println ();
         pw.println (formatMessage (record));
         if (record.getThrown () != null)
            LoggingUtils.printStackTrace (record.getThrown (), pw);
         pw.flush ();
         return sw.toString ();
      }
   }
}
