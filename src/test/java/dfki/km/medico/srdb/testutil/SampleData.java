package dfki.km.medico.srdb.testutil;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.datatypes.Mesh;
import dfki.km.medico.srdb.datatypes.Point3D;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.gui.shared.GuiCommons;

/**
 * Entities made up for the tests: cube meshes and landmark points of a few FMA concepts in two
 * series. SERIES_1 is the series of the shipped volume src/main/resources/mhds/.
 */
public class SampleData {

	public static final String FMA = GuiCommons.FMA_NAMESPACE;
	public static final String SERIES_1 = "dicom:series:1.2.826.0.1.3680043.2.1143.1001";
	public static final String SERIES_2 = "dicom:series:1.2.826.0.1.3680043.2.1143.2002";

	/** Cube corners, then two outward triangles per face. */
	private static final int[] CUBE_TRIANGLES = { 0, 2, 1, 0, 3, 2, 4, 5, 6, 4, 6, 7, 0, 1, 5, 0, 5, 4, 2, 3, 7, 2, 7, 6, 1, 2, 6, 1, 6, 5, 0, 4, 7, 0, 7, 3 };

	/**
	 * @return a closed cube mesh with the given lower corner and edge length
	 */
	public static Mesh cube(String concept, String series, float x, float y, float z, float size) {
		Point3f[] points = { new Point3f(x, y, z), new Point3f(x + size, y, z), new Point3f(x + size, y + size, z), new Point3f(x, y + size, z),
				new Point3f(x, y, z + size), new Point3f(x + size, y, z + size), new Point3f(x + size, y + size, z + size), new Point3f(x, y + size, z + size) };
		Mesh mesh = new Mesh();
		mesh.setAnatomicalEntity(concept);
		mesh.setImageAcquisitionID(series);
		mesh.setPoints(points);
		mesh.setTriangleIndex(CUBE_TRIANGLES.clone());
		return mesh;
	}

	/**
	 * @return the entities of one series: the kidneys, lungs, liver and spleen as meshes, the
	 *         heart and the bladder as points, shifted by the offset
	 */
	public static List<SpatialEntity> series(String series, float offset) {
		List<SpatialEntity> result = new ArrayList<SpatialEntity>();
		result.add(cube(FMA + "Left_kidney", series, 60 + offset, 0, -200, 20));
		result.add(cube(FMA + "Right_kidney", series, -80 + offset, 0, -200, 20));
		result.add(cube(FMA + "Left_lung", series, 40 + offset, 0, 0, 60));
		result.add(cube(FMA + "Right_lung", series, -100 + offset, 0, 0, 60));
		result.add(cube(FMA + "Liver", series, -90 + offset, 0, -120, 50));
		result.add(cube(FMA + "Spleen", series, 70 + offset, 0, -110, 25));
		result.add(new Point3D(0f + offset, 10f, 30f, FMA + "Heart", series));
		result.add(new Point3D(0f + offset, 10f, -350f, FMA + "Urinary_bladder", series));
		return result;
	}

	/**
	 * Empties the SRDB and stores the entities of both series.
	 * 
	 * @return the stored entities
	 */
	public static List<SpatialEntity> storeSample() {
		SRDBEndpoint srdb = new SRDBEndpoint();
		srdb.clear();
		List<SpatialEntity> all = new ArrayList<SpatialEntity>(series(SERIES_1, 0));
		all.addAll(series(SERIES_2, 5));
		for (SpatialEntity entity : all) {
			srdb.add(entity);
		}
		return all;
	}
}
