package location.internal;

import com.google.android.gms.common.api.internal.ListenerHolder;

/**
 * Holds the ListenerHolder of one registration, a LocationCallback or a LocationListener.
 */
public final class LocationCallbackRegistry
  implements ListenerRegistry
{
  private ListenerHolder listenerHolder;
  
  /**
   * Clears the holder, so that it drops its listener.
   */
  @Override
  public final synchronized void clear()
  {
    // Throws NullPointerException when no holder has been set yet.
    listenerHolder.clear();
  }
  
  @Override
  public final synchronized ListenerHolder getListenerHolder()
  {
    return listenerHolder;
  }
  
  @Override
  public final synchronized void setListenerHolder(ListenerHolder holder)
  {
    // Synchronized like clear(), so clear() always sees the holder set last.
    listenerHolder = holder;
  }
}
