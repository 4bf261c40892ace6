/*
 * Holds one volume's body-region comparison: the set of regions inferred from image content, the
 * region text from metadata, and the volume id. The reasoner serializes lists of these objects to
 * XML, and the evaluation reads them back.
 */
package dfki.km.medico.srdb.reasoning.bodyregion;

import java.util.Set;
import java.util.TreeSet;

public class BodyRegionCheckResult {

	private Set<String> imageContentBodyRegion;
	private String metadataBodyRegion;
	private String volumeID;
	
	/**
	 * Starts with an empty sorted set, so iterating or adding works before any set is assigned.
	 */
	public BodyRegionCheckResult() {
		setImageContentBodyRegion(new TreeSet<String>());
	}
	
	public void setImageContentBodyRegion(Set<String> imageContentBodyRegion) {
		this.imageContentBodyRegion = imageContentBodyRegion;
	}

	public Set<String> getImageContentBodyRegion() {
		return imageContentBodyRegion;
	}

	public void setMetadataBodyRegion(String metadataBodyRegion) {
		this.metadataBodyRegion = metadataBodyRegion;
	}

	public String getMetadataBodyRegion() {
		return metadataBodyRegion;
	}
	
	/**
	 * For example, metadata "CHEST", regions {abdomen, thorax} and id v1 give "metadata:CHEST
	 * content:abdomen thorax  id:v1". There are two spaces before id because each region adds a
	 * trailing space.
	 */
	@Override
	public String toString() {
		String result = "metadata:" + metadataBodyRegion + " content:";
		for (String s: imageContentBodyRegion) {
			result += s + " ";
		}
		result += " id:" + volumeID;
		return result;
	}

	public void setVolumeID(String volumeID) {
		this.volumeID = volumeID;
	}

	public String getVolumeID() {
		return volumeID;
	}
}
