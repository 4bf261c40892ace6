/*
 * Stand-in for the DataObject interface of the dm.data volume library (not served by any Maven
 * registry): a stored data object with a primary key, a weight and a class number.
 */
package dm.data;

import java.io.Serializable;

public interface DataObject extends Serializable {

	String getPrimaryKey();

	void setPrimaryKey(String key);

	/** Tells whether the given object holds the same data as this one. */
	boolean equal(DataObject other);

	/** Same test as equal(DataObject). */
	boolean equals(DataObject other);

	double getWeight();

	void setWeight(double weight);

	int getClassNr();

	void setClassNr(int classNr);
}
