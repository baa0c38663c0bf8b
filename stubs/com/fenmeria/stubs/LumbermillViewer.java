// Stands in for the Lumbermill log viewer that LumbermillSocketHandler sends its records to.
package com.fenmeria.stubs;

import java.io.EOFException;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.LogRecord;

/**
 * Listens on the port given as first argument (default 4445), reads the serialized
 * <code>LogRecord</code>s of each connection and prints each as one line: level, logger, message.
 */
public class LumbermillViewer implements Runnable
{
   private final Socket socket;

   private LumbermillViewer (Socket socket)
   {
      this.socket = socket;
   }

   public static void main (String[] args) throws Exception
   {
      int port = args.length > 0 ? Integer.parseInt (args[0]) : 4445;
      ServerSocket server = new ServerSocket (port);
      System.out.println ("Lumbermill stand-in listening on port " + port);
      while (true)
      {
         new Thread (new LumbermillViewer (server.accept ())).start ();
      }
   }

   public void run ()
   {
      try
      {
         ObjectInputStream in = new ObjectInputStream (socket.getInputStream ());
         while (true)
         {
            LogRecord record = (LogRecord)in.readObject ();
            System.out.println (record.getLevel () + " " + record.getLoggerName () + " " + record.getMessage ());
         }
      }
      catch (EOFException e)
      {
         // the sender closed the connection
      }
      catch (Exception e)
      {
         System.out.println ("Connection ended: " + e);
      }
   }
}
