package location.internal;

/**
 * Clears its registry's listener holder when b() runs.
 */
public final class LocationStatusHelper
  extends z3.l_2
{
  public final ListenerRegistry listenerRegistry;
  
  public LocationStatusHelper(g.x_2 registry)
  {
    listenerRegistry = registry;
  }
  
  @Override
  public final void b()
  {
    k3.i_2 holder = listenerRegistry.getListenerHolder();
    // Clearing runs through the holder, which passes FlushNotifier a listener.
    holder.b(new FlushNotifier(this));
  }
}
