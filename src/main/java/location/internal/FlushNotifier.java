/*
 * Notifier that LocationStatusHelper.onFlushed hands to the listener holder. When the holder runs
 * it, it clears the helper's registry instead of calling the listener.
 */
package location.internal;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationListener;

public final class FlushNotifier
  implements ListenerHolder.Notifier
{
  public final LocationStatusHelper parent;
  
  public FlushNotifier(LocationStatusHelper parent)
  {
    this.parent = parent;
  }
  
  @Override
  public final void notifyListener(Object listener)
  {
    // A listener that is not a LocationListener makes this cast throw before the registry is
    // cleared.
    LocationListener locationListener = (LocationListener)listener;
    parent.listenerRegistry.clear();
  }
  
  @Override
  public final void onNotifyListenerFailed() {}
}
