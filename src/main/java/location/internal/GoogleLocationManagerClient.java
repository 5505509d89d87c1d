/*
 * Connects to the location service through GmsClient and turns the returned binder into a
 * GoogleLocationManagerService. It supplies the service descriptor and start action that the base
 * class uses. Three maps, each locked on itself, are emptied whenever the connection is suspended.
 * isFeatureAvailable checks a wanted feature against the list the connected service reports.
 */
package location.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import androidx.collection.SimpleArrayMap;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class GoogleLocationManagerClient
  extends GmsClient
{
  public final SimpleArrayMap clientRequests;
  public final SimpleArrayMap flushListeners;
  public final SimpleArrayMap updateListeners;
  
  public GoogleLocationManagerClient(Context context, Looper looper, ClientSettings settings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener)
  {
    // Looper, settings and both callbacks pass to GmsClient unchanged. The maps are final and
    // never replaced, so locking on them stays valid.
    super(context, looper, 23, settings, connectionCallbacks, connectionFailedListener);
    clientRequests = new SimpleArrayMap();
    updateListeners = new SimpleArrayMap();
    flushListeners = new SimpleArrayMap();
  }
  
  @Override
  public final String getServiceDescriptor()
  {
    return "com.google.android.gms.location.internal.IGoogleLocationManagerService";
  }
  
  @Override
  public final String getStartServiceAction()
  {
    return "com.google.android.location.internal.GoogleLocationManagerService.START";
  }
  
  /**
   * The base handling runs first. Then each map is emptied under its own lock, so the three clears
   * are separate steps rather than one atomic step.
   */
  @Override
  public final void onConnectionSuspended(int reason)
  {
    super.onConnectionSuspended(reason);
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
  public final int getMinApkVersion()
  {
    // The lowest service APK version this client accepts; GmsClient checks the installed service
    // against it.
    return 11717000;
  }
  
  /**
   * Returns false when the service reports no features. Otherwise it takes the first available
   * feature with a matching name and requires its version to be at least the requested one. For
   * example, asking for version 2 gives true if the service lists version 3, false if it lists
   * version 1, and false if the name is missing.
   */
  public final boolean isFeatureAvailable(Feature feature)
  {
    Feature[] available = getAvailableFeatures();
    if (available == null) {
      return false;
    }
    int length = available.length;
    int i = 0;
    Feature match;
    while (true)
    {
      if (i >= length)
      {
        match = null;
        break;
      }
      match = available[i];
      if (feature.getName().equals(match.getName())) {
        break;
      }
      i++;
    }
    if (match == null) {
      return false;
    }
    return match.getVersion() >= feature.getVersion();
  }
  
  @Override
  public final IInterface createServiceInterface(IBinder binder)
  {
    GoogleLocationManagerService service;
    // A null binder yields a null service. A same-process implementation found by
    // queryLocalInterface is used directly, and any other binder is wrapped in a proxy that
    // marshals each call.
    if (binder == null)
    {
      service = null;
    }
    else
    {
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
  public final Feature[] getApiFeatures()
  {
    return LocationFeatures.ALL;
  }
}
