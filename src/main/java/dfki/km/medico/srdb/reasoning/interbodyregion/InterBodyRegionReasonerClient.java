package dfki.km.medico.srdb.reasoning.interbodyregion;

import de.dfki.km.explanation.qpl.factory.QPLFactory;
import de.dfki.km.explanation.qpl.rmi.QPLConnector;
import de.dfki.km.explanation.qpl.rmi.QPLService;
import de.dfki.km.explanation.qpl.util.QPLConfig;
import de.dfki.km.explanation.qpl.util.QPLNSMap;
import de.dfki.km.j2p.Solution;
import de.dfki.km.j2p.builder.CompoundBuilder;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

/**
 * A client to query a QPL service for spatial relationships between two
 * anatomical entities.
 */
public class InterBodyRegionReasonerClient {
	private final static Logger logger = Logger
			.getLogger(InterBodyRegionReasonerClient.class.getCanonicalName());

	private static QPLService service;

	public static void main(String[] args) throws Exception {

		// Debug level on the root logger makes checkBodyRegion log every solution it finds.
		Logger.getRootLogger().setLevel(Level.DEBUG);

		// The service is stored before any button exists, because checkBodyRegion relies on it
		// being set.
		service = QPLConnector.getQPLService(QPLConfig.load(new File("src/main/resources/config/qpl.xml")));

		// Registers the "fma" prefix for the QPL side; concepts entered in the fields are still
		// passed as full URIs.
		QPLNSMap.getInstance().put("fma",
				"http://bioontology.org/projects/ontologies/fma/fmaOwlDlComponent_2_0#");

		final JFrame frame = new JFrame("Inter Body Region Reasoning");
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(3, 2));

		panel.add(new JLabel("1. concept"));
		final JTextField f1 = new JTextField();
		panel.add(f1);

		panel.add(new JLabel("2. concept"));
		final JTextField f2 = new JTextField();
		panel.add(f2);

		JButton submitButton = new JButton("Submit");
		submitButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Runs on the Swing event thread, so a slow remote query blocks the window
					// until it returns.
					Set<String> result = checkBodyRegion(f1.getText(), f2
							.getText());
					System.out.println(result);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
			}

		});

		panel.add(submitButton);

		JButton exitButton = new JButton("Exit");
		exitButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}

		});
		panel.add(exitButton);

		frame.add(panel);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Calculates inter body region for the given concepts.
	 * 
	 * @param concept1
	 *            one web address for an anatomy concept
	 * @param concept2
	 *            another web address for an anatomy concept
	 * @return the inter body region between the two given concepts (e.g. how would
	 *         one concept be located from the point of view of the other)
	 * @throws RemoteException
	 */
	public static Set<String> checkBodyRegion(String concept1, String concept2)
			throws RemoteException {

		logger.debug("checking '" + concept1 + "' and '" + concept2 + "'");

		// TreeSet drops duplicate answers and keeps them sorted, so repeated solutions for X
		// appear once.
		Set<String> results = new TreeSet<String>();

		// Builds the goal direction(concept1, concept2, X); argument order matters, as X is the
		// direction of one concept relative to the other.
		CompoundBuilder cb = new CompoundBuilder("direction"); //$NON-NLS-1$

		cb
				.addTerm(QPLFactory.getInstance()
						.getURITerm(new URIImpl(concept1)));
		cb
				.addTerm(QPLFactory.getInstance()
						.getURITerm(new URIImpl(concept2)));

		cb.addVariable("X"); //$NON-NLS-1$

		// A goal with no solutions yields an empty set rather than an error.
		List<Solution> solutions = service.allSolutions(cb.build());

		for (Solution s : solutions) {
			logger.debug(s.getValueAsTerm("X").toString()); //$NON-NLS-1$
			results.add(s.getValueAsTerm("X").toString()); //$NON-NLS-1$
		}
		return results;
	}
}
