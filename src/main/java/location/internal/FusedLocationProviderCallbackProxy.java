package location.internal;

import android.os.IBinder;
import android.os.Parcel;

public final class FusedLocationProviderCallbackProxy
  extends BaseBinderProxy
  implements FusedLocationProviderCallback
{
  /**
   * The descriptor must match the one the remote stub checks.
   */
  public FusedLocationProviderCallbackProxy(IBinder binder)
  {
    super(binder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
  }
  
  /**
   * Sends code 2, which the stub answers with onFlushComplete.
   */
  @Override
  public final void onFlushComplete()
  {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(descriptor);
    sendTransaction(parcel, 2);
  }
  
  /**
   * Sends code 1 with the result, which the stub reads back for onResult.
   */
  @Override
  public final void onResult(StatusResult result)
  {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(descriptor);
    ParcelHelper.writeParcelable(parcel, result);
    sendTransaction(parcel, 1);
  }
}
