/*
 * Flush handler for location callbacks. onFlushed fetches the registry's ListenerHolder and hands
 * it an UpdateNotifier, which clears this same registry when run.
 */
package location.internal;

import com.google.android.gms.common.api.internal.ListenerHolder;

/**
 * Clears its registry's listener holder when onFlushed() runs.
 */
public final class LocationCallbackHelper
  implements LocationCallbackFlushHandler
{
  public final ListenerRegistry listenerRegistry;
  
  public LocationCallbackHelper(LocationCallbackRegistry registry)
  {
    listenerRegistry = registry;
  }
  
  @Override
  public final void onFlushed()
  {
    // getListenerHolder must return a holder here, or the next line throws NullPointerException.
    ListenerHolder holder = listenerRegistry.getListenerHolder();
    holder.notifyListener(new UpdateNotifier(this));
  }
}
