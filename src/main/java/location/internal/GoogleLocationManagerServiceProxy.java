/*
 * Marshals GoogleLocationManagerService calls into binder transactions. Each method writes the
 * interface token, then its arguments in a fixed order, and sends them under a code specific to
 * that method. All calls except getLastLocation go through sendTransaction; getLastLocation
 * transacts directly so it can read a Location from the reply.
 */
package location.internal;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

public final class GoogleLocationManagerServiceProxy
  extends BaseBinderProxy
  implements GoogleLocationManagerService
{
  public GoogleLocationManagerServiceProxy(IBinder binder)
  {
    super(binder, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
  }
  
  @Override
  public final void flushLocations(LocationUpdateData updateData)
  {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(descriptor);
    ParcelHelper.writeParcelable(parcel, updateData);
    sendTransaction(parcel, 59);
  }
  
  @Override
  public final Location getLastLocation() throws RemoteException
  {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(descriptor);
    Parcel reply = Parcel.obtain();
    try
    {
      // Flag 0 makes this a blocking call that waits for the reply. readException rethrows any
      // exception the service wrote into the reply.
      remote.transact(7, data, reply, 0);
      reply.readException();
    }
    catch (RuntimeException e)
    {
      // On a runtime failure the reply is recycled before rethrowing, since it will not be read.
      reply.recycle();
      throw e;
    }
    finally
    {
      // The request parcel is recycled on every path, success or failure.
      data.recycle();
    }
    // The Location is decoded only after readException has passed, and the reply is recycled once
    // it is read.
    Location location = ParcelHelper.createParcelable(reply, Location.CREATOR);
    reply.recycle();
    return location;
  }
  
  @Override
  public final void removeLocationUpdates(LocationReceiver receiver, FusedLocationProviderCallbackStub callback)
  {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(descriptor);
    ParcelHelper.writeParcelable(parcel, receiver);
    // writeStrongBinder sends the callback stub itself, so the service can call back into this
    // process through it.
    parcel.writeStrongBinder(callback);
    sendTransaction(parcel, 89);
  }
  
  @Override
  public final void requestLocationSettings(LocationSettingsRequest request, LocationStatusCallback callback)
  {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(descriptor);
    ParcelHelper.writeParcelable(parcel, request);
    parcel.writeStrongBinder(callback);
    sendTransaction(parcel, 82);
  }
  
  @Override
  public final void requestLocationUpdates(LocationReceiver receiver, LocationRequest request, FusedLocationProviderCallbackStub callback)
  {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(descriptor);
    // The receiver, request and callback binder are written in this order, and the receiving side
    // must read them in the same order.
    ParcelHelper.writeParcelable(parcel, receiver);
    ParcelHelper.writeParcelable(parcel, request);
    parcel.writeStrongBinder(callback);
    sendTransaction(parcel, 88);
  }
}
