/*
 * Notifier built from a LocationAvailability value, which it does not keep. Running it only casts
 * the listener to LocationCallback.
 */
package location.internal;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;

public final class LocationAvailabilityNotifier
  implements ListenerHolder.Notifier
{
  public LocationAvailabilityNotifier(LocationAvailability availability) {}
  
  @Override
  public final void notifyListener(Object listener)
  {
    // A listener that is not a LocationCallback makes this cast throw ClassCastException.
    LocationCallback callback = (LocationCallback)listener;
  }
  
  @Override
  public final void onNotifyListenerFailed() {}
}
