/*
 * Builds a lookup from RightofMembership degrees to the angle pairs that yield them, sampling both
 * angles from 0 to π/2 at the given rates and storing all four sign variants of each pair. The
 * constructor fills the map, then the sorted distinct degrees, then the gaps between them.
 * getAngles snaps a query onto the sorted degrees by binary search before reading the map.
 * getInstance keeps one shared instance and ignores the rates passed after its first call.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.histogram.utils;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.AngularPointMembership;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.RightofMembership;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class AngleMappings {
	
	private static final Logger logger = Logger.getLogger(AngleMappings.class);
	
	private final AngularPointMembership member = new RightofMembership();
	
	private final double[] samplingRates;
	
	private Double[] results;
	
	private SetMultimap<Double, Double[]> map;
	
	private Map<Double, Double> diff;
	
	private final double samplingArea;
	
	private static AngleMappings instance;
	
	/**
	 * diff must exist before initMapping runs, since initMapping fills it.
	 */
	public AngleMappings(double[] samplingRates) {
		this.samplingRates = samplingRates;
		this.diff = Maps.newHashMap();
		initMapping();
		this.samplingArea = samplingRates[0] * samplingRates[1];
	}

	/**
	 * Copying into new arrays lets initMapping reuse its buffer. At zero all four variants stay,
	 * since arrays hash by identity.
	 */
	private Iterable<Double[]> createAllAngles(double[] angle) {
		Set<Double[]> set = Sets.newHashSet();
		
		set.add(new Double[] {angle[0],angle[1]});
		set.add(new Double[] {angle[0]*-1,angle[1]});
		set.add(new Double[] {angle[0],angle[1]*-1});
		set.add(new Double[] {angle[0]*-1,angle[1]*-1});
		
		return set;
	}

	public Set<Double[]> getAngles(double result) {
		return map.get(search(result, 0,results.length-1));
	}

	public SetMultimap<Double, Double[]> getMappings() {
		return map;
	}

	public double getSamplingArea() {
		return samplingArea;
	}

	public double[] getSamplingRates() {
		return samplingRates;
	}
	
	private void initMapping() {
		this.map = HashMultimap.create();
		double[] value = new double[2];
		for (double i = 0 ; i <= Math.PI/2; i+=samplingRates[0]) {
			for (double j = 0; j <= Math.PI/2; j+=samplingRates[1]) {
				value[0] = i;
				value[1] = j;
				this.map.putAll(member.computeMembershipDegree(value), createAllAngles(value));
			}
		}
		this.results = new Double[map.keySet().size()];
		map.keySet().toArray(results);
		Arrays.sort(results);
		initDifferences();
	}
	
	/**
	 * Maps each degree to its gap below it, and 0 to 0: degrees 0, 0.25 and 0.6 give 0.25 and
	 * 0.35. A lowest degree other than 0 gets no entry, and getLengthOfResult then throws
	 * NullPointerException on unboxing.
	 */
	private void initDifferences() {
		diff.put(new Double(0d), new Double(0d));
		Double elem = 0d;
		for (int i = 1; i < results.length;i++) {
			elem = results[i];
			diff.put(elem, new Double(elem - results[i-1]));
		}
	}
	
	public double getLengthOfResult(double result) {
		return diff.get(result);
	}
	
	/**
	 * Returns the smallest degree not below value, or the largest degree if none is. For degrees
	 * 0.1, 0.4 and 0.7 and a value of 0.5, the middle degree 0.4 is too small, so the search
	 * narrows to index 2 and returns 0.7.
	 */
	private double search(double value, int from, int to) {
		if (from == to) {
			return results[to];
		}
		if (from > to) {
			logger.error("from is greater than to");
		}
		int position = (from + to)/2;
		double tmp = results[position]-value;
		if (tmp == 0) {
			return results[position];
		} else if (tmp>0) {
			return search(value, from, position);
		} else if (tmp<0) {
			return search(value, position + 1, to);
		}
		return -1;
	}

	public static AngleMappings getInstance(double[] samplingRates) {
		if (instance == null) {
			instance = new AngleMappings(samplingRates);
		}
		return instance;
	}
	
	
}
