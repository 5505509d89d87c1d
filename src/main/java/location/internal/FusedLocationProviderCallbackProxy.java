package location.internal;

import android.os.IBinder;

public final class FusedLocationProviderCallbackProxy
  extends BaseBinderProxy
  implements FusedLocationProviderCallback
{
  /**
   * The descriptor must match the one the remote stub checks.
   */
  public FusedLocationProviderCallbackProxy(IBinder binder)
  {
    super(binder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
  }
}
