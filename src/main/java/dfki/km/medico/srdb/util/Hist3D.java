/*
 * A two-dimensional histogram of (x, y) angle pairs, with fuzzy scoring of how well its filled
 * bins match four angular memberships. add maps each pair to a bin through computeBinForX and
 * computeBinForY and increments it. computeCompatibilityWithFuzzySetForAllAngleMemberShips walks
 * four quarter spans of x from -PI to PI with computeFor2MembershipFunction. For each non-empty
 * bin, addMembershipResult scores the bin corner nearest a membership's center.
 * computeMembershipResult then reduces each map to a degree-weighted mean of bin counts. The first
 * compatibility call caches these results, and max is likewise computed lazily and reused by
 * normalize.
 */
package dfki.km.medico.srdb.util;

import com.google.common.collect.Maps;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.AngularPointMembership;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.BehindofMembership;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.InFrontofMembership;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.LeftofMembership;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.RightofMembership;
import dfki.km.medico.srdb.datatypes.SpatialEntity;

import java.util.Map;

import org.apache.log4j.Logger;

public class Hist3D
{

    private static final Logger logger = Logger.getLogger( Hist3D.class );
    private String name;
    /**
     * One row and one column larger than the bin counts, because a coordinate exactly equal to hiX
     * or hiY is mapped to index bins.length - 1 or bins[0].length - 1, which is this extra slot.
     */
    private final double[][] bins;
    private final double loX;
    private final double hiX;
    private final double loY;
    private final double hiY;
    private final int numBinsX;
    private final int numBinsY;
    private int overflowsX;
    private int overflowsY;

    private int underflowsX;
    private int underflowsY;
    private final double rangeX;
    private final double rangeY;
    private final double sizeX;
    private final double sizeY;
    private final double sizeSquare;

    /**
     * -1 marks "not yet computed"; getMax fills it on demand and normalize overwrites it with a
     * truncated value.
     */
    private double max;
    private SpatialEntity entity1;
    private SpatialEntity entity2;
    private final double rangeXFactor;
    private final double rangeYFactor;
    /**
     * Holds the four results in the order left, right, behind, in front; filled on the first
     * computeCompatibilityWithFuzzySet call and returned from then on, even after further add
     * calls.
     */
    private double[] membershipResults;

    private boolean isNormalized;

    public Hist3D( final double loX, final double hiX, final double loY, final double hiY, final int numBinsX,
            final int numBinsY )
    {
        this.loX = loX;
        this.hiX = hiX;
        this.loY = loY;
        this.hiY = hiY;
        this.numBinsX = numBinsX;
        this.numBinsY = numBinsY;
        bins = new double[numBinsX + 1][numBinsY + 1];
        rangeX = hiX - loX;
        rangeY = hiY - loY;

        // Bins per unit of coordinate, so a bin index is (value - lo) * factor truncated toward
        // zero.
        rangeXFactor = numBinsX / rangeX;
        rangeYFactor = numBinsY / rangeY;

        // Width of one bin; sizeSquare is the area of one cell, used by getVolume and
        // getWeightedVolume.
        sizeX = rangeX / numBinsX;
        sizeY = rangeY / numBinsY;
        isNormalized = false;
        max = -1;
        name = "";
        sizeSquare = sizeX * sizeY;

    }

    /**
     * An out-of-range coordinate yields index -1 or length + 1, so the increment throws
     * ArrayIndexOutOfBoundsException to the caller, and no under- or overflow counter is changed.
     */
    public synchronized void add( final double x, final double y ) throws ArrayIndexOutOfBoundsException
    {
        final int binX = computeBinForX( x );
        final int binY = computeBinForY( y );

        bins[binX][binY]++;

    }

    public void add( final double[] values ) throws ArrayIndexOutOfBoundsException
    {
        add( values[0], values[1] );
    }


    private void addMembershipResult( final AngularPointMembership member, final double valX1, final double valX2,
            final double valY1, final double valY2, final int binX, final int binY, final Map<Double, Double> map )
    {
        // The first two entries of the membership's angle ranges serve as its center on x and y.
        final double xCenter = member.getAngleRanges()[0];
        final double yCenter = member.getAngleRanges()[1];
        final double[] angles = { 0.0, 0.0 };
        // Each axis takes the bin edge nearer the membership's center.
        if ( Math.abs( xCenter - valX1 ) - Math.abs( xCenter - ( valX2 ) ) < 0 )
        {
            angles[0] = valX1;
        }
        else
        {
            angles[0] = valX2;
        }
        if ( Math.abs( yCenter - valY1 ) - Math.abs( yCenter - ( valY2 ) ) < 0 )
        {
            angles[1] = valY1;
        }
        else
        {
            angles[1] = valY2;
        }
        final double result = member.computeMembershipDegree( angles );
        // Keys are bin counts, not positions, so bins holding the same count share one entry that
        // keeps the highest degree seen.
        if ( map.containsKey( bins[binX][binY] ) )
        {
            map.put( bins[binX][binY], Math.max( result, map.get( bins[binX][binY] ) ) );
        }
        else
        {
            map.put( bins[binX][binY], result );
        }
    }

    /**
     * With loX -PI, hiX PI and 4 bins, x = 0 gives (int)(PI * 4 / (2 * PI)) = 2, x = PI gives
     * bins.length - 1 = 4, x above PI gives 6, and x below -PI gives -1.
     */
    private int computeBinForX( final double x )
    {
        int binX = 0;
        if ( x > hiX )

        {
            return bins.length + 1;
        }
        if ( x < loX )

        {
            return -1;

        }
        if ( x == hiX )
        {
            return bins.length - 1;
        }
        // is calculated by adding the negative loX
        final double valX = x - loX;
        binX = (int) ( valX * rangeXFactor );
        return binX;

    }

    private int computeBinForY( final double y )
    {
        int binY = 0;
        if ( y > hiY )

        {
            return bins[0].length + 1;
        }
        if ( y < loY )

        {
            return -1;

        }
        if ( y == hiY )
        {
            return bins[0].length - 1;
        }

        final double valY = y - loY;
        binY = (int) ( valY * rangeYFactor );
        return binY;
    }

    /**
     * The result is picked from the cached array by the member's class; the first call fills the
     * cache for all four memberships at once.
     */
    public double computeCompatibilityWithFuzzySet( final double xDelta, final double yDelta, final double xCenter,
            final double yCenter, final AngularPointMembership member )
    {
        if ( membershipResults == null )
        {
            this.membershipResults = computeCompatibilityWithFuzzySetForAllAngleMemberShips();
        }
        if ( member instanceof LeftofMembership )
        {
            return membershipResults[0];
        }
        if ( member instanceof RightofMembership )
        {
            return membershipResults[1];
        }
        if ( member instanceof BehindofMembership )
        {
            return membershipResults[2];
        }
        if ( member instanceof InFrontofMembership )
        {
            return membershipResults[3];
        }
        // Any member type not handled above gets Long.MAX_VALUE, widened to a double.
        return Long.MAX_VALUE;
    }

    /**
     * Each quarter of the x span pairs the two memberships that cover it: left and in front, right
     * and in front, right and behind, then left and behind. Each membership keeps its own map
     * across the quarters it shares, before the four maps are reduced.
     */
    public double[] computeCompatibilityWithFuzzySetForAllAngleMemberShips()
    {

        final double[] results = new double[4];

        final LeftofMembership left = new LeftofMembership();
        final RightofMembership right = new RightofMembership();
        final BehindofMembership behind = new BehindofMembership();
        final InFrontofMembership infront = new InFrontofMembership();
        final Map<Double, Double> mapLeft = Maps.newHashMap();
        final Map<Double, Double> mapRight = Maps.newHashMap();
        final Map<Double, Double> mapBehind = Maps.newHashMap();
        final Map<Double, Double> mapInFront = Maps.newHashMap();

        int xstart = computeBinForX( -Math.PI );

        int xend = computeBinForX( -Math.PI / 2 );

        // Only logged; the scan still runs with the returned index.
        if ( xstart == -1 )
        {
            logger.error( "xstart and ystart must not be -1" );
        }
        // -PI -> -PI/2
        this.computeFor2MembershipFunction( xstart, xend, left, infront, mapLeft, mapInFront );

        // -PI/2 -> 0
        xstart = xend;
        xend = computeBinForX( 0.0 );
        this.computeFor2MembershipFunction( xstart, xend, right, infront, mapRight, mapInFront );

        // 0 -> PI/2
        xstart = xend;
        xend = computeBinForX( Math.PI / 2 );
        this.computeFor2MembershipFunction( xstart, xend, right, behind, mapRight, mapBehind );

        // PI/2 -> PI
        xstart = xend;
        xend = computeBinForX( Math.PI );
        this.computeFor2MembershipFunction( xstart, xend, left, behind, mapLeft, mapBehind );

        results[0] = computeMembershipResult( mapLeft );
        results[1] = computeMembershipResult( mapRight );
        results[2] = computeMembershipResult( mapBehind );
        results[3] = computeMembershipResult( mapInFront );

        return results;
    }

    /**
     * Scores a single membership over the rectangle of bins from center - delta to center + delta
     * on both axes, using the same nearest-edge choice and weighted mean as the cached path.
     */
    public double computeCompatibilityWithFuzzySetOld( final double xDelta, final double yDelta, final double xCenter,
            final double yCenter, final AngularPointMembership member )
    {
        double startX = 0;
        double endX = 0;
        double startY = 0;
        double endY = 0;
        double result = 0;

        int xstart = computeBinForX( xCenter - xDelta );

        int xend = computeBinForX( xCenter + xDelta );

        int ystart = computeBinForY( yCenter - yDelta );
        int yend = computeBinForY( yCenter + yDelta );
        if ( xstart == -1 || ystart == -1 )
        {
            logger.error( "xstart and ystart must not be -1" );
        }
        //first part sum of x*mem(x)
        //second part sum of mem(x)
        final Map<Double, Double> mapping = Maps.newHashMap();
        final double[] angles = { 0, 0 };
        // The loop advances xstart itself, so the start index is not kept after the scan.
        for (; xstart < xend; xstart++ )
        {

            // ystart starts anew for each x, so every x column scans the y range.
            for ( ystart = computeBinForY( yCenter - yDelta ); ystart < yend; ystart++ )
            {

                if ( bins[xstart][ystart] > 0 )
                {
                    startX = loX + ( xstart * sizeX );

                    endX = loX + ( ( xstart + 1 ) * sizeX );

                    startY = loY + ( ystart * sizeY );

                    endY = loY + ( ( ystart + 1 ) * sizeY );

                    if ( Math.abs( xCenter - startX ) - Math.abs( xCenter - ( endX ) ) < 0 )
                    {
                        angles[0] = startX;
                    }
                    else
                    {
                        angles[0] = endX;
                    }
                    if ( Math.abs( yCenter - startY ) - Math.abs( yCenter - ( endY ) ) < 0 )
                    {
                        angles[1] = startY;
                    }
                    else
                    {
                        angles[1] = endY;
                    }
                    result = member.computeMembershipDegree( angles );
                    // Bins with equal counts share one entry, which keeps the highest degree.
                    if ( mapping.containsKey( bins[xstart][ystart] ) )
                    {
                        mapping.put( bins[xstart][ystart], Math.max( result, mapping.get( bins[xstart][ystart] ) ) );
                    }
                    else
                    {
                        mapping.put( bins[xstart][ystart], result );
                    }

                }

            }
        }

        // Degree-weighted mean of counts: entries {3.0 -> 0.5, 1.0 -> 1.0} give (1.5 + 1.0) / 1.5,
        // about 1.667; no entries give 0.
        final double[] sums = { 0.0, 0.0 };
        for ( final Map.Entry<Double, Double> entry : mapping.entrySet() )
        {
            sums[1] += entry.getValue();
            sums[0] += entry.getValue() * entry.getKey();
        }

        if ( sums[1] == 0 )
        {
            return 0;
        }
        return sums[0] / sums[1];
    }

    /**
     * Scans columns xstart up to but not including xend, and every row including the extra hiY
     * row. Only non-empty bins are scored, and both memberships get the same cell edges.
     */
    private void computeFor2MembershipFunction( final int xstart, final int xend,
            final AngularPointMembership member1, final AngularPointMembership member2, final Map<Double, Double> map1,
            final Map<Double, Double> map2 )
    {
        double startX = 0;
        double endX = 0;
        double startY = 0;
        double endY = 0;
        for ( int x = xstart; x < xend; x++ )
        {

            for ( int y = 0; y < bins[0].length; y++ )
            {

                if ( bins[x][y] > 0 )
                {
                    // Cell edges come from the index: with loX -PI and sizeX PI / 2, column 1
                    // spans -PI / 2 to 0.
                    startX = loX + ( x * sizeX );

                    endX = loX + ( ( x + 1 ) * sizeX );

                    startY = loY + ( y * sizeY );

                    endY = loY + ( ( y + 1 ) * sizeY );
                    addMembershipResult( member1, startX, endX, startY, endY, x, y, map1 );
                    addMembershipResult( member2, startX, endX, startY, endY, x, y, map2 );
                }

            }
        }

    }

    /**
     * Folds into the current max rather than resetting it, so from the initial -1 this yields the
     * largest count, at least 0.
     */
    private void computeMax()
    {
        for ( final double[] bin : bins )
        {
            for ( final double d : bin )
            {
                max = Math.max( max, d );
            }
        }

    }

    /**
     * Same reduction as the tail of computeCompatibilityWithFuzzySetOld: the sum of count * degree
     * divided by the sum of degrees, or 0 when the degrees sum to 0.
     */
    private double computeMembershipResult( final Map<Double, Double> map )
    {
        final double[] sums = { 0.0, 0.0 };
        for ( final Map.Entry<Double, Double> entry : map.entrySet() )
        {
            sums[1] += entry.getValue();
            sums[0] += entry.getValue() * entry.getKey();
        }

        if ( sums[1] == 0 )
        {
            return 0;
        }
        return sums[0] / sums[1];
    }

    /**
     * @return the entity1
     */
    public SpatialEntity getEntity1() {
        return entity1;
    }

    /**
     * @return the entity2
     */
    public SpatialEntity getEntity2() {
        return entity2;
    }

    /**
     * @return the hiX
     */
    public double getHiX() {
        return hiX;
    }

    /**
     * @return the hiY
     */
    public double getHiY() {
        return hiY;
    }

    /**
     * @return the loX
     */
    public double getLoX() {
        return loX;
    }

    /**
     * @return the loY
     */
    public double getLoY() {
        return loY;
    }

    /**
     * Computed on first use; after normalize, max holds the truncated value it divided by.
     */
    public double getMax()
    {
        if ( max == -1.0 )
        {
            computeMax();
        }
        return max;
    }

    /**
     * An x outside [loX, hiX] gives index -1 or bins.length + 1, so the array access throws and
     * the catch returns 0.0.
     */
    public double getMaxForX( final double x )
    {
        final int binX = computeBinForX( x );
        double max = 0.0;
        try
        {

            for ( int i = 0; i < bins[0].length; i++ )
            {
                max = Math.max( bins[binX][i], max );
            }
            return max;
        }
        catch ( final ArrayIndexOutOfBoundsException e )
        {
            return 0.0;
        }
    }

    /**
     * Scans row binY across every column, including the extra hiX row; an out-of-range y returns
     * 0.0 through the catch.
     */
    public double getMaxForY( final double y )
    {
        final int binY = computeBinForY( y );
        double max = 0.0;
        try
        {
            for ( final double[] bin : bins )
            {
                max = Math.max( bin[binY], max );
            }
            return max;
        }
        catch ( final ArrayIndexOutOfBoundsException e )
        {
            return 0.0;
        }
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the numBinsX
     */
    public int getNumBinsX() {
        return numBinsX;
    }

    /**
     * @return the numBinsY
     */
    public int getNumBinsY() {
        return numBinsY;
    }

    /**
     * @return the overflowsX
     */
    public int getOverflowsX() {
        return overflowsX;
    }

    /**
     * @return the overflowsY
     */
    public int getOverflowsY() {
        return overflowsY;
    }

    /**
     * @return the rangeX
     */
    public double getRangeX() {
        return rangeX;
    }

    /**
     * @return the rangeY
     */
    public double getRangeY() {
        return rangeY;
    }

    /**
     * @return the sizeX
     */
    public double getSizeX() {
        return sizeX;
    }

    /**
     * @return the sizeY
     */
    public double getSizeY() {
        return sizeY;
    }

    /**
     * @return the underflowsX
     */
    public int getUnderflowsX() {
        return underflowsX;
    }

    /**
     * @return the underflowsY
     */
    public int getUnderflowsY() {
        return underflowsY;
    }

    /**
     * Refreshes max before the lookup; a point outside either range returns 0.0 through the catch.
     */
    public double getValue( final double x, final double y )
    {
        computeMax();

        final int binX = computeBinForX( x );
        final int binY = computeBinForY( y );
        try
        {
            return bins[binX][binY];
        }
        catch ( final ArrayIndexOutOfBoundsException e )
        {
            return 0.0;
        }
    }

    /**
     * Checks x before y, so a point bad on both axes reports an x counter; index numBinsX, the
     * extra row for x == hiX, reports overflowsX rather than its bin.
     */
    public double getValue( final int binX, final int binY )

    {
        if ( binX < 0 )
        {
            return underflowsX;
        }
        if ( binX >= numBinsX )
        {
            return overflowsX;
        }
        if ( binY >= numBinsY )
        {
            return overflowsY;
        }
        if ( binY < 0 )
        {
            return underflowsY;
        }
        return bins[binX][binY];
    }

    /**
     * Count times cell area: 4 counts with sizeX 0.5 and sizeY 0.25 give 0.5.
     */
    public double getVolume( final int binX, final int binY )
    {
        return bins[binX][binY] * this.sizeSquare;
    }

    public double getWeightedVolume( final int binX, final int binY )
    {
        return bins[binX][binY] * this.sizeSquare;
    }

    /**
     * Each value, and max itself, is truncated to four decimals before dividing. For example,
     * 3.123456 becomes 3.1234, and with max 4 that gives 0.78085. The flag makes later calls
     * return at once, and add never clears it.
     */
    public synchronized void normalize()
    {
        if ( isNormalized )
        {
            return;
        }
        max = getMax();
        max = ( (int) ( max * 10000 ) ) / 10000.0;
        for ( int i = 0; i < bins.length; i++ )
        {
            for ( int j = 0; j < bins[i].length; j++ )
            {
                bins[i][j] = ( (int) ( bins[i][j] * 10000 ) ) / 10000.0;
                bins[i][j] /= max;
            }
        }
        isNormalized = true;

    }

    /**
     * @param entity1
     *            the entity1 to set
     */
    public void setEntity1( final SpatialEntity entity1 ) {
        this.entity1 = entity1;
    }

    /**
     * @param entity2
     *            the entity2 to set
     */
    public void setEntity2( final SpatialEntity entity2 ) {
        this.entity2 = entity2;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName( final String name ) {
        this.name = name;
    }

    public void visualize()
    {
    }

}
