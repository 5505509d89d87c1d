/*
 * Parcelable value holding a version code, uid, package name, optional attribution tag and tag, a
 * permission level, a feature list and an optional nested record of the same type. The constructor
 * turns whatever list it is given into an immutable list. writeToParcel emits fields 1 to 8, which
 * ClientAttributionInfoCreator reads back. equals, hashCode and toString compare and print these
 * values.
 */
package location.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;
import java.util.List;

public final class ClientAttributionInfo
  extends AbstractSafeParcelable
{
  public static final Parcelable.Creator<ClientAttributionInfo> CREATOR = new ClientAttributionInfoCreator();
  /**
   * Optional record of this same type, compared in equals and written as field 7; it can itself
   * hold a further fallback.
   */
  public final ClientAttributionInfo fallback;
  /**
   * Never the caller's own mutable list: the constructor either reuses an immutable list or builds
   * a new RegularImmutableList.
   */
  public final ImmutableObjectList features;
  public final String packageName;
  public final String attributionTag;
  public final int permissionLevel;
  public final String tag;
  public final int uid;
  public final int versionCode;
  
  static
  {
    android.os.Process.myUid();
    android.os.Process.myPid();
  }
  
  /**
   * list must not be null, since both branches call a method on it. The nested fallback is stored
   * as given.
   */
  public ClientAttributionInfo(int versionCode, int uid, String packageName, String attributionTag, String tag, int permissionLevel, List list, ClientAttributionInfo fallback)
  {
    this.versionCode = versionCode;
    this.uid = uid;
    this.packageName = packageName;
    this.attributionTag = attributionTag;
    this.tag = tag;
    this.permissionLevel = permissionLevel;
    ImmutableObjectList copy;
    // An immutable collection is reused through asList, unless that list is only a view over part
    // of a larger array.
    if (list instanceof ImmutableObjectCollection)
    {
      copy = ((ImmutableObjectCollection)list).asList();
      // a view onto a larger list is copied so that only its own elements are kept
      if (copy.isView())
      {
        Object[] elements = copy.toArray();
        int length = elements.length;
        // An empty result shares the single EMPTY instance instead of allocating a new list.
        if (length != 0) {
          copy = new RegularImmutableList(length, elements);
        } else {
          copy = RegularImmutableList.EMPTY;
        }
      }
    }
    else
    {
      // Any other list is snapshotted with toArray, so later changes to that list do not reach
      // this record.
      Object[] elements = list.toArray();
      int length = elements.length;
      for (int i = 0; i < length; i++)
      {
        // A null element is rejected with its position; for example, a null third element throws
        // "at index 2".
        if (elements[i] == null) {
          throw new NullPointerException("at index " + i);
        }
      }
      // As above, an empty snapshot shares EMPTY.
      if (length != 0) {
        copy = new RegularImmutableList(length, elements);
      } else {
        copy = RegularImmutableList.EMPTY;
      }
    }
    features = copy;
    this.fallback = fallback;
  }
  
  @Override
  public final boolean equals(Object other)
  {
    // Two records are equal only when all eight fields match. The ints are compared by value, the
    // package name with equals, the other strings and the fallback through ObjectHelper.equal, and
    // the feature lists with their own equals.
    if (other instanceof ClientAttributionInfo)
    {
      ClientAttributionInfo info = (ClientAttributionInfo)other;
      if (versionCode == info.versionCode)
      {
        if (uid == info.uid)
        {
          if (permissionLevel == info.permissionLevel)
          {
            if (packageName.equals(info.packageName))
            {
              if (ObjectHelper.equal(attributionTag, info.attributionTag))
              {
                if (ObjectHelper.equal(tag, info.tag))
                {
                  if (ObjectHelper.equal(fallback, info.fallback))
                  {
                    if (features.equals(info.features)) {
                      return true;
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return false;
  }
  
  @Override
  public final int hashCode()
  {
    // Hashes only the version code, package name, attribution tag and tag. Each of these is also
    // compared in equals, so equal records still get equal hashes.
    Object[] values = new Object[4];
    values[0] = Integer.valueOf(versionCode);
    values[1] = packageName;
    values[2] = attributionTag;
    values[3] = tag;
    return Arrays.hashCode(values);
  }
  
  @Override
  public final String toString()
  {
    String name = packageName;
    // The 18 extra characters are a starting capacity for the version, separators, brackets and
    // hex hash; StringBuilder grows if the text turns out longer.
    int capacity = name.length() + 18;
    String attribution = attributionTag;
    if (attribution != null) {
      capacity += attribution.length();
    }
    StringBuilder builder = new StringBuilder(capacity);
    builder.append(versionCode);
    builder.append("/");
    builder.append(name);
    if (attribution != null)
    {
      builder.append("[");
      // An attribution tag that starts with the package name prints only its remainder; for
      // example, package pkg with tag pkg:sync appends [:sync].
      if (attribution.startsWith(name)) {
        builder.append(attribution, name.length(), attribution.length());
      } else {
        builder.append(attribution);
      }
      builder.append("]");
    }
    String tagValue = tag;
    if (tagValue != null)
    {
      builder.append("/");
      // The tag is printed as the hex of its hashCode, not as its text.
      builder.append(Integer.toHexString(tagValue.hashCode()));
    }
    return builder.toString();
  }
  
  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    // Field ids 1 to 8 must stay in step with the cases in ClientAttributionInfoCreator. Passing
    // false leaves a null string or fallback out of the parcel instead of writing a null marker.
    SafeParcelWriter.writeInt(parcel, 1, versionCode);
    SafeParcelWriter.writeInt(parcel, 2, uid);
    SafeParcelWriter.writeString(parcel, 3, packageName, false);
    SafeParcelWriter.writeString(parcel, 4, attributionTag, false);
    SafeParcelWriter.writeInt(parcel, 5, permissionLevel);
    SafeParcelWriter.writeString(parcel, 6, tag, false);
    SafeParcelWriter.writeParcelable(parcel, 7, fallback, flags, false);
    // Each Feature is written as a typed list element, which the creator reads back with
    // Feature.CREATOR.
    SafeParcelWriter.writeTypedList(parcel, 8, features, false);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }
}
