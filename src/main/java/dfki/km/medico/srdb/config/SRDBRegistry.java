/*
 * Hands out one shared registry and, through it, one lazily created SRDBEndpoint, so every caller
 * of getInstance().getSrdbEndpoint() works with the same endpoint.
 */
package dfki.km.medico.srdb.config;

import dfki.km.medico.srdb.app.SRDBEndpoint;

/**
 * SRDBRegistry is the Registry for platform accesses and uses.
 * It implements the singleton pattern.
 */
public class SRDBRegistry {
	
	/**
	 * The {@link SRDBEndpoint}, created on first use.
	 */
	private SRDBEndpoint srdbEndpoint;
	
	/**
	 * The instance of {@link SRDBRegistry}.
	 */
	private static SRDBRegistry instance;

	/**
	 * Get the shared endpoint, creating it if needed.
	 * @return {@link SRDBEndpoint}
	 */
	public SRDBEndpoint getSrdbEndpoint() {
		// If the SRDBEndpoint constructor throws, the field stays null and the next call tries
		// again.
		if (srdbEndpoint == null) {
			srdbEndpoint = new SRDBEndpoint();
		}
		return srdbEndpoint;
	}

	/**
	 * The singleton pattern method.
	 * @return {@link SRDBRegistry}
	 */
	public static SRDBRegistry getInstance() {
		if (instance == null) {
			instance = new SRDBRegistry();
		}
		return instance;
	}

}
