package location.internal;

import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Binder callback for a pending request; a flush completion goes to flushHandler.
 */
public final class PendingResultCallback
  extends FusedLocationProviderCallbackStub
{
  public final TaskCompletionSource completionSource;
  public final LocationCallbackFlushHandler flushHandler;
  
  public PendingResultCallback(TaskCompletionSource completionSource, LocationCallbackHelper flushHandler)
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
