package location.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a binder interface: holds the remote binder and the descriptor it checks.
 */
public abstract class BaseBinderProxy
  implements IInterface
{
  public final String descriptor;
  public final IBinder remote;
  
  public BaseBinderProxy(IBinder remote, String descriptor)
  {
    this.remote = remote;
    this.descriptor = descriptor;
  }
  
  @Override
  public final IBinder asBinder()
  {
    return remote;
  }
  
  /**
   * Sends data one way under code, with no reply; data is recycled on every path.
   */
  public final void sendTransaction(Parcel data, int code)
  {
    try
    {
      // A one-way call returns without waiting for the service, so there is no reply parcel to
      // pass.
      remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
    }
    catch (RemoteException e)
    {
      // The interface methods declare no RemoteException, so a failed send is rethrown unchecked.
      throw new RuntimeException(e);
    }
    finally
    {
      // Callers must not touch data after this returns, whether the send succeeded or threw.
      data.recycle();
    }
  }
}
