// Stand-in for de.dfki.km.explanation.qpl.rmi.QPLConnector, which looked up the remote Prolog
// reasoning server; here it starts an in-process tuProlog service over the configured rule base.
package de.dfki.km.explanation.qpl.rmi;

import java.rmi.RemoteException;

import de.dfki.km.explanation.qpl.util.QPLConfig;

public class QPLConnector {

	private QPLConnector() {
	}

	/**
	 * @throws RemoteException when a rule base file cannot be read or is not valid Prolog
	 */
	public static QPLService getQPLService(QPLConfig config) throws RemoteException {
		return new QPLService(config.getRuleFiles());
	}
}
