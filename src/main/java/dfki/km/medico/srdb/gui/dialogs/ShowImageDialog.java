/*
 * Builds a closable, resizable, maximizable and iconifiable internal frame, titled with the file
 * name, that shows the image at the given path in a scrolling label, or an error text when the
 * file cannot be read.
 */
package dfki.km.medico.srdb.gui.dialogs;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

/**
 * Internal frame that shows an image file, read anew each time a frame is made.
 */
public class ShowImageDialog extends JInternalFrame {

	private static final long serialVersionUID = 3360934815260637146L;

	private static final Logger logger = Logger.getLogger(ShowImageDialog.class);

	public ShowImageDialog(String imagePath) {
		super(new File(imagePath).getName(), true, true, true, true);
		JLabel label;
		try {
			BufferedImage image = ImageIO.read(new File(imagePath));
			// ImageIO.read returns null instead of throwing when no reader accepts the file, so
			// that case becomes an IOException and gets the same error label.
			if (image == null) {
				throw new IOException("Not an image");
			}
			label = new JLabel(new ImageIcon(image));
		} catch (IOException e) {
			logger.error("Could not read the image " + imagePath, e);
			label = new JLabel("Could not read the image " + imagePath);
		}
		this.getContentPane().add(new JScrollPane(label), BorderLayout.CENTER);
		this.pack();
		// Adds 20 pixels to the packed size but caps it at 1000 by 800, so a large image scrolls;
		// a packed 1500 by 300 frame becomes 1000 by 320.
		this.setSize(Math.min(getWidth() + 20, 1000), Math.min(getHeight() + 20, 800));
		this.setVisible(true);
	}
}
