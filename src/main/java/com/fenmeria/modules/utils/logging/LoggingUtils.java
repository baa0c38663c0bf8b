package com.fenmeria.modules.utils.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class LoggingUtils
{
   /**
    * The root logger handle.
    */
   public static final Logger ROOT = Logger.getLogger ("");

   /**
    * The global logger handle.
    */
   public static final Logger GLOBAL = Logger.getLogger ("global");

   /**
    * Default logging configuration.
    */
   public final static String DEFAULT_LOGGING_CONFIG = "logging.properties";

   /**
    * Default formatter for Handlers.
    */
   public static Formatter DEFAULT_FORMATTER = LoggingConfig.MyFormatter.INSTANCE;

   /**
    * Delegates to LoggingConfig's quiet variant of initialize().
    */
   public static void initializeQuietly() {LoggingConfig.initializeQuietly();}

   /**
    * Initializes the logging system.
    */
   public static final void initialize()
   {
      LoggingConfig.initialize();
   }

   /**
    * Disabled.
    */
   private LoggingUtils ()
   {
   }

   /**
    * Creates a <code>Logger</code> for <code>obj</code>'s class.
    *
    * @param obj The object for whos class the logger should be created.
    */
   public static Logger getLogger (final Object obj)
   {
      // obj must be non-null. The logger is named after the runtime class, so a subclass instance
      // gets the subclass's logger, not the declaring class's.
      return getLogger (obj.getClass ());
   }

   /**
    * Creates a <code>Logger</code> for <code>cls</code>.
    *
    * @param cls The class for which a logger should be created.
    */
   public static Logger getLogger (final Class cls)
   {
      return Logger.getLogger (cls.getName ());
   }

   /**
    * If true {@link Logger}<code>logger</code> is configured as single line.
    * If false and {@link Logger}<code>logger</code> is not marked as single line
    * nothing happens.
    *
    * @param logger     Logger instance to configure.
    * @param singleLine true if this logger should print logs in a single line,
    *                   false resets an existing mark (else nothing happens).
    */
   public static void setSingleLineLogger (Logger logger, boolean singleLine)
   {
      final String key = "java.util.logging.singleline." + logger.getName ();
      if (singleLine || System.getProperties ().containsKey (key))
         System.getProperties ().put (key, String.valueOf (singleLine));
   }

   /**
    * Tests if {@link Logger}<code>logger</code> is marked as single line.
    *
    * @param logger Logger instance to test.
    * @return true if marked as single line, false otherwise.
    */
   public static boolean isSingleLineLogger (Logger logger)
   {
      return Boolean.getBoolean ("java.util.logging.singleline." + logger.getName ());
   }

   /**
    * Reads log configuration from System.getProperty ("user.dir") +
    * {@link #DEFAULT_LOGGING_CONFIG}.
    * @return the file read, or looked for when it does not exist.
    */
   public static File readApplicationConfiguration()
   {
      // An explicit java.util.logging.config.file system property wins. Otherwise
      // logging.properties in the working directory is used.
      String s = System.getProperty("java.util.logging.config.file", System.getProperty("user.dir") + File.separator + DEFAULT_LOGGING_CONFIG);
      File file = new File(s);
      readConfiguration(file);
      return file;
   }

   /**
    * Reads a logging configuration from the given <code>file</code>.
    */
   public static void readConfiguration (File file)
   {
      // A missing file is skipped silently and the current configuration stays in place.
      if (file.exists ())
      {
         try (FileInputStream fin = new FileInputStream (file))
         {
            // LogManager.readConfiguration resets all loggers and handlers before applying the new
            // properties, so handlers added in code are dropped.
            LogManager.getLogManager ().readConfiguration (fin);
         }
         catch (Exception e)
         {
            // Read errors are only logged as a warning; the caller is not told.
            Logger.getLogger (LoggingUtils.class.getName ()).log (
               Level.WARNING,
               "Could not read logging configuration from " + file + ": " + e.getMessage (),
               e);
         }
      }
   }

   /**
    * Returns an Array of Handlers that are parents of <code>logger</code>
    * until <code>logger</code> is the root logger or one of its parents
    * has <code>useParentHandlers</code> set to <code>false</code>.
    * The Handlers are ordered from bottom to top, i.e. the Handlers first in
    * the Array would be called by Logger logger on its log requests.
    *
    * @param logger             the logger instance for which to get the parent
    *                           Handlers.
    * @param walkHandlerHierarchy if true this method walks the Logger hierarchy
    *                           and adds each Handler of all parents of this
    *                           instance to the total set of Handlers, otherwise
    *                           only the direct parents Handlers are returned.
    * @return An Array containing all Handlers which <code>logger</code> logs to.
    */
   public static Handler[] getParentHandlers (Logger logger, boolean walkHandlerHierarchy)
   {
      // Stays null unless a parent contributes handlers. It is turned into an empty array below,
      // so callers never get null.
      Handler[] handlerArr = null;

      // do we use Handlers from the parent Logger?
      if (logger.getUseParentHandlers ())
      {
         // Only the root logger has no parent, so the walk ends there at the latest.
         Logger parent = logger.getParent ();
         if (parent != null)
         {
            handlerArr = parent.getHandlers ();
            if (walkHandlerHierarchy)
            {
               List handlerList = new ArrayList ();
               if (handlerArr != null)
               {
                  // The nearest parent's handlers go first, matching the order in which the logger
                  // publishes upward.
                  handlerList.addAll (Arrays.asList (handlerArr));
               }
               // The recursive result is never null. Recursion stops at the first ancestor whose
               // useParentHandlers is false, after that ancestor's own handlers were added.
               handlerList.addAll (Arrays.asList (getParentHandlers (parent, walkHandlerHierarchy)));
               handlerArr = (Handler[])handlerList.toArray (new Handler[handlerList.size ()]);
            }
         }
      }

      // if we have null - create an empty array
      if (handlerArr == null)
         handlerArr = new Handler[0];

      return handlerArr;
   }

   /**
    * Finds all Loggers that are currently defined.
    *
    * @return A Map with the logger names as keys and their level as value of
    * the  found Loggers.
    */
   public static Map getExistingLoggerNames ()
   {
      // TreeMap keeps the result sorted by logger name. The root logger appears under the empty
      // name.
      Map loggerMap = new TreeMap ();

      for (final Enumeration loggerNames = LogManager.getLogManager ().getLoggerNames (); loggerNames.hasMoreElements ();)
      {
         String loggerKey = (String)loggerNames.nextElement ();
         // The value is null for loggers that inherit their level instead of setting one.
         loggerMap.put (loggerKey, Logger.getLogger (loggerKey).getLevel ());
      }

      return loggerMap;
   }

   /**
    * Finds all Loggers that are defined in the {@link Properties}
    * of the currently used {@link LogManager}.
    *
    * @return A Map with the logger names as keys and their (parsed from
    * the <code>Properties</code>) Level as value of the found Loggers.
    */
   public static Map getDefinedLoggerNames ()
   {
      Map loggerMap = new TreeMap ();

      try
      {
         // run through log manager properties
         Field f = LogManager.class.getDeclaredField ("props");
         // Reads the LogManager's private properties by reflection. If the field is missing,
         // inaccessible or of another type, the Throwable catch below prints the trace and only
         // live loggers are reported.
         f.setAccessible (true);
         if (f != null && f.getType ().equals (Properties.class))
         {
            Properties p = (Properties)f.get (LogManager.getLogManager ());
            for (final Enumeration e = p.propertyNames (); e.hasMoreElements ();)
            {
               String key = (String)e.nextElement ();
               if (key.endsWith (".level"))
               {
                  String levelStr = p.getProperty (key);
                  // Strips the suffix, e.g. "com.foo.level" gives "com.foo" and ".level" gives ""
                  // (the root logger).
                  String loggerName = key.substring (0, key.lastIndexOf ("."));
                  // Keys such as java.util.logging.ConsoleHandler.level set handler levels, not
                  // logger levels, so they are left out.
                  boolean isDefaultHandler = loggerName.startsWith ("java.util.logging.") && loggerName.endsWith ("Handler");
                  if (!isDefaultHandler)
                  {
                     try
                     {
                        // Values that Level.parse rejects are dropped rather than failing the
                        // whole listing.
                        loggerMap.put (loggerName, Level.parse (levelStr));
                     }
                     catch (IllegalArgumentException ignore)
                     {
                     }
                  }
               }
            }
         }
      }
      catch (Throwable t)
      {
         printStackTrace (t);
      }

      // run through created loggers and add their levels, wipe out those without a level
      for (Enumeration e = LogManager.getLogManager ().getLoggerNames (); e.hasMoreElements ();)
      {
         // Live loggers override the configured level. A live logger with no level of its own is
         // removed even if the properties name one.
         String logName = (String)e.nextElement ();
         Level level = Logger.getLogger (logName).getLevel ();
         if (level != null)
         {
            loggerMap.put (logName, level);
         }
         else
         {
            loggerMap.remove (logName);
         }
      }

      return loggerMap;
   }

   /**
    * Prints out all Loggers that are currently defined.
    *
    * @see #getExistingLoggerNames
    */
   public static void printExistingLoggers ()
   {
      Map loggerMap = getExistingLoggerNames ();
      printLoggerMap (loggerMap);
   }

   /**
    * Prints out all Loggers that are defined in the <code>Properties</code>
    * of the currently used <code>LogManager</code>.
    *
    * @see #getDefinedLoggerNames
    */
   public static void printDefinedLoggers ()
   {
      Map loggerMap = getDefinedLoggerNames ();
      printLoggerMap (loggerMap);
   }

   /**
    * Prints out all loggers of <code>loggerMap</code>.
    *
    * @param loggerMap the Map containing the keys (the Logger names) and the
    *                  values (the Levels of the Loggers).
    */
   private static void printLoggerMap (Map loggerMap)
   {
      Set keySet = loggerMap.keySet ();
      for (Iterator iter = keySet.iterator (); iter.hasNext ();)
      {
         String loggerName = (String)iter.next ();
         System.out.println ("["+loggerName+"] "+loggerMap.get (loggerName));
      }
   }

   /**
    * Activates logging to the Lumbermill application as specified by the system
    * properties. The following properties are checked:
    * <ul>
    * <li>"com.fenmeria.modules.utils.logging.LumbermillSocketHandler.host": the host name to connect
    *     to the application, default is <code>localhost</code>
    * <li>"com.fenmeria.modules.utils.logging.LumbermillSocketHandler.port": the port number to
    *     connect to the application, default is 4445
    * <li>"com.fenmeria.modules.utils.logging.LumbermillSocketHandler.ALL": the full qualified
    *     class name of the logger that should be set to the level ALL for
    *     logging, default is nothing.
    * </ul>
    * The Lumbermill application is initially not available, the connection
    * is first established if you actually connect Lumbermill and then log
    * something.
    *
    * @see #activateLumbermillLogging(String,int)
    */
   public static void activateLumbermillLogging ()
   {
      // Host and port come from system properties keyed by the handler's class name, falling back
      // to localhost and 4445.
      String className = LumbermillSocketHandler.class.getName ();
      activateLumbermillLogging (
         System.getProperty (className + ".host", LumbermillSocketHandler.DEFAULT_HOST),
         LoggingConfig.getIntegerProperty (className + ".port", LumbermillSocketHandler.DEFAULT_PORT));
   }

   /**
    * Activates logging to the {@link com.fenmeria.modules.utils.logging.LumbermillSocketHandler}
    * on the given <code>host</code> and <code>port</code>. The Lumbermill application
    * is initially not available, the connection is first established if you
    * actually connect Lumbermill and then log something.
    *
    * @param host The host name to connect to.
    * @param port The port to connect to.
    */
   public static void activateLumbermillLogging (String host, int port)
   {
      // optionally set the configured logger to level ALL
      String allClassName =
         System.getProperty (LumbermillSocketHandler.class.getName () + ".ALL", null);
      // If the property is unset, no logger level is changed.
      if (allClassName != null)
      {
         Logger.getLogger (allClassName).setLevel (Level.ALL);
      }

      // do we have already a Lumbermill socket handler for this target?
      boolean contains = false;
      // Only the root logger is searched, since that is where the handler is added below.
      Handler[] handlers = ROOT.getHandlers ();
      for (int i = 0; i < handlers.length; i++)
      {
         if (handlers[i] instanceof LumbermillSocketHandler)
         {
            LumbermillSocketHandler lsh = (LumbermillSocketHandler)handlers[i];
            // A handler counts as already present only if both port and host match, so repeated
            // calls with the same target add nothing.
            if (lsh.getPort () == port && lsh.getHost ().equals (host))
            {
               contains = true;
               break;
            }
         }
      }

      // if target not found create and add a new handler
      if (!contains)
      {
         try
         {
            // The constructor tries to connect at once. If that fails, publish retries later.
            LumbermillSocketHandler lsh = createLumbermillSocketHandler(host, port);
            ROOT.addHandler(lsh);
         }
         catch (SecurityException e)
         {
            Logger.getLogger(LoggingUtils.class.getName()).log(
                  Level.WARNING, "Could not add Lumbermill socket handler to root logger: " + e.getMessage(), e);
            // Rethrown unchecked so the caller sees that no handler was installed.
            throw new RuntimeException(e);
         }
      }
   }

   /**
    * Creates a <code>LumbermillSocketHandler</code> with default parameters
    *
    * @return      a new <code>LumbermillSocketHandler</code>
    */
   public static LumbermillSocketHandler createLumbermillSocketHandler ()
   {
      return new LumbermillSocketHandler ();
   }

   /**
    * Creates a <code>LumbermillSocketHandler</code> to the specified
    * <code>host</code> and <code>port</code>.
    *
    * @param   host    the host name to connect to
    * @param   port    the port to connect to
    * @return               a new <code>LumbermillSocketHandler</code>
    */
   public static LumbermillSocketHandler createLumbermillSocketHandler (String host, int port)
   {
      return new LumbermillSocketHandler (host, port);
   }

   public static boolean isPrintingSourceInfo ()
   {
      // Source info is printed only when it is both enabled and available.
      return LoggingConfig.printSourceInfo && LoggingConfig.isSourceInfoAvailable ();
   }

   public static void printStackTrace (Throwable t)
   {
      // Auto-flush makes each println reach System.err at once.
      printStackTrace (t, new PrintWriter (System.err, true));
   }

   public static void printStackTrace (Throwable t, PrintWriter pw)
   {
      StackTraceElement[] ste = t.getStackTrace ();

      // A fresh Throwable captures the current call stack, which shares its bottom frames with t's
      // stack when t was thrown below a caller of this method.
      StackTraceElement[] currentSte = new Throwable ().getStackTrace ();
      // Compare both stacks from the bottom; the first differing frame
      // is marked as the place where the Throwable was caught.
      int printTo = -1;
      // Example: ste has 5 frames and the current stack has 4, and the last 2 match. The third
      // from the bottom differs, so printTo = 5 - 3 = 2. If no frame differs within the shorter
      // length, printTo stays -1 and no frame is marked.
      int shorterLength = Math.min (ste.length, currentSte.length);
      for (int n = 1; n <= shorterLength; n++)
      {
         if (!ste[ste.length - n].equals (currentSte[currentSte.length - n]))
         {
            printTo = ste.length - n;
            break;
         }
      }
      // Only the outermost throwable gets the marker; causes are printed with -1.
      printTraceTo (pw, t, null, printTo);
   }

   private static void printTraceTo (PrintWriter pw, Throwable t, Throwable causedBy, int printTo)
   {
      boolean overridesPrintStackTrace = false;
      try
      {
         // getMethod also finds inherited public methods, so the declaring class tells whether a
         // subclass replaced Throwable's version.
         overridesPrintStackTrace =
            t.getClass ().getMethod ("printStackTrace", new Class[]{PrintWriter.class}).getDeclaringClass () != Throwable.class;
      }
      catch (NoSuchMethodException e)
      {
         // Throwable itself declares printStackTrace(PrintWriter), so this lookup cannot fail.
         assert false : e;
      }
      // throwable overrode the printStackTrace(PrintWriter)
      // method, we can use that now.
      if (overridesPrintStackTrace)
      {
         // A custom printout is used as it is, so the [catch] marker and frame trimming do not
         // apply to it.
         t.printStackTrace (pw);
      }
      else
      {
         Throwable cause = t.getCause ();
         if (cause != null)
         {
            // The cause is printed first and its wrapper after "Caused: ", the reverse of the
            // standard order.
            printTraceTo (pw, cause, t, -1);
            pw.print ("Caused: ");
         }

         String message = t.toString ();
         if (cause != null)
         {
            String causeMsg = ": " + cause;
            // Throwable(Throwable cause) builds its message from cause.toString(). So
            // "java.lang.RuntimeException: java.io.IOException: x" is shortened to
            // "java.lang.RuntimeException" rather than repeating the cause.
            if (message.endsWith (causeMsg))
            {
               message = message.substring (0, message.length () - causeMsg.length ());
            }
         }
         pw.println (message);

         StackTraceElement[] ste = t.getStackTrace ();
         int stop = ste.length;
         if (causedBy != null)
         {
            StackTraceElement[] causeSte = causedBy.getStackTrace ();
            while (stop > 0)
            {
               // Aligns both stacks from the bottom. Trailing frames shared with the wrapper are
               // dropped because the wrapper prints them. Example: the cause has 6 frames, the
               // wrapper 4, and the last 3 are equal, so stop goes from 6 to 3.
               int causeIndex = causeSte.length + stop - ste.length;
               // causeIndex > 0 ends the trimming once the wrapper's frames run out.
               if (causeIndex > 0 && causeSte[causeIndex - 1].equals (ste[stop - 1]))
               {
                  --stop;
               }
               else break;
            }
         }

         for (int i = 0; i < stop; i++)
         {
            // Marks the frame where the thrown stack and the catching stack diverged.
            if (i == printTo)
            {
               pw.print ("[catch] at ");
            }
            else
            {
               pw.print ("\tat ");
            }
            pw.println (ste[i]);
         }
      }
   }

   /**
    * Replaces all ConsoleHandlers configured in the default logging configuration
    * by the given handler.
    */
   public static void replaceConsoleHandler(Handler newConsoleHandler)
   {
      for (final Enumeration loggerNames = LogManager.getLogManager().getLoggerNames(); loggerNames.hasMoreElements();)
      {
         String name = (String) loggerNames.nextElement();
         Logger l = LogManager.getLogManager().getLogger(name);
         Handler[] handlers = l.getHandlers();
         for (int i = 0; i < handlers.length; i++)
         {
            Handler handler = handlers[i];
            // Exact class match, so ConsoleHandler subclasses are left in place.
            if (handler.getClass().equals(ConsoleHandler.class))
            {
               l.removeHandler(handler);
               // The same handler instance is added to every logger that had a ConsoleHandler.
               l.addHandler(newConsoleHandler);
            }
         }
      }
   }

   public static void main (String[] args)
   {
      try (FileInputStream in = new FileInputStream (new File ("properties.ini")))
      {
         // System properties are loaded before initialize so the logging setup sees them. A
         // missing file only prints its trace.
         System.getProperties ().load (in);
      }
      catch (IOException e)
      {
         e.printStackTrace ();
      }
      try (FileInputStream in = new FileInputStream (new File ("C:/home/user/.Delta2D/properties.ini")))
      {
         System.getProperties ().load (in);
      }
      catch (IOException e)
      {
         e.printStackTrace ();
      }
      LoggingUtils.initialize ();
      printDefinedLoggers ();
      printDefinedLoggers ();
      System.exit (0);
   }
}
