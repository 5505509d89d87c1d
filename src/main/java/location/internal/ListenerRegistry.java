package location.internal;

/**
 * Holds one listener holder that the notifiers reach through clear().
 */
public abstract interface ListenerRegistry
{
  public abstract void clear();
  
  public abstract k3.i_2 getListenerHolder();
  
  public abstract void setListenerHolder(k3.i_2 holder);
}
