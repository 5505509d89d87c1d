package location.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import l3.g_2;

/**
 * Client for the location service; it holds three listener maps, each guarded by its own lock.
 */
public final class GoogleLocationManagerClient
  extends g_2
{
  public final r.h_2 clientRequests;
  public final r.h_2 flushListeners;
  public final r.h_2 updateListeners;
  
  public GoogleLocationManagerClient(Context context, Looper looper, l3.d_2 settings, k3.d_2 connectionCallbacks, k3.l_2 connectionFailedListener)
  {
    // 23 is the service id passed to the base client.
    super(context, looper, 23, settings, connectionCallbacks, connectionFailedListener);
    clientRequests = new r.h_2();
    updateListeners = new r.h_2();
    flushListeners = new r.h_2();
  }
  
  @Override
  public final String C()
  {
    return "com.google.android.gms.location.internal.IGoogleLocationManagerService";
  }
  
  @Override
  public final String D()
  {
    return "com.google.android.location.internal.GoogleLocationManagerService.START";
  }
  
  @Override
  public final void G(int reason)
  {
    // On suspension all registrations are dropped, since the service side no longer holds them.
    super.G(reason);
    // Each map is locked on its own, so no two locks are held at once.
    synchronized (clientRequests)
    {
      clientRequests.clear();
    }
    synchronized (updateListeners)
    {
      updateListeners.clear();
    }
    synchronized (flushListeners)
    {
      flushListeners.clear();
    }
  }
  
  @Override
  public final int i()
  {
    return 11717000;
  }
  
  /**
   * True only if the service reports a feature with the same name and at least the requested
   * version.
   */
  public final boolean isFeatureAvailable(i3.c_2 feature)
  {
    i3.c_2[] available = k();
    // Returns false if no feature list is known yet.
    if (available == null) {
      return false;
    }
    int length = available.length;
    int i = 0;
    i3.c_2 match;
    while (true)
    {
      if (i >= length)
      {
        match = null;
        break;
      }
      match = available[i];
      if (feature.a.equals(match.a)) {
        break;
      }
      i++;
    }
    if (match == null) {
      return false;
    }
    return match.l() >= feature.l();
  }
  
  @Override
  public final IInterface v(IBinder binder)
  {
    GoogleLocationManagerService service;
    if (binder == null)
    {
      service = null;
    }
    else
    {
      // A binder in the same process is used as is; any other goes through a proxy.
      IInterface local = binder.queryLocalInterface("com.google.android.gms.location.internal.IGoogleLocationManagerService");
      if (local instanceof GoogleLocationManagerService) {
        service = (GoogleLocationManagerService)local;
      } else {
        service = new GoogleLocationManagerServiceProxy(binder);
      }
    }
    return service;
  }
  
  @Override
  public final i3.c_2[] x()
  {
    return z3.g_2.c;
  }
}
