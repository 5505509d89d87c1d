package location.internal;

import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Binder callback that completes callback with the fixed value when a status arrives.
 */
public final class BooleanResultCallback
  extends FusedLocationProviderCallbackStub
{
  public final TaskCompletionSource callback;
  public final Object value;
  
  public BooleanResultCallback(Boolean value, TaskCompletionSource callback)
  {
    this.value = value;
    this.callback = callback;
  }
  
  @Override
  public final void onFlushComplete() {}
  
  @Override
  public final void onResult(StatusResult result)
  {
    // The stored value is passed as the result for this status.
    TaskUtil.setResultOrApiException(result.status, value, callback);
  }
}
