package location.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

/**
 * Parcelable wrapper that carries one Status across the binder.
 */
public final class StatusResult
  extends m3.a_2
  implements j3.f
{
  public static final Parcelable.Creator<StatusResult> CREATOR;
  public final Status status;
  
  static
  {
    // Builds one instance over Status.f; the result is discarded.
    new StatusResult(Status.f);
    CREATOR = new StatusResultCreator();
  }
  
  public StatusResult(Status status)
  {
    this.status = status;
  }
  
  @Override
  public final Status i()
  {
    return status;
  }
  
  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    // Opens a header; the length is filled in by i0 below.
    int start = r3.a_2.g0(parcel, 20293);
    // Field id 1 must match the id StatusResultCreator reads.
    r3.a_2.a0(parcel, 1, status, flags);
    r3.a_2.i0(parcel, start);
  }
}
