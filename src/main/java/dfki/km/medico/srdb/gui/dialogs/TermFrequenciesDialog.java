/*
 * An internal frame that counts term occurrences in a chosen patient records file and shows them
 * in a three-column table that can be exported as LaTeX. Choosing a file builds a parser, loads a
 * fixed term list, parses the file, and appends the results to the shared table model. The export
 * button writes that same model to a second chosen path through JTableTools.
 */
package dfki.km.medico.srdb.gui.dialogs;

import dfki.km.medico.srdb.gui.shared.JTableTools;
import dfki.medico.km.patientrecords.PatientRecordsParser;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class TermFrequenciesDialog extends JInternalFrame
{

	/**
	 * SVUID
	 */
	private static final long	serialVersionUID	= -5586120507375388203L;
	/**
	 * Shared by the JTable display and the LaTeX export, so the export writes exactly the rows
	 * shown on screen.
	 */
	private DefaultTableModel	model;
	private JTable				table;



	public TermFrequenciesDialog()
	{
		super( "Term Frequencies" );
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

		this.add( this.getButtonPanel(), BorderLayout.NORTH );
		this.model = new DefaultTableModel();
		this.table = new JTable( this.model );
		final JScrollPane scrollPane = new JScrollPane( this.table );
		this.add( scrollPane, BorderLayout.CENTER );
	}



	/**
	 * Rows are appended to whatever the model already holds, so loading a second file adds its
	 * rows below the first file's rows. Term rows follow the iteration order of the parser's map.
	 */
	private void createTableModel( final PatientRecordsParser prp )
	{
		this.model.setColumnCount( 3 );
		final Map<String, Integer> prpResults = prp.getTermFrequencies();
		// The first row holds the total in its second column and an empty third cell.
		this.model.addRow( new Object[] { "total number of entries", prp.getInterestingCellCount(), "" } );

		// The percentage is count * 100.0 / total, shown with at most two decimals. For example, 3
		// of 12 gives "25" and 1 of 3 gives "33.33". With a total of 0, the double division yields
		// infinity or NaN instead of throwing.
		final NumberFormat formatter = new DecimalFormat( "0.##" );
		for ( final String term : prpResults.keySet() )
			this.model.addRow( new Object[] { term, prpResults.get( term ),
					formatter.format( prpResults.get( term ) * 100.0 / prp.getInterestingCellCount() ) } );

	}



	private JPanel getButtonPanel()
	{
		final JPanel panel = new JPanel();
		panel.setLayout( new FlowLayout() );
		final JButton selectFileButton = new JButton( "Select patient records file" );

		selectFileButton.addActionListener( new ActionListener()
		{

			@Override
			public void actionPerformed( final ActionEvent e )
			{
				final JFileChooser fc = new JFileChooser();
				// A save dialog is used to pick the input file. Cancelling leaves selFile null and
				// shows the error message.
				final File selFile = fc.showSaveDialog( null ) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
				if ( selFile == null )
					JOptionPane.showMessageDialog( null, "Error: You have to select a filename!" );
				else
				{
					final PatientRecordsParser prp = new PatientRecordsParser();
					// A relative path, resolved against the process working directory, so the term
					// list is found only when the program is started from the project root.
					prp.loadTermsFile( "src/main/resources/termlists/spatial-de.txt" );
					// Reads the chooser's selection again; this is the same file as selFile.
					prp.parseXML( fc.getSelectedFile() );
					TermFrequenciesDialog.this.createTableModel( prp );
				}
			}
		} );
		panel.add( selectFileButton );

		final JButton save2latex = new JButton( "Save as Latex table" );
		save2latex.addActionListener( new ActionListener()
		{

			@Override
			public void actionPerformed( final ActionEvent e )
			{
				final JFileChooser fileChooser = new JFileChooser();
				// An open dialog picks the output path. If the dialog is cancelled or nothing is
				// selected, a message appears and nothing is written.
				if ( fileChooser.showOpenDialog( null ) == JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile() != null )
				{
					try
					{
						JTableTools.jtable2Latex( TermFrequenciesDialog.this.model, fileChooser.getSelectedFile().getAbsolutePath() );
					}
					catch ( final IOException e1 )
					{
						// A write failure is only printed to standard error; the user sees no
						// message.
						e1.printStackTrace();
					}
				}
				else
					JOptionPane.showMessageDialog( null,
							"You have to select a filename for storing the Latex table!" );

			}
		} );
		panel.add( save2latex );
		return panel;

	}
}
