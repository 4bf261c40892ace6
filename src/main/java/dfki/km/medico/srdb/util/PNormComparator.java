/*
 * Orders Number arrays first by length, then by their p-norm, the p-th root of the sum of each
 * element raised to p. The no-argument constructor uses p = 2.
 */
package dfki.km.medico.srdb.util;

import java.util.Comparator;

public class PNormComparator<T extends Number> implements Comparator<T[]>
{

    private final double p;

    public PNormComparator()
    {
        this( 2 );
    }

    public PNormComparator( final double p )
    {
        this.p = p;
    }

    @Override
    public int compare( final T[] o1, final T[] o2 )
    {
        double sum1 = 0;
        double sum2 = 0;
        // Arrays of different lengths are never compared by value; the shorter one always sorts
        // first.
        if ( o2.length < o1.length )
        {
            return 1;
        }
        if ( o2.length > o1.length )
        {
            return -1;
        }
        for ( int i = 0; i < o1.length; i++ )
        {
            sum1 += Math.pow( o1[i].doubleValue(), p );
            sum2 += Math.pow( o2[i].doubleValue(), p );
        }
        // With p = 2, {3, 4} gives 5 and {6, 0} gives 6, so the first sorts before the second.
        sum1 = Math.pow( sum1, 1 / p );
        sum2 = Math.pow( sum2, 1 / p );
        return Double.compare( sum1, sum2 );
    }

}
