/*
 * Parcelable wrapper around one Status, usable as a Result. It is written as SafeParcel field 1,
 * which StatusResultCreator reads back; FusedLocationProviderCallbackStub decodes it before
 * calling onResult.
 */
package location.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class StatusResult
  extends AbstractSafeParcelable
  implements Result
{
  public static final Parcelable.Creator<StatusResult> CREATOR;
  public final Status status;
  
  static
  {
    // Builds one instance over Status.RESULT_SUCCESS; the result is discarded.
    new StatusResult(Status.RESULT_SUCCESS);
    CREATOR = new StatusResultCreator();
  }
  
  public StatusResult(Status status)
  {
    this.status = status;
  }
  
  @Override
  public final Status getStatus()
  {
    return status;
  }
  
  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    // Opens a header; the length is filled in by finishObjectHeader below.
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    // Field id 1 must match the id StatusResultCreator looks for. Passing false leaves a null
    // status out of the parcel instead of writing a null marker.
    SafeParcelWriter.writeParcelable(parcel, 1, status, flags, false);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }
}
