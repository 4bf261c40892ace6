/*
 * A command-line front end to SRDBEndpoint: arguments containing "-list" print every entity, and
 * those containing "-clear" empty the store.
 */
package dfki.km.medico.srdb.statistics;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.datatypes.SpatialEntity;

import java.util.List;

import org.apache.log4j.PropertyConfigurator;

public class SrdbCli {

	public static void main(String[] args) {
		PropertyConfigurator.configure("src/main/resources"+"/config/log4j.properties");
		// Arguments run in the given order, so "-list -clear" prints before clearing; an argument
		// holding both substrings only lists.
		for (String s: args){
			if (s.contains("-list")){
				list();
			} else
			if (s.contains("-clear")){
				clear();
			}
		}
		
	}

	private static void clear() {
		SRDBEndpoint srdb = new SRDBEndpoint();
		srdb.clear();
	}

	private static void list() {
		SRDBEndpoint srdb = new SRDBEndpoint();
		List<SpatialEntity> allEntities = srdb.getAll();
		for (SpatialEntity se: allEntities){
			System.out.println(se.toString());
			System.out.println("-----------------------------------");
		}
		
	}

}
