/*
 * Turns a binder status reply into a Task result. When onResult arrives, the task completes with
 * the fixed value on success, or fails with the status as an ApiException.
 */
package location.internal;

import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Binder callback that completes completionSource with the fixed value when a status arrives.
 */
public final class BooleanResultCallback
  extends FusedLocationProviderCallbackStub
{
  public final TaskCompletionSource completionSource;
  public final Object value;
  
  public BooleanResultCallback(Boolean value, TaskCompletionSource completionSource)
  {
    this.value = value;
    this.completionSource = completionSource;
  }
  
  /**
   * Flush completions are ignored; only onResult settles the task.
   */
  @Override
  public final void onFlushComplete() {}
  
  @Override
  public final void onResult(StatusResult result)
  {
    TaskUtil.setResultOrApiException(result.status, value, completionSource);
  }
}
