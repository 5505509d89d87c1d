package location.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Completes completionSource with the Location, or the status's error, that the service sends.
 */
public final class LocationStatusCallback
  extends LocationStatusCallbackStub
{
  public final TaskCompletionSource completionSource;
  
  public LocationStatusCallback(TaskCompletionSource completionSource)
  {
    // Callers wait on completionSource.getTask(); this callback is what completes that task.
    this.completionSource = completionSource;
  }
}
