/*
 * Extends Hist3D to keep, alongside the bin counts, every (x, y) pair that was added, in insertion
 * order.
 */
package dfki.km.medico.srdb.util;

import com.google.common.collect.Lists;

import java.util.List;

public class StorageHist3D extends Hist3D
{

    private final List<double[]> angles;

    public StorageHist3D( final double loX, final double hiX, final double loY, final double hiY, final int numBinsX,
            final int numBinsY )
    {
        super( loX, hiX, loY, hiY, numBinsX, numBinsY );
        // getAngles hands out this live list, so callers see later additions and can change it.
        angles = Lists.newArrayList();
    }

    public List<double[]> getAngles() {
        return angles;
    }

    @Override
    public void add( final double x, final double y )
    {
        // super.add throws for out-of-range pairs before the pair is recorded, so the list only
        // holds pairs that were counted.
        super.add( x, y );
        angles.add( new double[] { x, y } );

    }

    @Override
    public void add( final double[] angle )
    {
        // Calls the two-argument super method, because super.add(double[]) would dispatch back to
        // this class's add(x, y) and record the pair twice. The caller's array itself is stored.
        super.add( angle[0], angle[1] );
        angles.add( angle );
    }

}
