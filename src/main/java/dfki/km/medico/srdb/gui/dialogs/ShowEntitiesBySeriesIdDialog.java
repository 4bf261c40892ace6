/*
 * A resizable internal frame that looks up spatial entities by a typed series id and lists their
 * anatomical entities. The north panel holds the id field and a Search button. Each press runs
 * listAllEntities against a new endpoint and puts the result into the scrolling text area.
 */
package dfki.km.medico.srdb.gui.dialogs;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.datatypes.SpatialEntity;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Shows all entities for a particular image acquisition/series id.
 */
public class ShowEntitiesBySeriesIdDialog extends JInternalFrame
{

	/**
	 * SVUID
	 */
	private static final long	serialVersionUID	= -1264337356444009390L;

	private JTextArea			textArea;
	/**
	 * 40 is the field's column count and sets its preferred width; it does not limit the length of
	 * the input.
	 */
	private final JTextField	seriesID			= new JTextField( 40 );



	public ShowEntitiesBySeriesIdDialog()
	{
		super( "All entities for a particular Series ID" );
		this.setLayout( new BorderLayout() );
		this.add( getControlPanel(), BorderLayout.NORTH );
		this.setResizable( true );
		this.setVisible( true );
		this.setClosable( true );
		this.setResizable( true );
		this.setMaximizable( true );
		this.setIconifiable( true );
		final int width = 640;
		final int height = 480;
		this.setSize( width, height );

		// text area
		this.textArea = new JTextArea();
		final JScrollPane scrollPane = new JScrollPane( this.textArea );
		this.add( scrollPane, BorderLayout.CENTER );
	}



	/**
	 * Control panel menu.
	 * 
	 * @return this controlpanel jpanel.
	 */
	private JPanel getControlPanel()
	{
		final JPanel panel = new JPanel();
		panel.setLayout( new FlowLayout() );
		panel.add( new JLabel( "Series ID" ) );
		panel.add( this.seriesID );

		final JButton searchButton = new JButton( "Search" );
		searchButton.addActionListener( new ActionListener()
		{

			@Override
			public void actionPerformed( final ActionEvent e )
			{
				// Replaces the whole text area with the result of a new lookup on every press.
				ShowEntitiesBySeriesIdDialog.this.textArea.setText( ShowEntitiesBySeriesIdDialog.this.listAllEntities() );
			}
		} );
		panel.add( searchButton );

		return panel;
	}



	/**
	 * List all entities for the entered series id
	 * 
	 * @return a string with all entities
	 */
	private String listAllEntities()
	{
		// A new endpoint is created per search, so no connection or result set is kept between
		// presses.
		final SRDBEndpoint srdb = new SRDBEndpoint();
		final StringBuffer result = new StringBuffer();
		// Prints the raw, untrimmed input to standard output before the lookup.
		System.out.println( this.seriesID.getText() );
		// The id is trimmed, so " 1.2.3 " is searched as "1.2.3". The first argument is passed as
		// null, and only the id narrows the query.
		final List<SpatialEntity> allEntities = srdb.getAll( null, this.seriesID.getText().trim() );
		for ( final SpatialEntity entity : allEntities )
		{
			// Only each entity's anatomical entity is printed, one per line, rather than the full
			// entity text.
			result.append( entity.getAnatomicalEntity() );
			result.append( "\n" );
		}
		return result.toString();
	}
}
