/*
 * Rebuilds a ClientAttributionInfo from a SafeParcel. It reads field records until the end
 * position given by the header, stores each known field by its id and skips unknown ids. It then
 * passes the collected values to the constructor, which copies the feature list into an immutable
 * one.
 */
package location.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

public final class ClientAttributionInfoCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // Fields absent from the parcel keep these defaults: an empty feature list, null strings and
    // fallback, and zero ints. A field that appears twice keeps its last value.
    List features = RegularImmutableList.EMPTY;
    String packageName = null;
    String attributionTag = null;
    String tag = null;
    ClientAttributionInfo fallback = null;
    int versionCode = 0;
    int uid = 0;
    int permissionLevel = 0;
    int header;
    while (parcel.dataPosition() < end)
    {
      header = parcel.readInt();
      // The cast keeps the low 16 bits of the header, which hold the field id; for example, a
      // header of 0x00040003 gives id 3, the package name.
      switch ((char)header)
      {
      default: 
        SafeParcelReader.skipUnknownField(parcel, header);
        break;
      case 8: 
        features = SafeParcelReader.createTypedList(parcel, header, Feature.CREATOR);
        break;
      case 7: 
        // The fallback has the same format, so this runs a full nested read through the same
        // creator.
        fallback = SafeParcelReader.createParcelable(parcel, header, ClientAttributionInfo.CREATOR);
        break;
      case 6: 
        tag = SafeParcelReader.createString(parcel, header);
        break;
      case 5: 
        permissionLevel = SafeParcelReader.readInt(parcel, header);
        break;
      case 4: 
        attributionTag = SafeParcelReader.createString(parcel, header);
        break;
      case 3: 
        packageName = SafeParcelReader.createString(parcel, header);
        break;
      case 2: 
        uid = SafeParcelReader.readInt(parcel, header);
        break;
      case 1: 
        versionCode = SafeParcelReader.readInt(parcel, header);
      }
    }
    // Throws if reading did not stop exactly at the recorded end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new ClientAttributionInfo(versionCode, uid, packageName, attributionTag, tag, permissionLevel, features, fallback);
  }
  
  @Override
  public final Object[] newArray(int size)
  {
    return new ClientAttributionInfo[size];
  }
}
