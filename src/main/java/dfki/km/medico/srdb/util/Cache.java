/*
 * Holds one shared DataLoader for the whole process, null until assigned.
 */
package dfki.km.medico.srdb.util;

import dfki.km.medico.srdb.datatypes.volume.infoextraction.DataLoader;

public class Cache
{
    public static DataLoader loader=null;
}
