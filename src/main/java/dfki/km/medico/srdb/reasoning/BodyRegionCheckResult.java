/*
 * Holds one volume's body region as read from its metadata next to the regions found in its image
 * content, so both can be compared and written to XML.
 */
package dfki.km.medico.srdb.reasoning;

import java.util.Set;
import java.util.TreeSet;

public class BodyRegionCheckResult {
	
	private String volumeID, metadataBodyRegion;
	/**
	 * Starts as a TreeSet, so the regions print in sorted order; the setter replaces the whole
	 * set.
	 */
	private Set<String> imageContentBodyRegion;
	
	public BodyRegionCheckResult(){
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
	
	@Override
	public String toString(){
		// Yields e.g. "metadata:CHEST content:abdomen thorax  id:42".
		String result = "metadata:"+metadataBodyRegion+" content:";
		for (String s : imageContentBodyRegion){
			result += s+" ";
		}
		result += " id:"+volumeID;
		return result;
	}

	public void setVolumeID(String volumeID) {
		this.volumeID = volumeID;
	}

	public String getVolumeID() {
		return volumeID;
	}
}
