/*
 * Stand-in for the MBRObject interface of the LMU database library (not served by any Maven
 * registry): an object that has a minimum bounding rectangle.
 */
package de.lmu.ifi.dbs.utilities.roi;

public interface MBRObject {

	MBR getMBR();
}
