/*
 * Holds two untyped values in public, freely reassignable fields.
 */
package core;

public class Pair
{
    public Object value1;
    public Object value2;

    public Pair(Object value1, Object value2)
    {
        this.value1 = value1;
        this.value2 = value2;
    }
}
