package location.internal;

import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Binder callback for listener removal; a flush completion goes to flushHandler.
 */
public final class ListenerRemovalCallback
  extends FusedLocationProviderCallbackStub
{
  public final LocationListenerFlushHandler flushHandler;
  public final TaskCompletionSource completionSource;
  
  public ListenerRemovalCallback(TaskCompletionSource completionSource, LocationStatusHelper flushHandler)
  {
    this.completionSource = completionSource;
    this.flushHandler = flushHandler;
  }
  
  @Override
  public final void onFlushComplete()
  {
    // A flush completion runs the handler's onFlushed(), which clears the listener registry.
    flushHandler.onFlushed();
  }
  
  @Override
  public final void onResult(StatusResult result)
  {
    TaskUtil.setResultOrApiException(result.status, null, completionSource);
  }
}
