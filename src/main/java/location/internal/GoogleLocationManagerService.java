/*
 * Client-side view of the location service's binder calls. GoogleLocationManagerClient obtains it
 * either as an in-process object or as a GoogleLocationManagerServiceProxy.
 */
package location.internal;

import android.location.Location;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

public abstract interface GoogleLocationManagerService
  extends IInterface
{
  @Deprecated
  public abstract void flushLocations(LocationUpdateData updateData);
  
  /**
   * Declares RemoteException because, unlike the other calls, it waits for a reply carrying the
   * Location.
   */
  @Deprecated
  public abstract Location getLastLocation() throws RemoteException;
  
  public abstract void removeLocationUpdates(LocationReceiver receiver, FusedLocationProviderCallbackStub callback);
  
  @Deprecated
  public abstract void requestLocationSettings(LocationSettingsRequest request, LocationStatusCallback callback);
  
  public abstract void requestLocationUpdates(LocationReceiver receiver, LocationRequest request, FusedLocationProviderCallbackStub callback);
}
