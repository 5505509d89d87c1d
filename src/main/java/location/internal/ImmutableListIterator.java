/*
 * Moves a cursor over an ImmutableObjectList by index in both directions. next() reads at position
 * and then advances, while previous() steps back and then reads. size is fixed when the iterator
 * is built, so the bounds checks never query the list, and an empty iterator can hold a null list.
 */
package location.internal;

import java.util.NoSuchElementException;

/**
 * Walks an immutable list by index, in both directions.
 */
public final class ImmutableListIterator
  extends UnmodifiableIterator
{
  public final ImmutableObjectList list;
  public final int size;
  /**
   * Sits between elements: next() reads the element at this index and previous() reads the one
   * before it.
   */
  public int position;
  
  /**
   * An empty iterator needs no list, since it never reads one.
   */
  public ImmutableListIterator(ImmutableObjectList list, int size, int position)
  {
    this.list = list;
    this.size = size;
    this.position = position;
  }
  
  @Override
  public final boolean hasNext()
  {
    return position < size;
  }
  
  @Override
  public final boolean hasPrevious()
  {
    return position > 0;
  }
  
  @Override
  public final Object next()
  {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    return list.get(position++);
  }
  
  @Override
  public final int nextIndex()
  {
    return position;
  }
  
  @Override
  public final Object previous()
  {
    if (!hasPrevious()) {
      throw new NoSuchElementException();
    }
    return list.get(--position);
  }
  
  @Override
  public final int previousIndex()
  {
    // At the start this is -1, and previous() would throw.
    return position - 1;
  }
}
