/*
 * Passes each log record, flush and close on to every Handler registered in the default Lookup,
 * and refreshes that set of handlers whenever the lookup result changes.
 */
package com.fenmeria.modules.utils.logging;

import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public final class LookupDelegatorHandler extends Handler implements LookupListener
{
   private Lookup.Result registry = Lookup.getDefault().lookupResult(Handler.class);

   /**
    * A snapshot of the registered handlers. resultChanged replaces it with a new collection rather
    * than editing it, so each loop walks whichever collection was current when it started.
    */
   private Collection handlers = registry.allInstances();

   public LookupDelegatorHandler()
   {
      // Registering here lets resultChanged pick up handlers added or removed after construction.
      registry.addLookupListener(this);
   }

   @Override
   public final void publish(LogRecord record)
   {
      for (Iterator iterator = handlers.iterator(); iterator.hasNext();)
      {
         Handler handler = (Handler) iterator.next();
         handler.publish(record);
      }
   }

   @Override
   public final void flush()
   {
      for (Iterator iterator = handlers.iterator(); iterator.hasNext();)
      {
         Handler handler = (Handler) iterator.next();
         handler.flush();
      }
   }

   @Override
   public final void close()
   {
      for (Iterator iterator = handlers.iterator(); iterator.hasNext();)
      {
         Handler handler = (Handler) iterator.next();
         handler.close();
      }
   }

   @Override
   public final void resultChanged(LookupEvent event)
   {
      handlers = registry.allInstances();
   }
}
