/*
 * A list model that shows the file path of each summary entry while keeping the entry's DOM node
 * in a parallel list, and opens a preview of a log on double click. The displayed strings and
 * nodeList grow and clear together, so row i of the list maps to node i.
 */
package dfki.km.medico.srdb.logparser;

import dfki.km.medico.srdb.gui.shared.GuiCommons;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * DefaultListModel with provides the source list of the paths to the repository logfiles.<br/>
 * Provides the possibility to open a preview of the logfile when doubleclicking on an JList entry
 *
 */
public class LogPanelListModel extends DefaultListModel implements MouseListener {
	private static final long serialVersionUID = -712862325789835394L;
	private final List<Node> nodeList = new ArrayList<Node>();

	public void add (int index, Node n){
		// Appends to nodeList but inserts the label at index, so the two lists stay aligned only
		// when index equals the current size, as in LogFinderPanel's fill after a clear.
		nodeList.add(n);
		super.add(index, n.getAttributes().getNamedItem("file").getNodeValue());
	}

	public void addElement (Node n){
		nodeList.add(n);
		super.addElement(n.getAttributes().getNamedItem("file").getNodeValue());
	}

	/**
	 * Removes all entries together with their nodes
	 */
	@Override
	public void clear() {
		nodeList.clear();
		super.clear();
	}
	
	/**
	 * Returns the {@link Node} to each log instance
	 * @param i
	 * @return
	 */
	public Node getElement(int i){
		return nodeList.get(i);
	}

	/**
	 * returns the error text of the Node child
	 * @param index
	 * @return
	 */
	public String getErrorText(int index){
		// The first child is the error element, because LogCollector.toXML appends it before
		// stdout; an error element with no child gives an empty string.
		Node error = getElement(index).getFirstChild();
		if(error.getFirstChild() instanceof Object)
			return error.getFirstChild().getNodeValue();
		return "";
	}
	
	/**
	 * returns the stdout text of the Node child
	 * @param index
	 * @return
	 */
	public String getStdOutText(int index){
		// The stdout element is the sibling after error; a first child that is not a Text node, or
		// no child at all, gives an empty string.
		Node stdout = getElement(index).getFirstChild().getNextSibling();
		if(stdout.getFirstChild() instanceof Text)
			return stdout.getFirstChild().getNodeValue();
		return "";
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only double clicks open a preview; locationToIndex maps the click point to the row under
		// it.
		if (e.getClickCount() == 2) {
			Object obj = e.getSource();
			JList list = null;
			if (e.getSource() instanceof JList) {
				list = (JList) obj;

				if (list.getModel() instanceof LogPanelListModel) {
					int index = list.locationToIndex(e.getPoint());

					GuiCommons.makeFrame(new LogPreviewPanel(getErrorText(index), getStdOutText(index)));

				}
			}
		}

	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}
}
