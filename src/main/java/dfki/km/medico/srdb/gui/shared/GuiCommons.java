package dfki.km.medico.srdb.gui.shared;

import java.awt.Component;
import java.util.Locale;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.gui.SRDBStatisticsRegistry;
import dfki.km.medico.srdb.util.SRDBUtils;

/**
 * Helpers shared by the dialogs of the desktop: frames on the desktop, table layout and the
 * display forms of anatomical entities and image acquisition IDs.
 */
public class GuiCommons {

	/**
	 * The namespace of the anatomical concepts (FMA) stored in the SRDB.
	 */
	public static final String FMA_NAMESPACE = "http://bioontology.org/projects/ontologies/fma/fmaOwlDlComponent_2_0#";

	/**
	 * The prefix of the image acquisition IDs of DICOM series.
	 */
	private static final String SERIES_PREFIX = "dicom:series:";

	/**
	 * Shows the frame on the desktop of the {@link SRDBStatisticsRegistry} and selects it.
	 */
	public static void makeFrame(JInternalFrame frame) {
		SRDBStatisticsRegistry.getInstance().makeFrame(frame);
	}

	/**
	 * Wraps the panel in a new internal frame, shows it on the desktop and selects it.
	 * 
	 * @return the new frame
	 */
	public static JInternalFrame makeFrame(JPanel panel) {
		JInternalFrame frame = new JInternalFrame(panel.getName(), true, true, true, true);
		frame.setSize(640, 480);
		frame.add(panel);
		makeFrame(frame);
		return frame;
	}

	/**
	 * Makes each column as wide as its header and its widest cell, plus the margin on both sides.
	 */
	public static void packColumns(JTable table, int margin) {
		for (int column = 0; column < table.getColumnCount(); column++) {
			TableColumn tableColumn = table.getColumnModel().getColumn(column);
			TableCellRenderer renderer = tableColumn.getHeaderRenderer();
			if (renderer == null) {
				renderer = table.getTableHeader().getDefaultRenderer();
			}
			Component component = renderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, 0, 0);
			int width = component.getPreferredSize().width;
			for (int row = 0; row < table.getRowCount(); row++) {
				component = table.getCellRenderer(row, column).getTableCellRendererComponent(table, table.getValueAt(row, column), false, false, row, column);
				width = Math.max(width, component.getPreferredSize().width);
			}
			tableColumn.setPreferredWidth(width + 2 * margin);
		}
	}

	/**
	 * @return the ID without its "dicom:series:" prefix
	 */
	public static String abbreviateImageAcquisitionId(String imageAcquisitionId) {
		if (imageAcquisitionId.startsWith(SERIES_PREFIX)) {
			return imageAcquisitionId.substring(SERIES_PREFIX.length());
		}
		return imageAcquisitionId;
	}

	/**
	 * @return the local name after the '#' of the concept URI
	 */
	public static String getAnatomicalEntityWithoutNamespace(String anatomicalEntity) {
		return SRDBUtils.formatEntityString(anatomicalEntity);
	}

	public static String getAnatomicalEntityWithoutNamespace(SpatialEntity entity) {
		return getAnatomicalEntityWithoutNamespace(entity.getAnatomicalEntity());
	}

	/**
	 * The inverse of {@link #getAnatomicalEntityWithoutNamespace(String)} for the concepts of the
	 * FMA namespace.
	 */
	public static String getAnatomicalEntityWithNamespace(String anatomicalEntity) {
		if (anatomicalEntity.contains("#")) {
			return anatomicalEntity;
		}
		return FMA_NAMESPACE + anatomicalEntity;
	}

	/**
	 * @return the local name of the concept with every character that is not safe in a file name
	 *         replaced by '_'
	 */
	public static String getFileNameFromAnatomicalEntity(String anatomicalEntity) {
		return getAnatomicalEntityWithoutNamespace(anatomicalEntity).replaceAll("[^A-Za-z0-9_.-]", "_");
	}

	public static String printWithLimitedNumberOfDigits(Point3f point) {
		return printWithLimitedNumberOfDigits(new Point3d(point));
	}

	public static String printWithLimitedNumberOfDigits(Point3d point) {
		return String.format(Locale.US, "(%.2f, %.2f, %.2f)", point.x, point.y, point.z);
	}
}
