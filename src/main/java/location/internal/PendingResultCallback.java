package location.internal;

import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Binder callback for a pending request; a flush completion goes to task.
 */
public final class PendingResultCallback
  extends FusedLocationProviderCallbackStub
{
  public final TaskCompletionSource listener;
  public final LocationCallbackFlushHandler task;
  
  public PendingResultCallback(TaskCompletionSource listener, LocationCallbackHelper task)
  {
    this.listener = listener;
    this.task = task;
  }
  
  @Override
  public final void onFlushComplete()
  {
    // A flush completion runs the task's o(), which clears the listener registry.
    task.o();
  }
  
  @Override
  public final void onResult(StatusResult result)
  {
    TaskUtil.setResultOrApiException(result.status, null, listener);
  }
}
