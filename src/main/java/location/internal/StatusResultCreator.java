/*
 * Rebuilds a StatusResult by scanning field records up to the end given by the header. It keeps
 * the Status from field 1 and skips every other id.
 */
package location.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusResultCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // If field 1 is absent, the result wraps a null status; if it repeats, the last one wins.
    Status status = null;
    while (parcel.dataPosition() < end)
    {
      int header = parcel.readInt();
      // The cast keeps the low 16 bits, which hold the field id; for example, a header of
      // 0x00100001 gives id 1.
      int fieldId = (char)header;
      if (fieldId != 1) {
        SafeParcelReader.skipUnknownField(parcel, header);
      } else {
        status = SafeParcelReader.createParcelable(parcel, header, Status.CREATOR);
      }
    }
    // Throws if reading did not stop exactly at the recorded end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new StatusResult(status);
  }
  
  @Override
  public final Object[] newArray(int size)
  {
    return new StatusResult[size];
  }
}
