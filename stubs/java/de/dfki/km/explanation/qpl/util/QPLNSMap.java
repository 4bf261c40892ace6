// Stand-in for the namespace-prefix table of the Prolog reasoning client
// (de.dfki.km.explanation.qpl.util.QPLNSMap): turns URIs into prefixed atoms such as fma:Heart.
package de.dfki.km.explanation.qpl.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class QPLNSMap {

	private static final QPLNSMap instance = new QPLNSMap();

	private final Map<String, String> namespaces = new LinkedHashMap<String, String>();

	private QPLNSMap() {
	}

	public static QPLNSMap getInstance() {
		return instance;
	}

	/** Registers (or replaces) the namespace for a prefix. */
	public synchronized void put(String prefix, String namespace) {
		namespaces.put(prefix, namespace);
	}

	/**
	 * Shortens a URI with the longest registered namespace it starts with, e.g.
	 * ...fmaOwlDlComponent_2_0#Heart becomes fma:Heart; a URI of no registered namespace is
	 * returned unchanged.
	 */
	public synchronized String toPrefixed(String uri) {
		String bestPrefix = null;
		String bestNamespace = "";
		for (Map.Entry<String, String> e : namespaces.entrySet()) {
			if (uri.startsWith(e.getValue()) && e.getValue().length() > bestNamespace.length()) {
				bestPrefix = e.getKey();
				bestNamespace = e.getValue();
			}
		}
		if (bestPrefix == null) {
			return uri;
		}
		return bestPrefix + ":" + uri.substring(bestNamespace.length());
	}
}
