/*
 * A resizable internal frame that lists organ type names for the chosen spatial datatypes. A
 * checkbox panel at the top maps the landmark and mesh choices to type codes. listAllOrganTypes
 * passes those codes to SRDBStatisticsCommons.getOrganTypes and joins the names it returns, one
 * per line. The joined text replaces the contents of the scrolling text area.
 */
package dfki.km.medico.srdb.gui.dialogs;

import dfki.km.medico.srdb.datatypes.Mesh;
import dfki.km.medico.srdb.datatypes.Point3D;
import dfki.km.medico.srdb.gui.SRDBStatisticsCommons;
import dfki.km.medico.srdb.gui.shared.SpatialDatatypePanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows all organ types within all SRDBs.
 */
public class ShowAllOrganTypesDialog extends JInternalFrame
{

	/**
	 * SVUID
	 */
	private static final long	serialVersionUID	= -2548083835948458901L;

	/**
	 * Replaced, not appended to, on every Search press.
	 */
	private JTextArea			textArea;



	public ShowAllOrganTypesDialog()
	{
		super( "All organ types in all SRDBs" );
		this.setResizable( true );
		this.setVisible( true );
		this.setClosable( true );
		this.setResizable( true );
		this.setMaximizable( true );
		this.setIconifiable( true );
		final int width = 640;
		final int height = 480;
		this.setSize( width, height );
		this.setLayout( new BorderLayout() );

		// The control panel's listener reads textArea only when clicked, so it may be added before
		// textArea is created.
		this.add( getControlPanel(), BorderLayout.NORTH );
		this.textArea = new JTextArea();
		final JScrollPane scrollPane = new JScrollPane( this.textArea );
		// For a JInternalFrame this is equivalent to add, because add is forwarded to the content
		// pane by default.
		this.getContentPane().add( scrollPane, BorderLayout.CENTER );
	}



	/**
	 * Returns all organ types for the given spatial datatypes.
	 * 
	 * @param types
	 *            all types
	 * @return all organ types as string
	 */
	private String listAllOrganTypes( final int... types )
	{
		// Names appear in the order getOrganTypes returns them, each followed by a newline, with
		// no separators. No names gives an empty string.
		final StringBuffer result = new StringBuffer();
		for ( final String otype : SRDBStatisticsCommons.getOrganTypes( types ) )
		{
			result.append( otype );
			result.append( "\n" );
		}
		return result.toString();
	}



	/**
	 * Uses the same checkbox-to-type-code selection as the entity listing, but with a Search
	 * button that fills the text area with organ type names.
	 */
	private JPanel getControlPanel()
	{
		final SpatialDatatypePanel controlPanel = new SpatialDatatypePanel();
		final JButton searchButton = new JButton( "Search" );
		searchButton.addActionListener( new ActionListener()
		{

			@Override
			public void actionPerformed( final ActionEvent e )
			{
				// Both boxes are checked first so that the single-box branches do not catch the
				// combined case. With nothing checked, a message appears and the text stays
				// unchanged.
				if ( controlPanel.getLandmarkCheckbox().isSelected() && controlPanel.getMeshCheckbox().isSelected() )
				{
					ShowAllOrganTypesDialog.this.textArea.setText( ShowAllOrganTypesDialog.this.listAllOrganTypes( Point3D.type,
							Mesh.type ) );
				}
				else if ( controlPanel.getMeshCheckbox().isSelected() )
				{
					ShowAllOrganTypesDialog.this.textArea.setText( ShowAllOrganTypesDialog.this.listAllOrganTypes( Mesh.type ) );
				}
				else if ( controlPanel.getLandmarkCheckbox().isSelected() )
				{
					ShowAllOrganTypesDialog.this.textArea.setText( ShowAllOrganTypesDialog.this.listAllOrganTypes( Point3D.type ) );
				}
				else
				// nothing has been selected
				{
					JOptionPane.showMessageDialog( null,
							"You have to select at least one spatial datatype!" );
				}
			}
		} );
		controlPanel.add( searchButton );
		return controlPanel;
	}
}
