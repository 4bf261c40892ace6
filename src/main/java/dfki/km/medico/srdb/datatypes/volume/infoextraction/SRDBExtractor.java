/*
 * Turns a set of image series into one Weka dataset. Each series ID is resolved to an SRDBVolume
 * and passed through a ConfigurableRelationExtraction built from the given properties, and every
 * non-null result becomes one row.
 */
package dfki.km.medico.srdb.datatypes.volume.infoextraction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;
import dfki.km.medico.srdb.gui.SRDBStatisticsCommons;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import weka.core.Instance;
import weka.core.Instances;

public class SRDBExtractor {

    private final Properties properties;
    private Set<String> seriesIDs;

    /**
     * A null or empty ID set falls back to all image acquisition IDs from SRDBStatisticsCommons.
     */
    public SRDBExtractor(Properties properties, Set<String> seriesIDs) {

        this.properties = properties;
        this.seriesIDs = seriesIDs;
        if (seriesIDs == null || this.seriesIDs.isEmpty()) {

            this.seriesIDs = Sets.newHashSet(SRDBStatisticsCommons.getImageAcquisitonIDs());
        }
    }

    public Instances extract() {

        List<Instance> instanceList = Lists.newArrayList();
        SRDBVolume volume = null;
        ConfigurableRelationExtraction extraction = new ConfigurableRelationExtraction(properties);

        Instance instance = null;
        for (String id: seriesIDs) {
            
            // Only the text after the last colon is kept, so a:b:123 becomes dicom:series:123; an
            // ID without a colon is used whole, because lastIndexOf returns -1.
            volume = SRDBVolume.getInstance("dicom:series:" + id.substring(id.lastIndexOf(":") + 1));
            instance = extraction.extract(volume);
            if (instance != null) {

                instanceList.add(instance);
            }
        }

        // The header is read from the extraction after all volumes have been processed, and the
        // relation is named with a yyyy-MM-dd-HH:mm timestamp followed by Extraction.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
        Instances instances = new Instances(
                format.format(new Date(System.currentTimeMillis())) + "Extraction",
                new ArrayList<>(extraction.getAttributeList()), instanceList.size());

        instances.addAll(instanceList);
        instanceList = null;
        return instances;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
    }
}
