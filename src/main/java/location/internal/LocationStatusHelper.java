/*
 * Flush handler for location listeners. onFlushed hands a FlushNotifier to the registry's
 * ListenerHolder, and that notifier clears this same registry when run.
 */
package location.internal;

import com.google.android.gms.common.api.internal.ListenerHolder;

/**
 * Clears its registry's listener holder when onFlushed() runs.
 */
public final class LocationStatusHelper
  implements LocationListenerFlushHandler
{
  public final ListenerRegistry listenerRegistry;
  
  public LocationStatusHelper(LocationCallbackRegistry registry)
  {
    listenerRegistry = registry;
  }
  
  @Override
  public final void onFlushed()
  {
    // getListenerHolder must return a holder here, or the next line throws NullPointerException.
    ListenerHolder holder = listenerRegistry.getListenerHolder();
    holder.notifyListener(new FlushNotifier(this));
  }
}
