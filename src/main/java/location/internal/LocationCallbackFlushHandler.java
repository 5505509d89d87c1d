package location.internal;

/**
 * Runs when a flush completes for a LocationCallback registration (see PendingResultCallback).
 */
public abstract interface LocationCallbackFlushHandler
{
  /**
   * Takes no arguments, so the implementation must know its own registration.
   */
  public abstract void onFlushed();
}
