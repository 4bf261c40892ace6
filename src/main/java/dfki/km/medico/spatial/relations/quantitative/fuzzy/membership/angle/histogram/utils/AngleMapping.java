/*
 * Ties one membership result to the set of angle pairs that produce it. Equality, hashing and
 * ordering use only the result, so mappings sort by result, and two mappings with the same result
 * are equal whatever angles they hold.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.histogram.utils;

import com.google.common.collect.Sets;

import java.util.Set;

public class AngleMapping implements Comparable<AngleMapping> {
	
	public double result;
	
	/**
	 * Arrays hash by identity, so arrays with equal values stay separate entries.
	 */
	public Set<double[]> angles;
	
	public AngleMapping(double result) {
		this.angles = Sets.newHashSet();
		this.result = result;
	}
	
	public void addAngle(double[] angle) {
		angles.add(angle);
	}
	
	/**
	 * Stores each given array itself plus copies signed (-a, b), (-a, -b) and (a, -b). For (0.3,
	 * 0.5) that adds (0.3, 0.5), (-0.3, 0.5), (-0.3, -0.5) and (0.3, -0.5).
	 */
	public void addAngles(Set<double[]> angles) {
		for (double[] angle : angles) {
			addAngle(angle);
			// Each sign variant is flipped in a copy of the previous one, so the set keeps four
			// entries and the caller's array stays as it is.
			angle = angle.clone();
			angle[0] *= -1;
			addAngle(angle);
			angle = angle.clone();
			angle[1] *= -1;
			addAngle(angle);
			angle = angle.clone();
			angle[0] *= -1;
			addAngle(angle);
		}
		
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AngleMapping other = (AngleMapping) obj;
		if (Double.doubleToLongBits(result) != Double.doubleToLongBits(other.result))
			return false;
		return true;
	}

	public Set<double[]> getAngles() {
		return angles;
	}

	public static AngleMapping getIntance(double result, double[] angle) {
		AngleMapping mapping = new AngleMapping(result);
		mapping.addAngle(angle);
		return mapping;
	}

	public double getResult() {
		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(this.result);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public int compareTo(AngleMapping o) {
		return Double.compare(this.result, o.result);
	}
	
	
	
	
}
