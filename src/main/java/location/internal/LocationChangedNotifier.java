/*
 * Pairs a Location with LocationListener.onLocationChanged, so a ListenerHolder can deliver it to
 * the listener it holds.
 */
package location.internal;

import android.location.Location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationListener;

/**
 * Delivers one Location to a LocationListener.
 */
public final class LocationChangedNotifier
  implements ListenerHolder.Notifier
{
  /**
   * The same object reaches the listener unchanged. The cast in notifyListener fails for any
   * listener that is not a LocationListener.
   */
  public final Location location;
  
  public LocationChangedNotifier(Location location)
  {
    this.location = location;
  }
  
  @Override
  public final void notifyListener(Object listener)
  {
    ((LocationListener)listener).onLocationChanged(location);
  }
  
  @Override
  public final void onNotifyListenerFailed() {}
}
