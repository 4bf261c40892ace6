/*
 * An internal frame for browsing volumes held by a VolumeExaminationModel. A left column stacks
 * the model-backed list, a constraint field, an index label, five buttons and a progress panel.
 * The buttons and the field all send their actions to one VolumeExaminationListener, which tells
 * them apart by action command. A single click on a list entry shows that file's study
 * descriptions and its position. A double click also replaces the center view with the model's
 * visualization, and closing the frame serializes the model.
 */
package dfki.km.medico.srdb.gui.dialogs;

import dfki.km.medico.srdb.gui.shared.VolumeExaminationListener;
import dfki.km.medico.srdb.gui.shared.VolumeExaminationModel;
import dfki.km.medico.tsa.generated.unified.MHDFile;
import dfki.km.medico.tsa.generated.unified.Study;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.ontoware.aifbcommons.collection.ClosableIterator;

/**
 * Dialog for examining volume annotations and findings.
 */
public class VolumeExamination extends JInternalFrame implements MouseListener,
		InternalFrameListener
{

	/**
	 * Shared by the list (as its data), the cell renderer and the action listener. It is written
	 * out when the frame is closing.
	 */
	private final VolumeExaminationModel			model;
	private JList								list;
	private JButton								findVolumes;
	private JButton								visualize;
	private JButton								unvisualize;
	private JButton								store;
	/**
	 * The single handler for all buttons and the constraint field. It receives the model, the
	 * progress panel and the list.
	 */
	private final VolumeExaminationListener			listener;
	private JPanel								buttonPanel;
	private JTextField							constrainText;
	private JPanel								visPanel;
	/**
	 * Given the same 200x20 preferred size again in the constructor. It is placed last in the
	 * button column.
	 */
	final private ProgressPanel					progress	= new ProgressPanel(
																	200,
																	20 );

	private JLabel								file;
	private JLabel								desc;
	private Container							infoPanel;
	private JPanel								tmpPanel;
	/**
	 * Shows "selected index/list size" after each click. It starts as "0".
	 */
	private JLabel								index;
	private JButton								csvExport;

	/**
	 * SVUID
	 */
	private static final long					serialVersionUID	= -74176760803170916L;



	/**
	 * The call order matters. The model must exist before initList hands it to the list, and the
	 * list before the listener is built. The listener must exist before initButtonPanel registers
	 * it, because Swing silently ignores a null listener. infoPanel and buttonPanel must exist
	 * before init adds them.
	 */
	public VolumeExamination()
	{
		super( "Volume Examination" );
		this.progress.setPreferredSize( new Dimension( 200, 20 ) );
		this.model = new VolumeExaminationModel();
		this.addInternalFrameListener( this );
		this.initList();
		this.initInfoPanel();
		this.listener = new VolumeExaminationListener( this.model, this.progress,
				this.list );
		this.initButtonPanel();
		this.init();

		final int width = 1300;
		final int height = 1100;
		this.setSize( width, height );
		this.setResizable( true );
		this.setVisible( true );
		this.setClosable( true );
		this.setResizable( true );
		this.setMaximizable( true );
		this.setIconifiable( true );
	}



	/**
	 * The empty 1024x1024 placeholder reserves the view area until a volume is double-clicked.
	 */
	private void init()
	{
		final BorderLayout layout = new BorderLayout();
		this.setLayout( layout );
		this.add( this.buttonPanel, BorderLayout.WEST );

		this.visPanel = new JPanel();

		this.visPanel.add( this.infoPanel, BorderLayout.SOUTH );
		this.tmpPanel = new JPanel();
		this.tmpPanel.setPreferredSize( new Dimension( 1024, 1024 ) );
		final JLabel dummy = new JLabel( "" );
		dummy.setPreferredSize( new Dimension( 1024, 1024 ) );
		this.tmpPanel.add( dummy );
		this.visPanel.add( this.tmpPanel, BorderLayout.CENTER );
		this.add( this.visPanel, BorderLayout.CENTER );

	}



	/**
	 * Every control uses the same listener, so each needs a distinct action command. The text
	 * field fires "constrain" when Enter is pressed in it.
	 */
	private void initButtonPanel()
	{
		this.findVolumes = new JButton( "Find Volumes" );
		this.visualize = new JButton( "Visualize" );
		this.unvisualize = new JButton( "Unvisualize" );
		this.store = new JButton( "(Un-)Store" );
		this.csvExport = new JButton("Export as CSV");

		this.findVolumes.addActionListener( this.listener );
		this.visualize.addActionListener( this.listener );
		this.unvisualize.addActionListener( this.listener );
		this.store.addActionListener( this.listener );
		this.csvExport.addActionListener( this.listener );
		this.findVolumes.setActionCommand( "findVolumes" );
		this.visualize.setActionCommand( "visualize" );
		this.unvisualize.setActionCommand( "unvisualize" );
		this.csvExport.setActionCommand( "csvExport" );
		this.store.setActionCommand( "store" );

		this.constrainText = new JTextField();
		this.constrainText.addActionListener( this.listener );
		this.constrainText.setActionCommand( "constrain" );

		this.constrainText.setPreferredSize( new Dimension( 200, 35 ) );
		this.findVolumes.setPreferredSize( new Dimension( 200, 35 ) );
		this.visualize.setPreferredSize( new Dimension( 200, 35 ) );
		this.unvisualize.setPreferredSize( new Dimension( 200, 35 ) );
		this.store.setPreferredSize( new Dimension( 200, 35 ) );
		this.csvExport.setPreferredSize( new Dimension( 200, 35 ) );

		final JScrollPane listScroller = new JScrollPane( this.list );
		listScroller.setPreferredSize( new Dimension( 200, 540 ) );

		this.index = new JLabel( "0" );

		this.buttonPanel = new JPanel();
		final GroupLayout layout2 = new GroupLayout( this.buttonPanel );
		this.buttonPanel.setLayout( layout2 );

		// constraints
		layout2.setAutoCreateGaps( true );

		// The vertical sequential group stacks the controls top to bottom in this order. Only the
		// list scroller may grow taller, up to Short.MAX_VALUE.
		final GroupLayout.SequentialGroup verticalGroup = layout2.createSequentialGroup();
		verticalGroup.addComponent( listScroller, GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
				.addComponent( this.constrainText, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
				.addComponent( this.index, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
				.addComponent( this.findVolumes, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
				.addComponent( this.visualize, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
				.addComponent( this.unvisualize, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
				.addComponent( this.store, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
				.addComponent( this.csvExport, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
				.addComponent( this.progress, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE );

		// In the parallel horizontal group, every component may stretch to the column's full
		// width.
		final GroupLayout.ParallelGroup horizontalGroup = layout2.createParallelGroup();
		horizontalGroup.addComponent( listScroller, GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
				.addComponent( this.constrainText, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
				.addComponent( this.index, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
				.addComponent( this.findVolumes, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
				.addComponent( this.visualize, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
				.addComponent( this.unvisualize, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
				.addComponent( this.store, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
				.addComponent( this.csvExport, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
				.addComponent( this.progress, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE );

		// Add the groups the layout
		layout2.setVerticalGroup( verticalGroup );
		layout2.setHorizontalGroup( horizontalGroup );

	}



	private void initInfoPanel()
	{
		// The desc label in panel1 is the part filled by mouseClicked.
		this.infoPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		final JLabel label1 = new JLabel( "Study Desc.:" );
		this.file = new JLabel();
		this.desc = new JLabel();
		final JPanel panel1 = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		final JPanel panel2 = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		panel1.add( label1 );
		panel1.add( this.desc );
		this.infoPanel.add( panel1 );
		this.infoPanel.add( panel2 );

	}



	/**
	 * The model serves as the list's data, so its elements are what mouseClicked casts to MHDFile.
	 * Multiple-interval selection lets the shared listener act on several entries at once.
	 */
	private void initList()
	{
		this.list = new JList();
		this.list.setLayoutOrientation( JList.VERTICAL );
		this.list.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );

		this.list.setModel( this.model );
		this.list.addMouseListener( this );
		this.list.setCellRenderer( new VolumeExaminationListCellRenderer( this.model ) );
	}



	@Override
	public void internalFrameActivated( final InternalFrameEvent e )
	{}



	@Override
	public void internalFrameClosed( final InternalFrameEvent e )
	{ /* the model is already stored in internalFrameClosing */ }



	/**
	 * Serialization happens once, at closing, so changes made while the frame is open are written
	 * only when it is closed.
	 */
	@Override
	public void internalFrameClosing( final InternalFrameEvent e )
	{
		this.model.serialize();
	}



	@Override
	public void internalFrameDeactivated( final InternalFrameEvent e )
	{}



	@Override
	public void internalFrameDeiconified( final InternalFrameEvent e )
	{}



	@Override
	public void internalFrameIconified( final InternalFrameEvent e )
	{}



	@Override
	public void internalFrameOpened( final InternalFrameEvent e )
	{}



	/**
	 * On a multiple selection, getSelectedValue and getSelectedIndex both refer to the lowest
	 * selected entry. The index is zero-based, so clicking the third of 10 entries shows "2/10".
	 */
	@Override
	public void mouseClicked( final MouseEvent e )
	{
		final MHDFile mhdfile = (MHDFile) ( (JList) e.getSource() ).getSelectedValue();
		final int lastindex = ( (JList) e.getSource() ).getSelectedIndex();
		// Clicking empty list space gives no selection; returning here skips the view and the
		// description update.
		if ( mhdfile == null ) return;
		// Only a double click rebuilds the view; a single click only refreshes the labels below.
		if ( e.getClickCount() == 2 )
		{
			// removeAll also takes out infoPanel, so infoPanel is added back after the new
			// visualization.
			this.visPanel.removeAll();
			this.tmpPanel = new JPanel( new GridLayout( 1, 1 ) );
			final JPanel panel2 = this.model.createVisualization( mhdfile );
			this.tmpPanel.setPreferredSize( new Dimension( 1024, 1024 ) );
			this.tmpPanel.add( panel2 );
			this.visPanel.add( this.tmpPanel, BorderLayout.CENTER );
			this.visPanel.add( this.infoPanel, BorderLayout.SOUTH );
			// Refreshes the frame so the replaced child panels are shown.
			this.updateUI();
		}

		// Cleared first, then every description of every study is appended with a trailing space.
		// For example, two studies described "CT" and "Thorax" give "CT Thorax ".
		this.desc.setText( "" );
		this.index.setText( "" + lastindex + "/" + this.model.getSize() );
		final ClosableIterator<Study> iter = mhdfile.getAllContainsStudy();
		while ( iter.hasNext() )
		{
			final Study study = iter.next();
			final ClosableIterator<String> iter2 = study.getAllStudyDescription();
			while ( iter2.hasNext() )
			{
				final String string = iter2.next();
				this.desc.setText( this.desc.getText() + string + " " );
			}
			// Each iterator is closed once it has been used up.
			iter2.close();
		}
		iter.close();
		// Removes every "mhd:" occurrence from the file's string form.
		this.file.setText( mhdfile.toString().replace( "mhd:", "" ) );
	}



	@Override
	public void mouseEntered( final MouseEvent e )
	{}



	@Override
	public void mouseExited( final MouseEvent e )
	{}



	@Override
	public void mousePressed( final MouseEvent e )
	{}



	@Override
	public void mouseReleased( final MouseEvent e )
	{}



	public static void main( final String[] args )
	{
	}
}
