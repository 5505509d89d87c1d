package location.internal;

/**
 * When run, clears the parent's listener registry; the listener is not called.
 */
public final class UpdateNotifier
  implements k3.i_2.b_2
{
  public final LocationCallbackHelper parent;
  
  public UpdateNotifier(LocationCallbackHelper parent)
  {
    this.parent = parent;
  }
  
  @Override
  public final void a(Object listener)
  {
    z3.b_2 callback = (z3.b_2)listener;
    parent.listenerRegistry.clear();
  }
  
  @Override
  public final void b() {}
}
