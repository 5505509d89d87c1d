package location.internal;

/**
 * Clears its registry's listener holder when o() runs.
 */
public final class LocationCallbackHelper
  extends z3.i_2
{
  public final ListenerRegistry listenerRegistry;
  
  public LocationCallbackHelper(LocationCallbackRegistry registry)
  {
    listenerRegistry = registry;
  }
  
  @Override
  public final void o()
  {
    k3.i_2 holder = listenerRegistry.getListenerHolder();
    // Clearing runs through the holder, which passes UpdateNotifier a listener.
    holder.b(new UpdateNotifier(this));
  }
}
