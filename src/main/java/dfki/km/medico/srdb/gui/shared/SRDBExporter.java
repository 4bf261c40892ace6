/*
 * Writes spatial entities into a new ZIP dump. Each Point3D becomes one XML entry. Each Mesh
 * becomes an XML entry followed by two serialized entries holding its point and triangle arrays.
 * SRDBImporter reads them back by entry order. Create one exporter per file, add entities, then
 * call close to finish the archive.
 */
package dfki.km.medico.srdb.gui.shared;

import com.thoughtworks.xstream.XStream;

import dfki.km.medico.srdb.app.InconsistentSRDBException;
import dfki.km.medico.srdb.datatypes.Mesh;
import dfki.km.medico.srdb.datatypes.Point3D;
import dfki.km.medico.srdb.datatypes.SpatialEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.vecmath.Point3f;

import org.apache.log4j.Logger;

public class SRDBExporter {

	private static final Logger logger = Logger.getLogger(SRDBExporter.class
			.getCanonicalName());

	private ZipOutputStream zipOutputStream;
	/**
	 * Numbers entries across all added entities and grows once per exported mesh or point.
	 */
	private int counter = 0;

	public SRDBExporter(String filename) throws IOException {

		// An existing file is never written to. Only a missing one gets an output stream; an
		// existing file or one that cannot be opened makes the constructor throw.
		if (!new File(filename).exists()) {
			logger.debug("'" + filename
					+ "' does not exist; creating new dump file!");
			try {
				zipOutputStream = new ZipOutputStream(new FileOutputStream(
						filename));
			} catch (FileNotFoundException e) {
				logger.error(e);
				throw e;
			}
		} else {
			logger.error("'" + filename
					+ "' already exist; cannot add data to this dump!");
			throw new IOException("'" + filename + "' already exists");
		}
	}

	public void addSpatialEntity(List<SpatialEntity> list) {
		// Local count used only for this call's progress logging, with one line logged every 50
		// entities.
		int counter = 0;
		for (SpatialEntity entity : list) {
			addSpatialEntity(entity);
			counter++;
			if (counter % 50 == 0)
				logger.info("added " + counter + " instances of SpatialEntity");
		}

	}

	public void addSpatialEntity(SpatialEntity spatialEntity) {
		if (spatialEntity instanceof Mesh)
			addMesh(spatialEntity);
		else if (spatialEntity instanceof Point3D)
			addPoint3D(spatialEntity);
		else {
			// Other types are logged and skipped, so they add nothing to the archive.
			logger.error("This type is not yet supported: "
					+ spatialEntity.getType());
		}
	}

	private void addMesh(SpatialEntity s) {
		Mesh mesh = (Mesh) s;

		Point3f[] points = null;
		int[] triangles = null;
		try {
			mesh.loadFromBinaryStore();
			// The arrays are copied before unloadPointData is called, and the XML is written after
			// the unload. A load failure skips the mesh entirely.
			points = mesh.getPoints().clone();
			triangles = mesh.getTriangleIndex().clone();
		} catch (InconsistentSRDBException e) {
			logger.error(e);
			return;
		}

		mesh.unloadPointData();

		XStream xs = new XStream();
		try {
			zipOutputStream.putNextEntry(new ZipEntry(counter + "-Mesh.xml"));
			xs.toXML(mesh, zipOutputStream);
			zipOutputStream.closeEntry();
			logger.debug("wrote " + counter + "-Mesh.xml");
			// The counter rises before the binary entries are written. The first mesh therefore
			// writes 0-Mesh.xml, 1-points.bin and 1-triangle.bin, and the importer pairs them by
			// order, not by number.
			counter++;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			zipOutputStream
					.putNextEntry(new ZipEntry(counter + "-points.bin"));
			// A new ObjectOutputStream per entry writes its own stream header, so each entry can
			// be read alone with a fresh ObjectInputStream.
			ObjectOutput out = new ObjectOutputStream(zipOutputStream);
			out.writeObject(points);
			logger.debug("wrote " + counter + "-points.bin");
			zipOutputStream.closeEntry();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			zipOutputStream.putNextEntry(new ZipEntry(counter + "-triangle.bin"));
			ObjectOutput out = new ObjectOutputStream(zipOutputStream);
			out.writeObject(triangles);
			logger.debug("wrote " + counter + "-triangle.bin");
			zipOutputStream.closeEntry();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	private void addPoint3D(SpatialEntity point3D) {

		XStream xs = new XStream();
		try {
			zipOutputStream.putNextEntry(new ZipEntry(counter + "-Point3D.xml"));
			xs.toXML(point3D, zipOutputStream);
			zipOutputStream.closeEntry();
			logger.debug("wrote " + counter + "-Point3D.xml");
			counter++;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public void close() {
		try {
			// Closing the ZipOutputStream writes the archive's central directory, so the dump is
			// incomplete until this runs.
			zipOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
