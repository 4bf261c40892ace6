/*
 * Enumerates attribute names for combinations of mesh entity types. Each unordered pair of
 * distinct types (i less than j) is combined with every type k. A Weka Attribute is created from
 * the three type URIs joined by the configured separator. A static volume id is compared with the
 * given volume's id before the loop.
 */
package dfki.km.medico.srdb.datatypes.measures;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.srdb.config.SRDBRegistry;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;

import java.util.List;

import javax.media.j3d.BoundingBox;

import weka.core.Attribute;

/**
 * 
 * This measure is a feature function meant to tell whether the second entity lies in the convex hull of the first entity.
 * <br/>
 * Currently it only builds the attributes for every combination of mesh entity types; no result is computed.
 *
 */
public class InConvexHullMeasure extends AbstractMeasure<Multimap<String, Double>>{

	
	
	private static final Multimap<String, Double> CACHE = HashMultimap.create();
	private static String volumeId = "";
		
	public static BoundingBox makeConvexHull() {
		return null;
	}
	
	
	@Override
	public void compute(SpatialEntity object, SpatialEntity object2, SRDBVolume volume){
		if(!volumeId.equals(volume.getId())){
			CACHE.clear();
		}
		
		// The types come from the registry's endpoint, and the name count grows as n*(n-1)/2*n;
		// for example, three types give 3 pairs times 3 = 9 names.
		List<String> types = SRDBRegistry.getInstance().getSrdbEndpoint().getMeshEntityTypesAsURIs();
		@SuppressWarnings("unused")
		List<Attribute> attributeList = null;
 
	    for(int i=0; i < types.size() ; i++){
	    	for(int j=i+1; j < types.size();j++){
	    		for(int k=0; k < types.size();k++){
	    			// The name format is typeI + separator + typeJ + separator + typeK.
	    			new Attribute(types.get(i)+SRDBConfig.getInstance().getAttributeSeparator()+types.get(j)+SRDBConfig.getInstance().getAttributeSeparator()+types.get(k));
	    		}
	    	}
	    }
		
		
	}


	@Override
	public Multimap<String, Double> create() {
		return null;
	}

}
