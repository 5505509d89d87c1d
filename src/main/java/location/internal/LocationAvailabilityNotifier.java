package location.internal;

import com.google.android.gms.location.LocationAvailability;

/**
 * Accepts an availability value but does not forward it.
 */
public final class LocationAvailabilityNotifier
  implements k3.i_2.b_2
{
  public LocationAvailabilityNotifier(LocationAvailability availability) {}
  
  @Override
  public final void a(Object listener)
  {
    z3.b_2 callback = (z3.b_2)listener;
  }
  
  @Override
  public final void b() {}
}
