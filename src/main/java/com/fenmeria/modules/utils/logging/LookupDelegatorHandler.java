package com.fenmeria.modules.utils.logging;

import com.fenmeria.install4j.environment.ProviderRegistry;
import com.fenmeria.install4j.environment.RegistryEvent;
import com.fenmeria.install4j.environment.RegistryListener;
import com.fenmeria.install4j.environment.ServiceLocator;

import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public final class LookupDelegatorHandler extends Handler implements RegistryListener
{
   /**
    * Field initializers run in order, so registry must be set before handlers is read from it.
    */
   private ProviderRegistry registry = ServiceLocator.getDefault().lookupResult(Handler.class);

   private Collection handlers = registry.allInstances();

   public LookupDelegatorHandler()
   {
      // Registered so that handlers follows later registry changes.
      registry.addListener(this);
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
   public final void resultChanged(RegistryEvent event)
   {
      // Replaces the whole collection instead of changing it, so a publish, flush or close loop
      // already running keeps iterating the old one.
      handlers = registry.allInstances();
   }
}
