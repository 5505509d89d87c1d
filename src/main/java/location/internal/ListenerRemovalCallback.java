package location.internal;

/**
 * Binder callback for listener removal; a flush completion goes to holder.
 */
public final class ListenerRemovalCallback
  extends FusedLocationProviderCallbackStub
{
  public final z3.m_2 holder;
  public final d4.j_2 listener;
  
  public ListenerRemovalCallback(d4.j_2 listener, LocationStatusHelper holder)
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
    androidx.activity.y_2.A(result.status, null, listener);
  }
}
