/*
 * Holds the ListenerHolder that the flush helpers fetch to notify a listener. It can be cleared,
 * which the flush notifiers do when they run.
 */
package location.internal;

import com.google.android.gms.common.api.internal.ListenerHolder;

public abstract interface ListenerRegistry
{
  public abstract void clear();
  
  public abstract ListenerHolder getListenerHolder();
  
  public abstract void setListenerHolder(ListenerHolder holder);
}
