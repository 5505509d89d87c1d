package location.internal;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.RandomAccess;

/**
 * Immutable list; it equals any List with the same elements in the same order.
 */
public abstract class ImmutableObjectList
  extends ImmutableObjectCollection
  implements List, RandomAccess
{
  /**
   * Shared by every empty list; it holds no list, so it does not depend on RegularImmutableList.
   */
  public static final ImmutableListIterator EMPTY_ITERATOR = new ImmutableListIterator(null, 0, 0);
  
  @Override
  public final void add(int index, Object element)
  {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public final boolean addAll(int index, Collection elements)
  {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public final ImmutableObjectList asList()
  {
    return this;
  }
  
  @Override
  public final boolean equals(Object other)
  {
    if (other == this) {
      return true;
    }
    if (!(other instanceof List)) {
      return false;
    }
    // Walks the other list with its iterator rather than get(i), so a linked list is read once,
    // not once per index.
    List list = (List)other;
    int size = size();
    if (size != list.size()) {
      return false;
    }
    Iterator others = list.iterator();
    for (int i = 0; i < size; i++)
    {
      // ObjectHelper.equal is needed because the other list may hold nulls.
      if (!ObjectHelper.equal(get(i), others.next())) {
        return false;
      }
    }
    return true;
  }
  
  @Override
  public final int hashCode()
  {
    // The hash List defines, so that equal lists hash alike.
    int hash = 1;
    int size = size();
    for (int i = 0; i < size; i++) {
      // Elements must not be null here. Example: for [a, b] the hash is 31 * (31 + a.hashCode()) +
      // b.hashCode().
      hash = 31 * hash + get(i).hashCode();
    }
    return hash;
  }
  
  @Override
  public final int indexOf(Object element)
  {
    int size = size();
    for (int i = 0; i < size; i++)
    {
      // A null element argument is never found, since equals(null) returns false.
      if (get(i).equals(element)) {
        return i;
      }
    }
    return -1;
  }
  
  @Override
  public final Iterator iterator()
  {
    return listIterator(0);
  }
  
  @Override
  public final int lastIndexOf(Object element)
  {
    for (int i = size() - 1; i >= 0; i--)
    {
      if (get(i).equals(element)) {
        return i;
      }
    }
    return -1;
  }
  
  @Override
  public final ListIterator listIterator()
  {
    return listIterator(0);
  }
  
  @Override
  public final ListIterator listIterator(int index)
  {
    // index may equal size(): the iterator then starts after the last element.
    Objects.checkIndex(index, size() + 1);
    // Every empty list returns the one shared iterator; with size 0 its position can only be 0 and
    // never moves.
    if (isEmpty()) {
      return EMPTY_ITERATOR;
    }
    return new ImmutableListIterator(this, size(), index);
  }
  
  @Override
  public final Object remove(int index)
  {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public final Object set(int index, Object element)
  {
    throw new UnsupportedOperationException();
  }
  
  /**
   * Returns a copy of the range, not a view, so the result holds only its own elements.
   */
  @Override
  public final List subList(int fromIndex, int toIndex)
  {
    // Throws IndexOutOfBoundsException unless 0 <= fromIndex <= toIndex <= size().
    Objects.checkFromToIndex(fromIndex, toIndex, size());
    int length = toIndex - fromIndex;
    if (length == 0) {
      // Every empty range returns the shared EMPTY list.
      return RegularImmutableList.EMPTY;
    }
    // Example: subList(1, 3) of a five-element list copies elements 1 and 2 into a new two-element
    // array.
    Object[] elements = new Object[length];
    for (int i = 0; i < length; i++) {
      elements[i] = get(fromIndex + i);
    }
    return new RegularImmutableList(length, elements);
  }
}
