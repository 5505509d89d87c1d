/*
 * Immutable list backed by an array and a count of the leading slots in use. EMPTY is a single
 * shared empty instance.
 */
package location.internal;

import java.util.Objects;

public final class RegularImmutableList
  extends ImmutableObjectList
{
  public static final RegularImmutableList EMPTY;
  public final transient Object[] elements;
  public final transient int length;
  
  static
  {
    EMPTY = new RegularImmutableList(0, new Object[0]);
  }
  
  /**
   * The array is kept, not copied, so callers must not change it afterwards; length must not
   * exceed the array's size.
   */
  public RegularImmutableList(int length, Object[] elements)
  {
    this.elements = elements;
    this.length = length;
  }
  
  @Override
  public final void copyInto(Object[] target)
  {
    // Copies only the first length slots, so target needs room for at least length elements.
    System.arraycopy(elements, 0, target, 0, length);
  }
  
  @Override
  public final int arrayEnd()
  {
    return length;
  }
  
  @Override
  public final int arrayStart()
  {
    return 0;
  }
  
  @Override
  public final Object get(int index)
  {
    Objects.checkIndex(index, length);
    Object element = elements[index];
    // checkIndex first rejects indices outside 0 to length - 1. getClass() then throws
    // NullPointerException if the slot holds null.
    element.getClass();
    return element;
  }
  
  @Override
  public final boolean isView()
  {
    // Never a view, so ClientAttributionInfo keeps such a list without copying it again.
    return false;
  }
  
  @Override
  public final Object[] backingArray()
  {
    return elements;
  }
  
  @Override
  public final int size()
  {
    return length;
  }
}
