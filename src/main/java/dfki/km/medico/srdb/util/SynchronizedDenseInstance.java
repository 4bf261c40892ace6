/*
 * A Weka DenseInstance whose setValue and setValueSparse are synchronized on the instance, so
 * concurrent writers to one instance take turns.
 */
package dfki.km.medico.srdb.util;

import weka.core.DenseInstance;
import weka.core.Instance;

public class SynchronizedDenseInstance extends DenseInstance
{

    /**
     * Fixed so serialized instances stay readable as this class.
     */
    private static final long serialVersionUID = 6672648927819790761L;

    public SynchronizedDenseInstance( final double weight, final double[] attValues )
    {
        super( weight, attValues );
    }

    public SynchronizedDenseInstance( final Instance instance )
    {
        super( instance );
    }

    public SynchronizedDenseInstance( final int numAttributes )
    {
        super( numAttributes );
    }

    @Override
    public synchronized void setValue( final int attIndex, final double value )
    {
        super.setValue( attIndex, value );
    }

    @Override
    public synchronized void setValueSparse( final int indexOfIndex, final double value )
    {
        super.setValueSparse( indexOfIndex, value );
    }
}
