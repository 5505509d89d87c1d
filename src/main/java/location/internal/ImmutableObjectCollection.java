package location.internal;

import java.util.AbstractCollection;
import java.util.Arrays;

/**
 * Base of the immutable collections; its elements sit in a slice of a backing array.
 */
public abstract class ImmutableObjectCollection
  extends AbstractCollection
{
  /**
   * The elements lie in backingArray() from arrayStart(), inclusive, to arrayEnd(), exclusive.
   */
  public abstract int arrayEnd();
  
  public abstract int arrayStart();
  
  public abstract ImmutableObjectList asList();
  
  public abstract Object[] backingArray();
  
  /**
   * Copies the elements to the start of target, which holds at least size() slots.
   */
  public abstract void copyInto(Object[] target);
  
  /**
   * True when this is a view onto part of a larger collection.
   */
  public abstract boolean isView();
  
  @Override
  public final Object[] toArray()
  {
    // Returns a fresh array, so callers may change it without touching this collection.
    return Arrays.copyOfRange(backingArray(), arrayStart(), arrayEnd());
  }
  
  @Override
  public final Object[] toArray(Object[] target)
  {
    int size = size();
    // A short array is replaced by one of the same type; a longer one gets a null after the end.
    if (target.length < size) {
      target = Arrays.copyOf(target, size);
    } else if (target.length > size) {
      // The null marks the end for callers that know the collection holds no nulls.
      target[size] = null;
    }
    copyInto(target);
    return target;
  }
}
