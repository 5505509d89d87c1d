/*
 * Pairs a LocationResult with LocationCallback.onLocationResult, so a ListenerHolder can hand it
 * to the callback it holds.
 */
package location.internal;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

/**
 * Delivers one LocationResult to a LocationCallback.
 */
public final class LocationResultNotifier
  implements ListenerHolder.Notifier
{
  /**
   * Delivered as the same object. The cast in notifyListener fails for any listener that is not a
   * LocationCallback.
   */
  public final LocationResult result;
  
  public LocationResultNotifier(LocationResult result)
  {
    this.result = result;
  }
  
  @Override
  public final void notifyListener(Object listener)
  {
    ((LocationCallback)listener).onLocationResult(result);
  }
  
  @Override
  public final void onNotifyListenerFailed() {}
}
