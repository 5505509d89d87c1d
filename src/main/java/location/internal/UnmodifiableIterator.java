/*
 * Base class for read-only list iterators: each mutating ListIterator method throws
 * UnsupportedOperationException, so subclasses supply only the navigation methods.
 */
package location.internal;

import java.util.Iterator;
import java.util.ListIterator;

public abstract class UnmodifiableIterator
  implements ListIterator, Iterator
{
  @Override
  @Deprecated
  public final void add(Object element)
  {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public final void remove()
  {
    // remove goes through throwUnsupported, which throws the same exception as add and set.
    throwUnsupported();
  }
  
  @Override
  @Deprecated
  public final void set(Object element)
  {
    throw new UnsupportedOperationException();
  }
  
  @Deprecated
  public final void throwUnsupported()
  {
    throw new UnsupportedOperationException();
  }
}
