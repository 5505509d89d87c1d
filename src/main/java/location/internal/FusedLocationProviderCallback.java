/*
 * Binder interface for the two events a request can report back: a flush completion and a status
 * result.
 */
package location.internal;

import android.os.IInterface;

public abstract interface FusedLocationProviderCallback
  extends IInterface
{
  public abstract void onFlushComplete();
  
  public abstract void onResult(StatusResult result);
}
