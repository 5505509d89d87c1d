package location.internal;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Parcelable that flushLocations carries; no caller here sets any of its fields, so it writes an
 * empty object.
 */
public final class LocationUpdateData
  extends AbstractSafeParcelable
{
  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    // Only the header and its length are written, so a reader finds an object with no fields.
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }
}
