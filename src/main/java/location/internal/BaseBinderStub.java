package location.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of a binder interface: checks the interface token, then hands the call to
 * dispatchTransaction(..).
 */
public abstract class BaseBinderStub
  extends Binder
  implements IInterface
{
  /**
   * kind is passed by the subclasses (both pass 1); nothing reads it.
   */
  public BaseBinderStub(String descriptor, int kind)
  {
    // Lets queryLocalInterface(descriptor) return this object within the process, and gives
    // getInterfaceDescriptor() the token that onTransact checks.
    attachInterface(this, descriptor);
  }
  
  @Override
  public final IBinder asBinder()
  {
    return this;
  }
  
  /**
   * Handles one call; returns false for a code it does not know.
   */
  public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);
  
  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
  {
    // System codes such as INTERFACE_TRANSACTION carry no token; Binder answers them itself.
    if (code > LAST_CALL_TRANSACTION)
    {
      if (super.onTransact(code, data, reply, flags)) {
        return true;
      }
    }
    else
    {
      // Throws SecurityException when the caller wrote another token, so no subclass sees a call
      // meant for another interface.
      data.enforceInterface(getInterfaceDescriptor());
    }
    // Also reached by a system code that Binder did not answer; subclasses return false for it.
    return dispatchTransaction(code, data, reply, flags);
  }
}
