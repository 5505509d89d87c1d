package location.internal;

import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Binder callback for listener removal; a flush completion goes to holder.
 */
public final class ListenerRemovalCallback
  extends FusedLocationProviderCallbackStub
{
  public final LocationListenerFlushHandler holder;
  public final TaskCompletionSource listener;
  
  public ListenerRemovalCallback(TaskCompletionSource listener, LocationStatusHelper holder)
  {
    this.listener = listener;
    this.holder = holder;
  }
  
  @Override
  public final void onFlushComplete()
  {
    // A flush completion runs the holder's b(), which clears the listener registry.
    holder.b();
  }
  
  @Override
  public final void onResult(StatusResult result)
  {
    TaskUtil.setResultOrApiException(result.status, null, listener);
  }
}
