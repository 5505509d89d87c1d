package location.internal;

/**
 * Runs when a flush completes for a LocationListener registration (see ListenerRemovalCallback).
 */
public abstract interface LocationListenerFlushHandler
{
  /**
   * Takes no arguments, so the implementation must know its own registration.
   */
  public abstract void onFlushed();
}
