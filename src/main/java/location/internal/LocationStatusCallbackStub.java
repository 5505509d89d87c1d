/*
 * Receiving side of the status callback binder. Transaction code 1 carries a Status followed by a
 * Location, which together settle the completion source; any other code is left unhandled.
 */
package location.internal;

import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;

public abstract class LocationStatusCallbackStub
  extends BaseBinderStub
{
  public LocationStatusCallbackStub()
  {
    super("com.google.android.gms.location.internal.ILocationStatusCallback", 1);
  }
  
  @Override
  public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
  {
    switch (code)
    {
    default: 
      return false;
    case 1: 
      // The read order is fixed, Status first and then Location, and the parcel is finished before
      // the task is touched.
      Status status = ParcelHelper.createParcelable(data, Status.CREATOR);
      Location location = ParcelHelper.createParcelable(data, Location.CREATOR);
      ParcelHelper.finishReading(data);
      // Every concrete subclass must be a LocationStatusCallback for this cast to work. A
      // successful status completes the task with the Location; any other status fails it with an
      // ApiException.
      TaskUtil.setResultOrApiException(status, location, ((LocationStatusCallback)this).completionSource);
    }
    return true;
  }
}
