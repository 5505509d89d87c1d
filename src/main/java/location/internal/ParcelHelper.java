package location.internal;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads and writes a nullable parcelable as a presence flag followed by the object.
 */
public final class ParcelHelper
{
  /**
   * Returns null when the flag is 0.
   */
  public static <T> T createParcelable(Parcel parcel, Parcelable.Creator<T> creator)
  {
    // Reads the flag that writeParcelable wrote; any nonzero value means an object follows.
    if (parcel.readInt() == 0) {
      return null;
    }
    return creator.createFromParcel(parcel);
  }
  
  /**
   * Fails when the sender wrote more than was read.
   */
  public static void finishReading(Parcel parcel)
  {
    // Call this after the last field is read, so a reply longer than expected fails instead of
    // passing unnoticed.
    int left = parcel.dataAvail();
    if (left > 0) {
      throw new BadParcelableException("Parcel data not fully consumed, unread size: " + left);
    }
  }
  
  public static void writeParcelable(Parcel parcel, Parcelable value)
  {
    if (value == null)
    {
      // A lone 0 marks null; the reader then reads nothing more.
      parcel.writeInt(0);
    }
    else
    {
      parcel.writeInt(1);
      value.writeToParcel(parcel, 0);
    }
  }
}
