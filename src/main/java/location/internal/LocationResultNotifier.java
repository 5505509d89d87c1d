package location.internal;

import com.google.android.gms.location.LocationResult;

/**
 * Delivers one LocationResult to a z3.b_2 listener.
 */
public final class LocationResultNotifier
  implements k3.i_2.b_2
{
  public final LocationResult result;
  
  public LocationResultNotifier(LocationResult result)
  {
    this.result = result;
  }
  
  @Override
  public final void a(Object listener)
  {
    ((z3.b_2)listener).a(result);
  }
  
  /**
   * Nothing to release when delivery is not made.
   */
  @Override
  public final void b() {}
}
