package location.internal;

import android.location.Location;

/**
 * Delivers one Location to a z3.c_2 listener.
 */
public final class LocationChangedNotifier
  implements k3.i_2.b_2
{
  public final Location location;
  
  public LocationChangedNotifier(Location location)
  {
    this.location = location;
  }
  
  @Override
  public final void a(Object listener)
  {
    ((z3.c_2)listener).onLocationChanged(location);
  }
  
  /**
   * Nothing to release when delivery is not made.
   */
  @Override
  public final void b() {}
}
