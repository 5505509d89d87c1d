/*
 * Receiving side of the callback binder. It decodes incoming transactions with the codes
 * FusedLocationProviderCallbackProxy sends, and calls onResult or onFlushComplete on the subclass.
 */
package location.internal;

import android.os.Parcel;

public abstract class FusedLocationProviderCallbackStub
  extends BaseBinderStub
  implements FusedLocationProviderCallback
{
  public FusedLocationProviderCallbackStub()
  {
    super("com.google.android.gms.location.internal.IFusedLocationProviderCallback", 1);
  }
  
  @Override
  public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
  {
    StatusResult result;
    switch (code)
    {
    // Unknown codes return false, so the transaction is reported as unhandled.
    default: 
      return false;
    case 2: 
      onFlushComplete();
      break;
    case 1: 
      // The StatusResult is read and the parcel finished before onResult runs, so the subclass
      // only ever sees a fully decoded result.
      result = ParcelHelper.createParcelable(data, StatusResult.CREATOR);
      ParcelHelper.finishReading(data);
      onResult(result);
    }
    return true;
  }
}
