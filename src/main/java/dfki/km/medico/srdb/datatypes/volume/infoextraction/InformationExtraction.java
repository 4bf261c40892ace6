package dfki.km.medico.srdb.datatypes.volume.infoextraction;

import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;

import java.util.List;

import weka.core.Attribute;
import weka.core.Instance;

/**
 * One extractor turns a series into a single instance laid out according to getAttributeList.
 */
public interface InformationExtraction {

	/**
	 * returns the list of attributes of the extracted instances
	 * @return
	 */
	public abstract List<Attribute> getAttributeList();
	/**
	 * Extracts a given information out of the series and writes them to the instance
	 * @param series
	 */
	public abstract Instance extract(SRDBVolume series);
}
