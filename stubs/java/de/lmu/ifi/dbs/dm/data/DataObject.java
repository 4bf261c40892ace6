/*
 * Stand-in for the DataObject interface of the LMU database library (not served by any Maven
 * registry): an object that can be stored in its index structures, with a primary key, a weight
 * and a class number.
 */
package de.lmu.ifi.dbs.dm.data;

public interface DataObject {

	String getPrimaryKey();

	void setPrimaryKey(String key);

	/** Tells whether the given object holds the same data as this one. */
	boolean equal(DataObject other);

	double getWeight();

	void setWeight(double weight);

	int getClassNr();

	void setClassNr(int classNr);
}
