/*
 * Static helpers for Weka data: they turn instances and attribute lists into name-keyed maps and
 * pull out numeric attributes. Others split attribute names on the separator from SRDBConfig and
 * find or create the "SeriesID" attribute. Two shorten strings for display: an entity URI is cut
 * to its fragment and a membership class name to its bare relation word.
 */
package dfki.km.medico.srdb.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import dfki.km.medico.srdb.config.SRDBConfig;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;

public class SRDBUtils
{

    /**
     * Missing values and non-numeric attributes are skipped; if two attributes share a name, the
     * later one overwrites the earlier.
     */
    public static Map<String, Double> convertInstanceNumericsToMap( final Instance instance )
    {
        Map<String, Double> map = Maps.newHashMap();
        for ( int i = 0; i < instance.numAttributes(); i++ )
        {
            if ( instance.isMissing( instance.attribute( i ) ) )
            {
                continue;
            }
            if ( instance.attribute( i ).isNumeric() )
            {
                map.put( instance.attribute( i ).name(), instance.value( instance.attribute( i ) ) );
            }
        }
        return map;
    }

    public static Map<String, Attribute> convertAttributesToMap( final Instances instances )
    {
        java.util.Map<String, Attribute> map = Maps.newHashMap();
        for ( int i = 0; i < instances.numAttributes(); i++ )
        {
            map.put( instances.attribute( i ).name(), instances.attribute( i ) );
        }
        return map;
    }

    /**
     * Builds new numeric Attribute objects carrying only the names, not the attributes from
     * instances.
     */
    public static ArrayList<Attribute> getNumericalAttributes( final Instances instances )
    {
        final ArrayList<Attribute> newList = Lists.<Attribute> newArrayList();
        Attribute attribute = null;
        for ( int i = 0; i < instances.numAttributes(); i++ )
        {
            attribute = instances.attribute( i );
            if ( attribute.isNumeric() )
            {
                newList.add( new Attribute( attribute.name() ) );
            }

        }
        return newList;
    }

    /**
     * Numeric attributes map to their double value and all others to their string value; missing
     * values are left out.
     */
    public static Map<String, Object> convertInstanceToMap( final Instance instance )
    {
        Map<String, Object> map = Maps.newHashMap();
        for ( int i = 0; i < instance.numAttributes(); i++ )
        {
            if ( instance.isMissing( instance.attribute( i ) ) )
            {
                continue;
            }
            if ( instance.attribute( i ).isNumeric() )
            {
                map.put( instance.attribute( i ).name(), instance.value( instance.attribute( i ) ) );
            }
            else
            {
                map.put( instance.attribute( i ).name(), instance.stringValue( instance.attribute( i ) ) );
            }
        }
        return map;
    }

    /**
     * Returns the part after '#' when the string parses as a URI with a fragment, so "a#Liver"
     * becomes "Liver". Unparsable strings and strings without a fragment come back unchanged.
     */
    public static String formatEntityString( final String string )
    {
        URI uri;
        try
        {
            uri = new URI( string );
        }
        catch ( final URISyntaxException e )
        {
            return string;
        }
        final String frag = uri.getFragment();
        if ( uri.getFragment() != null )
        {
            return frag;
        }
        return string;
    }

    /**
     * Keeps the text after the last dot and strips "Histogram", "Membership" and "Set", so
     * "pkg.LeftofMembership" becomes "Leftof".
     */
    public static String formatMembershipClassToString( final String string )
    {
        final int index = string.lastIndexOf( '.' );
        return string.substring( index + 1 ).replace( "Histogram", "" ).replace( "Membership", "" ).replace( "Set", "" );
    }

    public static String getRelationName( final Attribute attribute )
    {
        final String name = attribute.name();
        // String.split treats the configured separator as a regular expression.
        final String[] strings = name.split( SRDBConfig.getInstance().getAttributeSeparator() );
        // Only names with exactly three parts have a relation; the middle part is returned,
        // anything else gives "".
        if ( strings.length != 3 )
        {
            return "";
        }
        return strings[1];
    }

    /**
     * Returns the first "SeriesID" attribute found, searching instances in iteration order; null
     * if none has one.
     */
    public static Attribute getSeriesIDAttribute( final Collection<Instance> instanceSet )
    {
        if ( instanceSet == null || instanceSet.isEmpty() )
        {
            return null;
        }
        Attribute attribute = null;
        out: for ( final Instance instance : instanceSet )
        {
            for ( int i = 0; i < instance.numAttributes(); i++ )
            {
                if ( instance.attribute( i ).name().equals( "SeriesID" ) )
                {
                    attribute = instance.attribute( i );
                    break out;
                }
            }
        }
        return attribute;
    }

    public static Attribute getSeriesIDAttribute( final Instances instances )
    {
        if ( instances == null || instances.isEmpty() )
        {
            return null;
        }
        return instances.attribute( "SeriesID" );
    }

    /**
     * No break, so if several attributes share the name, the last one wins; null when none
     * matches.
     */
    public static Attribute getSeriesIDAttribute( final Instance instance )
    {
        Attribute attribute = null;
        for ( int i = 0; i < instance.numAttributes(); i++ )
        {
            if ( instance.attribute( i ).name().equals( "SeriesID" ) )
            {
                attribute = instance.attribute( i );
            }
        }
        return attribute;

    }

    public static String[] splitAttributeName( final Attribute attribute )
    {
        return splitAttributeName( attribute.name() );
    }

    public static String[] splitAttributeName( final String name )
    {

        return name.split( SRDBConfig.getInstance().getAttributeSeparator() );
    }


    public static Attribute createSeriesIDAttribute()
    {
        return createSeriesIDAttribute( 0 );
    }

    /**
     * Creates the "SeriesID" attribute with no predefined values at the given index.
     *
     * @param index
     *            index of the attribute
     */
    public static Attribute createSeriesIDAttribute( final int index )
    {
        // The cast selects the constructor that takes a value list, since a bare null would not
        // say which overload is meant.
        return new Attribute( "SeriesID", (List<String>) null, index );
    }
}
