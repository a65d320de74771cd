/*
 * Declares one method comparing two objects and returning an int result.
 */
package core;

public interface Comparer 
{
  public int compare(Object A, Object B);
}
