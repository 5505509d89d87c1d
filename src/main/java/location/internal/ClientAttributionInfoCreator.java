package location.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class ClientAttributionInfoCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    // end marks where this object's fields stop in the parcel.
    int end = m3.b_2.m(parcel);
    ImmutableListIterator emptyIterator = ImmutableObjectList.EMPTY_ITERATOR;
    // Defaults stay in place for any field the parcel omits.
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
      // The low 16 bits of the header carry the field id.
      switch ((char)header)
      {
      default: 
        // Unknown field ids are skipped, so newer writers stay readable.
        m3.b_2.l(parcel, header);
        break;
      case 8: 
        features = m3.b_2.e(parcel, header, i3.c_2.CREATOR);
        break;
      case 7: 
        fallback = m3.b_2.b(parcel, header, ClientAttributionInfo.CREATOR);
        break;
      case 6: 
        tag = m3.b_2.c(parcel, header);
        break;
      case 5: 
        permissionLevel = m3.b_2.i(parcel, header);
        break;
      case 4: 
        attributionTag = m3.b_2.c(parcel, header);
        break;
      case 3: 
        packageName = m3.b_2.c(parcel, header);
        break;
      case 2: 
        uid = m3.b_2.i(parcel, header);
        break;
      case 1: 
        versionCode = m3.b_2.i(parcel, header);
      }
    }
    // Checks that reading stopped exactly at end.
    m3.b_2.f(parcel, end);
    return new ClientAttributionInfo(versionCode, uid, packageName, attributionTag, tag, permissionLevel, features, fallback);
  }
  
  @Override
  public final Object[] newArray(int size)
  {
    return new ClientAttributionInfo[size];
  }
}
