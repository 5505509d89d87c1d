package location.internal;

/**
 * Binder callback that completes callback with the fixed value when a status arrives.
 */
public final class BooleanResultCallback
  extends FusedLocationProviderCallbackStub
{
  public final d4.j_2 callback;
  public final Object value;
  
  public BooleanResultCallback(Boolean value, d4.j_2 callback)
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
    androidx.activity.y_2.A(result.status, value, callback);
  }
}
