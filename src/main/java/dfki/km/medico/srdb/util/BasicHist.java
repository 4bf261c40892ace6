/*
 * A fixed-range one-dimensional histogram that counts doubles into equal-width bins between lo and
 * hi. Each add goes through determineBin, which either returns a bin index or counts the value as
 * an underflow or overflow and returns an index just outside the array. getValue(int) reports
 * those two counters for indices below 0 and at or above numBins. normalize rescales the counts so
 * the fullest bin becomes 1.0.
 */
package dfki.km.medico.srdb.util;

public class BasicHist {

    private final double[] bins;
    private final int numBins;
    /**
     * Incremented only by determineBin, so a getValue(double) lookup can change them too if it
     * reaches determineBin; read back through getValue(int) with index -1 or numBins.
     */
    private int underflows;
    private int overflows;
    private final double[] binCenter;
    private final double range;
    private final double lo;
    private final double hi;
    /**
     * Set to false by every add path; normalize does its work only while this is false.
     */
    private boolean normalized;

    public BasicHist( final int numBins, final double lo, final double hi )
    {
        this.numBins = numBins;
        bins = new double[numBins];
        binCenter = new double[numBins];
        range = hi - lo;
        this.lo = lo;
        this.hi = hi;
        for ( int i = numBins; i >= 1; i-- )
        {
            binCenter[numBins - i] = lo + ( range / i );
        }
        normalized = false;
    }

    public void add( final double x )
    {
        normalized = false;
        // For an out-of-range x, determineBin has already counted it and returns -1 or numBins, so
        // bins[bin] throws and the catch drops the value from the bins.
        final int bin = determineBin( x );
        try
        {
            bins[bin]++;
        }
        catch ( final ArrayIndexOutOfBoundsException e )
        {
            // values outside the range are only counted as under- or overflows
        }
    }

    public void addAll( final double[] xs )
    {
        normalized = false;
        for ( final double x : xs )
        {
            add( x );
        }
    }

    public void addAll( final Double[] xs )
    {
        normalized = false;
        // Each Double is unboxed for the loop variable, so a null element throws
        // NullPointerException partway through, after the earlier elements were added.
        for ( final double x : xs )
        {
            add( x );
        }
    }

    /**
     * Zeroes every bin and both out-of-range counters; the normalized flag keeps its current
     * value.
     */
    public void clear()
    {
        for ( int i = 0; i < numBins; i++ )
        {
            bins[i] = 0.0;
            overflows = underflows = 0;
        }
    }

    /**
     * @return the hi
     */
    public double getHi() {
        return hi;
    }

    /**
     * @return the lo
     */
    public double getLo() {
        return lo;
    }

    /**
     * @return the numBins
     */
    public int getNumBins() {
        return numBins;
    }

    /**
     * @return the range
     */
    public double getRange() {
        return range;
    }

    /**
     * A negative index reports the underflow count and an index of numBins or more reports the
     * overflow count, so one method reads both bins and counters.
     */
    public double getValue( final int bin )

    {
        if ( bin < 0 )
        {
            return underflows;
        }
        else
            if ( bin >= numBins )
            {
                return overflows;
            }
            else return bins[bin];
    }

    /**
     * With numBins 10, lo 0 and hi 1, x = 0.25 gives (int)(10 * 0.25) = 2, and x = 1.0 takes the
     * hi branch and gives 9, because the formula would give 10, one past the last bin.
     */
    private int determineBin( final double x )
    {
        if ( x > hi )
        {
            overflows++;
            return numBins;
        }
        else
            if ( x < lo )
            {
                underflows++;
                return -1;
            }
            else
                if ( Double.compare( x, hi ) == 0 )
                {
                    return numBins - 1;
                }
                else
                {
                    final double val = ( x - lo );
                    return (int) ( numBins * ( val / range ) );
                }
    }

    public double getValue( final double value )
    {
        // An out-of-range value is answered here, before determineBin, whose under- or overflow
        // count is meant for added values only.
        if ( value < lo || value > hi )
        {
            return 0.0;
        }
        final int bin = determineBin( value );
        try
        {
            return bins[bin];
        }
        catch ( final ArrayIndexOutOfBoundsException e )
        {
            return 0.0;
        }
    }

    public void normalize()
    {
        if ( !normalized )
        {

            // Counts are never negative, so starting at 0.0 yields the largest bin; bins {2, 4, 1}
            // become {0.5, 1.0, 0.25}.
            double max = 0.0;
            for ( final double value : bins )
            {
                max = Math.max( max, value );
            }
            for ( int i = 0; i < bins.length; i++ )
            {
                // When every bin is zero, max stays 0 and the bins stay 0 (a value never seen).
                bins[i] = max > 0.0 ? bins[i] / max : 0.0;
            }
        }
    }

}
