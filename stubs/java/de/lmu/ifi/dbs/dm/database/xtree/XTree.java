/*
 * Stand-in for the XTree spatial index of the LMU database library (not served by any Maven
 * registry). It keeps the entries in a list in memory and writes them to the index file with Java
 * serialization on commit(); a range query scans the list for entries whose MBR intersects the
 * query rectangle. The tree parameters are kept and written with the file, but no tree is built.
 */
package de.lmu.ifi.dbs.dm.database.xtree;

import de.lmu.ifi.dbs.utilities.roi.MBR;
import de.lmu.ifi.dbs.utilities.roi.MBRObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XTree<T extends MBRObject> {

	private static final String MAGIC = "XTREE-STANDIN-1";

	private final String file;
	private final int minEntries;
	private final int maxEntries;
	private final int dimensionality;
	private final double maxOverlap;
	private final int minFanout;

	private final List<Entry<T>> entries = new ArrayList<Entry<T>>();

	/** One indexed object with the key it was inserted under. */
	private static class Entry<T> implements Serializable {
		private static final long serialVersionUID = 1L;
		final String key;
		final T object;

		Entry(String key, T object) {
			this.key = key;
			this.object = object;
		}
	}

	/**
	 * Creates an empty index that commit() writes to the given file.
	 *
	 * @param file the index file
	 * @param minEntries minimum number of entries of a node
	 * @param maxEntries maximum number of entries of a node
	 * @param dimensionality number of dimensions of the MBRs
	 * @param maxOverlap maximum overlap allowed when splitting
	 * @param minFanout minimum fan-out of a split
	 */
	public XTree(String file, int minEntries, int maxEntries, int dimensionality, double maxOverlap, int minFanout) {
		if (dimensionality < 1) {
			throw new IllegalArgumentException("dimensionality must be positive: " + dimensionality);
		}
		this.file = file;
		this.minEntries = minEntries;
		this.maxEntries = maxEntries;
		this.dimensionality = dimensionality;
		this.maxOverlap = maxOverlap;
		this.minFanout = minFanout;
	}

	/**
	 * Reads an index written by commit().
	 */
	@SuppressWarnings("unchecked")
	public static <T extends MBRObject> XTree<T> load(String file) throws IOException {
		ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			Object magic = in.readObject();
			if (!MAGIC.equals(magic)) {
				throw new IOException(file + " is not an index file");
			}
			int minEntries = in.readInt();
			int maxEntries = in.readInt();
			int dimensionality = in.readInt();
			double maxOverlap = in.readDouble();
			int minFanout = in.readInt();
			XTree<T> tree = new XTree<T>(file, minEntries, maxEntries, dimensionality, maxOverlap, minFanout);
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				tree.entries.add((Entry<T>) in.readObject());
			}
			return tree;
		} catch (ClassNotFoundException e) {
			throw new IOException("Cannot read " + file + ": " + e.getMessage(), e);
		} finally {
			in.close();
		}
	}

	/**
	 * Writes all entries to the index file; the file is first written beside it and then moved
	 * over, so a failed write leaves the old file.
	 */
	public void commit() throws IOException {
		File target = new File(file).getAbsoluteFile();
		File tmp = new File(target.getPath() + ".tmp");
		ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
		try {
			out.writeObject(MAGIC);
			out.writeInt(minEntries);
			out.writeInt(maxEntries);
			out.writeInt(dimensionality);
			out.writeDouble(maxOverlap);
			out.writeInt(minFanout);
			out.writeInt(entries.size());
			for (Entry<T> e : entries) {
				out.writeObject(e);
			}
		} finally {
			out.close();
		}
		if (target.exists() && !target.delete()) {
			throw new IOException("Cannot replace " + target);
		}
		if (!tmp.renameTo(target)) {
			throw new IOException("Cannot move " + tmp + " to " + target);
		}
	}

	/** Number of entries in the index. */
	public int getCount() {
		return entries.size();
	}

	/**
	 * Adds an object under the given key. Keys need not be unique: every inserted object is an
	 * entry of its own.
	 */
	public void insert(String key, T object) {
		MBR mbr = object.getMBR();
		if (mbr.getDimensionality() != dimensionality) {
			throw new IllegalArgumentException("MBR has " + mbr.getDimensionality()
					+ " dimensions, the index " + dimensionality);
		}
		entries.add(new Entry<T>(key, object));
	}

	/**
	 * Returns the objects whose MBR intersects the query rectangle (borders included), as one list
	 * in a one-element array.
	 */
	@SuppressWarnings("unchecked")
	public List<T>[] rangeQuery(MBR query) throws IOException {
		List<T> hits = new ArrayList<T>();
		for (Entry<T> e : entries) {
			if (e.object.getMBR().intersects(query)) {
				hits.add(e.object);
			}
		}
		return new List[] { hits };
	}
}
