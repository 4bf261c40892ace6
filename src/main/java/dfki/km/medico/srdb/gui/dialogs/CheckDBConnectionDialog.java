/*
 * Opens a frame telling the user a database connection check is under way, then reports its
 * outcome. performCheck opens a Hibernate session and forces its JDBC connection, recording
 * success in a static flag; displayResult reads that flag, so it must follow performCheck to show
 * the real result. A failure shows an error dialog and prints the stack trace.
 */
package dfki.km.medico.srdb.gui.dialogs;

import dfki.km.medico.srdb.util.HibernateUtil;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.hibernate.Session;
import org.hibernate.exception.GenericJDBCException;

public class CheckDBConnectionDialog extends JInternalFrame {

	private static final long serialVersionUID = 5570135333655516230L;

	private JTextArea textArea;
	
	/**
	 * Static, so shared by every instance; this class only ever sets it to true, so once any check
	 * has succeeded, displayResult reports success in any frame.
	 */
	public static boolean connectionSuccessfully = false;
	
	public CheckDBConnectionDialog() {
		super("Check DB connection");

		this.setResizable(true);
		this.setVisible(true);
		this.setClosable(true);
		this.setResizable(true);
		this.setMaximizable(true);
		this.setIconifiable(true);
		
		int width = 640;
		int height = 480;
		this.setSize(width, height);
		
		this.setLayout(new BorderLayout());
		
		textArea = new JTextArea();
		
		textArea.setText("Checking DB connection, please wait.\n" +
				" If this takes more than a few seconds, you probably have a\n" +
				"problem with your MySQL connection settings or credentials.\n" +
				"Please check the settings in src/main/resources/hibernate.cfg.xml\n" +
				" and have a look at the Java console log!");
		JScrollPane scrollPane = new JScrollPane(textArea);

		this.getContentPane().add(scrollPane, BorderLayout.CENTER);
	}
	
	public void performCheck() {
		
		try {
			Session session = HibernateUtil.getSessionFactory().openSession();
			Connection connection = session.connection();
			connection.isClosed(); // actually make sure connection is established
			connectionSuccessfully = true;
		} catch (SQLException e) {
			
			JOptionPane.showMessageDialog(null, "Error while connecting to the MySQL database!\n" +
					"Please check you connection settings and your credentials\n" +
					"in src/main/resources/hibernate.cfg.xml.");
			
			e.printStackTrace();
		} catch (GenericJDBCException e) {

			// Hibernate can wrap a JDBC failure in this unchecked exception instead of throwing
			// SQLException, so both paths show the same message.
			JOptionPane.showMessageDialog(null, "Error while connecting to the MySQL database!\n" +
					"Please check you connection settings and your credentials\n" +
					"in src/main/resources/hibernate.cfg.xml.");
			
			e.printStackTrace();
		}
		
	}
	
	public void displayResult() {
		
		if (connectionSuccessfully) {
			textArea.setText("MySQL connection established successfully!");
		} else {
			textArea.setText("Whoops! MySQL connection failed!");
		}
		
	}
	
}
