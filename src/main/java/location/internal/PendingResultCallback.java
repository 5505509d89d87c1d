package location.internal;

/**
 * Binder callback for a pending request; a flush completion goes to task.
 */
public final class PendingResultCallback
  extends FusedLocationProviderCallbackStub
{
  public final d4.j_2 listener;
  public final z3.j_2 task;
  
  public PendingResultCallback(d4.j_2 listener, LocationCallbackHelper task)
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
    androidx.activity.y_2.A(result.status, null, listener);
  }
}
