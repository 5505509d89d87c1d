/*
 * Notifier that LocationCallbackHelper.onFlushed hands to the listener holder. When the holder
 * runs it, it clears the helper's registry instead of calling the callback.
 */
package location.internal;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationCallback;

public final class UpdateNotifier
  implements ListenerHolder.Notifier
{
  public final LocationCallbackHelper parent;
  
  public UpdateNotifier(LocationCallbackHelper parent)
  {
    this.parent = parent;
  }
  
  @Override
  public final void notifyListener(Object listener)
  {
    // A listener that is not a LocationCallback makes this cast throw before the registry is
    // cleared.
    LocationCallback callback = (LocationCallback)listener;
    parent.listenerRegistry.clear();
  }
  
  @Override
  public final void onNotifyListenerFailed() {}
}
