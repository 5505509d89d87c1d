package location.internal;

/**
 * When run, clears the parent's listener registry; the listener is not called.
 */
public final class FlushNotifier
  implements k3.i_2.b_2
{
  public final LocationStatusHelper parent;
  
  public FlushNotifier(LocationStatusHelper parent)
  {
    this.parent = parent;
  }
  
  @Override
  public final void a(Object listener)
  {
    z3.c_2 locationListener = (z3.c_2)listener;
    parent.listenerRegistry.clear();
  }
  
  @Override
  public final void b() {}
}
