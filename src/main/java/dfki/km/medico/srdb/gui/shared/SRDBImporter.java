/*
 * Reads a dump written by SRDBExporter one entity at a time. Each call to getSpatialEntities moves
 * the ZipInputStream to the next entry. A Mesh XML entry is parsed, and then the next two entries
 * are read as its point and triangle arrays; a Point3D XML entry is parsed alone. XML is buffered
 * in a temporary file before XStream parses it, and both decoders accept only the listed types.
 */
package dfki.km.medico.srdb.gui.shared;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import dfki.km.medico.srdb.app.InconsistentSRDBException;
import dfki.km.medico.srdb.datatypes.Mesh;
import dfki.km.medico.srdb.datatypes.Point3D;
import dfki.km.medico.srdb.datatypes.SpatialEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;

import org.apache.log4j.Logger;

/**
 * Utility class to import SpatialEntities from a ZIP-compressed dump. To access
 * the contents, the file have to be opened and spatial entities can be
 * retrieved iteratively.
 */
public class SRDBImporter {

	private static final Logger logger = Logger.getLogger(SRDBImporter.class);

	private ZipInputStream zipInputStream;
	private ZipEntry currentEntry;
	/**
	 * Counts the entries started by getSpatialEntities, not the binary entries that handleMesh
	 * consumes.
	 */
	private int counter = 0;
	/**
	 * A relative path, so the buffer file lands in the current working directory and every
	 * instance shares it.
	 */
	private static final String tmpFileName = "import.tmp";

	/**
	 * Deserializing a Point3f array resolves the array class, Point3f and its serializable
	 * superclass Tuple3f. Triangles need int[], so these four names cover both binary entries.
	 */
	private static final Set<String> binaryClassNames = new HashSet<String>(
			Arrays.asList(Point3f[].class.getName(), Point3f.class.getName(),
					Tuple3f.class.getName(), int[].class.getName()));

	private static XStream createXStream() {
		XStream xs = new XStream(new DomDriver());
		// Default security gives a restrictive base of primitives and common JDK types. The
		// wildcards add the srdb and vecmath packages, and fromXML rejects any other type in an
		// entry.
		XStream.setupDefaultSecurity(xs);
		xs.allowTypesByWildcard(new String[] { "dfki.km.medico.srdb.**",
				"javax.vecmath.**" });
		return xs;
	}

	private static ObjectInputStream openObjectStream(InputStream stream)
			throws IOException {
		return new ObjectInputStream(stream) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				// Any class outside the set makes readObject throw InvalidClassException, which
				// handleMesh reports as InconsistentSRDBException.
				if (!binaryClassNames.contains(desc.getName()))
					throw new InvalidClassException(desc.getName(),
							"unexpected class in dump");
				return super.resolveClass(desc);
			}
		};
	}

	public SRDBImporter(String filename) throws FileNotFoundException {
		// A missing file is reported to the caller as FileNotFoundException.
		if (!new File(filename).exists())
			throw new FileNotFoundException(filename + "' does not exist!");

		try {
			zipInputStream = new ZipInputStream(new FileInputStream(filename));
		} catch (FileNotFoundException e) {
			logger.error(e);
			e.printStackTrace();
		}
	}

	// iterator like function
	public SpatialEntity getSpatialEntities() throws FileNotFoundException,
			IOException {
		// Returns null at the end of the archive, and also for an unknown entry name or unreadable
		// mesh data.
		if ((currentEntry = zipInputStream.getNextEntry()) != null) {

			counter++;
			if (counter % 50 == 0)
				logger.info("added " + counter + " instances of SpatialEntity");

			logger.debug("processing " + currentEntry.getName());
			// Dispatch is by substring of the entry name, so 0-Mesh.xml goes to handleMesh and
			// 3-Point3D.xml goes to handlePoint3D.
			if (currentEntry.getName().contains("Mesh"))
				try {
					return handleMesh();
				} catch (InconsistentSRDBException e) {
					logger.error(e);
					return null;
				}
			else if (currentEntry.getName().contains("Point3D"))
				return handlePoint3D();
			else {
				logger.error("don't know how to handle '"
						+ currentEntry.getName() + "'");
				return null;
			}
		} else {
			// no more entries in the zip archive
			logger.debug("no more elements in dump");
			return null;
		}
	}

	private Mesh handleMesh() throws IOException, InconsistentSRDBException {

		// buffer the current entry in a temporary file
		OutputStream out = new FileOutputStream(tmpFileName);

		byte[] buf = new byte[1024];
		int len;
		// read returns -1 at the end of the current entry, so this loop copies exactly one entry.
		while ((len = zipInputStream.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		out.close();

		XStream xs = createXStream();
		Object o = null;
		try {
			FileInputStream fis = new FileInputStream(tmpFileName);
			o = xs.fromXML(fis);
			fis.close();
			new File(tmpFileName).delete();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		Mesh mesh = (Mesh) o;

		// The next two entries are taken as this mesh's points and triangles, because SRDBExporter
		// writes them directly after the XML. Their names are only logged.
		ZipEntry pointEntry = zipInputStream.getNextEntry();
		logger.debug("loading point data from " + pointEntry.getName());
		ObjectInputStream in = null;
		try {
			in = openObjectStream(zipInputStream);
			o = in.readObject();
		} catch (FileNotFoundException e) {
			throw new InconsistentSRDBException(e.toString());
		} catch (IOException e) {
			throw new InconsistentSRDBException(e.toString());
		} catch (ClassNotFoundException e) {
			throw new InconsistentSRDBException(e.toString());
		}

		mesh.setPoints((Point3f[]) o);

		ZipEntry triangleEntry = zipInputStream.getNextEntry();
		logger.debug("loading triangle data from " + triangleEntry.getName());
		in = null;
		try {
			in = openObjectStream(zipInputStream);
			o = in.readObject();
		} catch (FileNotFoundException e) {
			throw new InconsistentSRDBException(e.toString());
		} catch (IOException e) {
			throw new InconsistentSRDBException(e.toString());
		} catch (ClassNotFoundException e) {
			throw new InconsistentSRDBException(e.toString());
		}

		mesh.setTriangleIndex((int[]) o);

		Mesh newMesh = new Mesh(mesh); // use the copy constructor
		return newMesh;
	}

	private Point3D handlePoint3D() throws IOException {

		// buffer the current entry in a temporary file
		OutputStream out = new FileOutputStream(tmpFileName);

		byte[] buf = new byte[1024];
		int len;
		// Same one-entry copy as in handleMesh. A Point3D has no following binary entries, so the
		// next call starts at the next entity.
		while ((len = zipInputStream.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		out.close();

		XStream xs = createXStream();
		Object o = null;
		try {
			FileInputStream fis = new FileInputStream(tmpFileName);
			o = xs.fromXML(fis);
			fis.close();
			new File(tmpFileName).delete();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return (Point3D) o;
	}
}
