/*
 * A resizable internal frame that shows image acquisition ids in a list and acts on the ones the
 * user selects. The top shows a total count taken once when the frame is built. The center holds
 * the id list, and the bottom holds two buttons. Reasoning opens one reasoning frame per selected
 * id. Visualize loads every selected id as a volume into a single visualizer and shows its
 * universe panel in a new frame.
 */
package dfki.km.medico.srdb.gui.dialogs;

import dfki.km.medico.srdb.datatypes.visual.VolumeVisualizer;
import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;
import dfki.km.medico.srdb.gui.SRDBStatisticsCommons;
import dfki.km.medico.srdb.gui.shared.GuiCommons;
import dfki.km.medico.srdb.gui.shared.ImageAcquisionIDList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows all volumes (i.e. their image acquision ids).
 */
public class ShowAllVolumesDialog extends JInternalFrame
{

	/**
	 * SVUID
	 */
	private static final long		serialVersionUID		= -1264337356444009390L;

	/**
	 * A list of all image acqusition ids
	 */
	private final ImageAcquisionIDList	imageAcquisionIDList;



	public ShowAllVolumesDialog()
	{
		super( "All volume identifiers" );
		this.setLayout( new BorderLayout() );

		// init internal frame attributes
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

		// The count label is filled once here from SRDBStatisticsCommons and does not change later
		// while the frame is open.
		this.add( getInfoPanel(), BorderLayout.NORTH );
		// volume ID list
		this.imageAcquisionIDList = new ImageAcquisionIDList( false );
		this.add( this.imageAcquisionIDList, BorderLayout.CENTER );

		// create control panel
		this.add( getControlPanel(), BorderLayout.SOUTH );
	}



	/**
	 * Create a control panel.
	 * 
	 * @return a control panel
	 */
	private JPanel getControlPanel()
	{
		// Both handlers read the list's selection only at click time. With nothing selected,
		// Reasoning opens no frames.
		final JPanel controlPanel = new JPanel();
		// Each selected item's string form is passed as the id, and each gets its own
		// ReasoningDialog frame.
		final JButton reasoningButton = new JButton( "Reasoning" );
		reasoningButton.addActionListener( new ActionListener()
		{

			@Override
			public void actionPerformed( final ActionEvent e )
			{
				// one reasoning frame per selected volume
				for ( final Object o : ShowAllVolumesDialog.this.imageAcquisionIDList.getSelectedItems() )
					GuiCommons.makeFrame( new ReasoningDialog( o.toString() ) );
			}
		} );
		controlPanel.add( reasoningButton );

		final JButton visualize = new JButton( "Visualize" );
		visualize.addActionListener( new ActionListener()
		{

			@Override
			public void actionPerformed( final ActionEvent e )
			{
				// A single visualizer collects every selected volume before createVis runs, and
				// the universe panel is taken only afterwards. With no selection, a visualizer
				// with no volumes is still built and framed.
				final VolumeVisualizer vis = new VolumeVisualizer();
				for ( final Object o : ShowAllVolumesDialog.this.imageAcquisionIDList.getSelectedItems() )
					vis.addVolume( SRDBVolume.getInstance( o.toString() ) );
				vis.createVis();
				GuiCommons.makeFrame( vis.createUniversePanel() );
			}
		} );
		controlPanel.add( visualize );

		return controlPanel;
	}



	private JPanel getInfoPanel()
	{
		final JPanel infoPanel = new JPanel();
		infoPanel.setLayout( new FlowLayout() );
		infoPanel.add( new JLabel( "total number: " ) );
		// String concatenation turns the id count into label text. For example, 12 ids display as
		// "12".
		infoPanel.add( new JLabel( "" + SRDBStatisticsCommons.getImageAcquisitonIDs().size() ) );

		return infoPanel;
	}
}
