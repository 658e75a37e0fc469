/*
 * Holds two typed values in final fields and is serializable. Its equality and hashing are based
 * on both components.
 */
package com.lanronia.dboptimizer.core.generic;

import java.io.Serializable;

/**
 * This class represents a pair of strongly typed objects.
 */
public class Pair<First, Second> implements Serializable
{

    private static final long serialVersionUID = 3371725777067314104L;

    protected final First one;

    protected final Second two;

    public Pair (First one, Second two)
    {
        this.one = one;
        this.two = two;
    }

    /**
     *
     * @return string representation.
     */
    @Override
    public String toString ()
    {
        // Renders as "{ x, y}" using each component's toString.
        return String.format("{ %s, %s}", one, two);
    }

    /**
     *
     * @return first object.
     */
    public First first ()
    {
        return one;
    }

    /**
     *
     * @return second object.
     */
    public Second second ()
    {
        return two;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals (Object o)
    {
        boolean same = false;
        if (o instanceof Pair)
        {
            // The raw cast ignores type parameters, so pairs with equal components are equal
            // whatever their declared types.
            Pair p = (Pair)o;
            if (p == this)
            {
                same = true;
            }
            else
            {
                same = p.one.equals(one) && p.two.equals(two);
            }
        }
        return same;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode ()
    {
        // Combines the hashes as first*47 + second, e.g. hashes 2 and 3 give 97, so equal pairs
        // hash equally.
        return (one.hashCode() * 47) + two.hashCode();
    }
}
