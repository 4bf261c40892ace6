/*
 * A resizable internal frame that lists stored spatial entities filtered by datatype. The
 * constructor puts a checkbox control panel at the top and a scrolling text area in the center.
 * Pressing List reads the two checkboxes and chooses which type codes to pass to listAllEntities.
 * listAllEntities fetches every entity from a new endpoint, keeps those whose type matches a code,
 * and the result replaces the text area's contents.
 */
package dfki.km.medico.srdb.gui.dialogs;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.datatypes.Mesh;
import dfki.km.medico.srdb.datatypes.Point3D;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.gui.shared.SpatialDatatypePanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows all entities within a SRDB.
 */
public class ShowAllEntitiesDialog extends JInternalFrame
{

	/**
	 * SVUID
	 */
	private static final long	serialVersionUID	= -1264337356444009390L;

	/**
	 * Written only by the List button, and each press replaces the whole text rather than
	 * appending to it.
	 */
	private JTextArea			textArea;



	public ShowAllEntitiesDialog()
	{
		super( "All entities" );
		setLayout( new BorderLayout() );
		// The control panel is built before textArea exists, but its listener reads textArea only
		// when clicked, and by then the constructor has assigned it.
		add( getControlPanel(), BorderLayout.NORTH );
		this.setResizable( true );
		this.setVisible( true );
		this.setClosable( true );
		this.setResizable( true );
		this.setMaximizable( true );
		this.setIconifiable( true );

		final int width = 640;
		final int height = 480;
		this.setSize( width, height );

		// all the text area
		this.textArea = new JTextArea();
		final JScrollPane scrollPane = new JScrollPane( this.textArea );
		this.add( scrollPane, BorderLayout.CENTER );
	}



	/**
	 * Builds the datatype checkbox panel and appends a List button that turns the checkbox state
	 * into type codes for listAllEntities.
	 */
	private JPanel getControlPanel()
	{
		final SpatialDatatypePanel controlPanel = new SpatialDatatypePanel();
		final JButton searchButton = new JButton( "List" );
		searchButton.addActionListener( new ActionListener()
		{

			@Override
			public void actionPerformed( final ActionEvent e )
			{
				// Both boxes are tested first; otherwise the mesh-only branch would catch that
				// case and the landmarks would be dropped. With neither box checked, a message
				// appears and the text area keeps its old contents.
				if ( controlPanel.getLandmarkCheckbox().isSelected() && controlPanel.getMeshCheckbox().isSelected() )
				{
					ShowAllEntitiesDialog.this.textArea.setText( ShowAllEntitiesDialog.this.listAllEntities( Point3D.type,
							Mesh.type ) );
				}
				else if ( controlPanel.getMeshCheckbox().isSelected() )
				{
					ShowAllEntitiesDialog.this.textArea.setText( ShowAllEntitiesDialog.this.listAllEntities( Mesh.type ) );
				}
				else if ( controlPanel.getLandmarkCheckbox().isSelected() )
				{
					ShowAllEntitiesDialog.this.textArea.setText( ShowAllEntitiesDialog.this.listAllEntities( Point3D.type ) );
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



	/**
	 * List all entities
	 * 
	 * @param types
	 *            all types
	 * @return a string with all entities
	 */
	private String listAllEntities( final int... types )
	{
		// A new endpoint is created for each press. Each entity is compared with every given code,
		// so an entity is appended once per matching code. An empty store yields an empty string.
		final SRDBEndpoint srdb = new SRDBEndpoint();
		final StringBuffer result = new StringBuffer();
		final List<SpatialEntity> allEntities = srdb.getAll();
		for ( final SpatialEntity entity : allEntities )
			for ( final int type : types )
				if ( entity.getType() == type )
				{
					result.append( entity.toString() );
					result.append( "\n" );
					// Each matched entity is followed by a newline and a dashed separator line, so
					// consecutive entries stay apart in the text area.
					result.append( "-----------------------------------\n" );
				}
		return result.toString();
	}
}
