/*
 * Stand-in for the VisualizationFactory class of the maker's visualisation code base (not
 * published in any Maven registry). The original shows the added scene graph branches in a
 * Java3D universe; this plain Swing panel needs no 3-D renderer and draws an orthographic
 * projection onto the x/y plane instead, scaled to fit: the triangles (TriangleArray) of each
 * Shape3D, farthest first, shaded by their facing, and its points (PointArray) with the label
 * kept as the shape's user data. Colours come from the Appearance's ColoringAttributes (else from
 * the vertex colours), see-through drawing from its TransparencyAttributes.
 */
package dfki.km.medico.spatial.visual;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.PointArray;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleArray;
import javax.swing.JPanel;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

public class VisualizationFactory extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(VisualizationFactory.class);

	private static final Color BACKGROUND = Color.BLACK;
	private static final Color DEFAULT_COLOR = Color.WHITE;
	private static final int MARGIN = 20;

	/** A triangle to draw: its corners, colour and opacity. */
	private static class Face {
		final Point3f[] corners;
		final Color color;
		final float alpha;
		final float depth;

		Face(Point3f[] corners, Color color, float alpha) {
			this.corners = corners;
			this.color = color;
			this.alpha = alpha;
			this.depth = (corners[0].z + corners[1].z + corners[2].z) / 3f;
		}
	}

	/** A point to draw, with its size in pixels and an optional label. */
	private static class Dot {
		final Point3f position;
		final Color color;
		final float size;
		final String label;

		Dot(Point3f position, Color color, float size, String label) {
			this.position = position;
			this.color = color;
			this.size = size;
			this.label = label;
		}
	}

	private final List<Face> faces = new ArrayList<Face>();
	private final List<Dot> dots = new ArrayList<Dot>();
	private float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
	private float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;

	public VisualizationFactory() {
		setBackground(BACKGROUND);
		setPreferredSize(new Dimension(640, 480));
	}

	/**
	 * The panel that shows the added branches: this panel itself.
	 */
	public VisualizationFactory createUniversePanel() {
		return this;
	}

	/**
	 * Adds the geometry of a branch to the view. The geometry is read now; later changes to the
	 * branch are not shown.
	 */
	public void addBranchGroup(BranchGroup group) {
		synchronized (this) {
			collect(group);
			Collections.sort(faces, new Comparator<Face>() {
				@Override
				public int compare(Face a, Face b) {
					return Float.compare(a.depth, b.depth);
				}
			});
		}
		repaint();
	}

	/** Removes everything that was added. */
	public void cleanUp() {
		synchronized (this) {
			faces.clear();
			dots.clear();
			minX = Float.MAX_VALUE;
			minY = Float.MAX_VALUE;
			maxX = -Float.MAX_VALUE;
			maxY = -Float.MAX_VALUE;
		}
		repaint();
	}

	private void collect(Node node) {
		if (node instanceof Shape3D) {
			Shape3D shape = (Shape3D) node;
			Object label = shape.getUserData();
			for (int i = 0; i < shape.numGeometries(); i++) {
				collect(shape.getGeometry(i), shape.getAppearance(), label instanceof String ? (String) label : null);
			}
		} else if (node instanceof Group) {
			Enumeration<?> children = ((Group) node).getAllChildren();
			while (children.hasMoreElements()) {
				collect((Node) children.nextElement());
			}
		}
	}

	private void collect(Geometry geometry, Appearance appearance, String label) {
		if (!(geometry instanceof TriangleArray) && !(geometry instanceof PointArray)) {
			if (geometry != null) {
				logger.debug("Not drawn: " + geometry.getClass().getSimpleName());
			}
			return;
		}
		GeometryArray array = (GeometryArray) geometry;
		if ((array.getVertexFormat() & GeometryArray.BY_REFERENCE) != 0) {
			logger.debug("Not drawn: geometry by reference");
			return;
		}
		Color shapeColor = null;
		float alpha = 1f;
		float pointSize = 1f;
		if (appearance != null) {
			ColoringAttributes ca = appearance.getColoringAttributes();
			if (ca != null) {
				Color3f c = new Color3f();
				ca.getColor(c);
				shapeColor = c.get();
			}
			TransparencyAttributes ta = appearance.getTransparencyAttributes();
			if (ta != null && ta.getTransparencyMode() != TransparencyAttributes.NONE) {
				alpha = 1f - ta.getTransparency();
			}
			PointAttributes pa = appearance.getPointAttributes();
			if (pa != null) {
				pointSize = pa.getPointSize();
			}
		}
		boolean vertexColors = (array.getVertexFormat() & GeometryArray.COLOR_3) != 0
				|| (array.getVertexFormat() & GeometryArray.COLOR_4) != 0;

		int n = array.getVertexCount();
		Point3f[] vertices = new Point3f[n];
		Color[] colors = new Color[n];
		for (int i = 0; i < n; i++) {
			vertices[i] = new Point3f();
			array.getCoordinate(i, vertices[i]);
			include(vertices[i]);
			if (shapeColor != null) {
				colors[i] = shapeColor;
			} else if (vertexColors) {
				Color3f c = new Color3f();
				array.getColor(i, c);
				colors[i] = c.get();
			} else {
				colors[i] = DEFAULT_COLOR;
			}
		}

		if (geometry instanceof TriangleArray) {
			for (int i = 0; i + 2 < n; i += 3) {
				faces.add(new Face(new Point3f[] {vertices[i], vertices[i + 1], vertices[i + 2]}, colors[i], alpha));
			}
		} else {
			for (int i = 0; i < n; i++) {
				dots.add(new Dot(vertices[i], colors[i], pointSize, n == 1 ? label : null));
			}
		}
	}

	private void include(Point3f p) {
		minX = Math.min(minX, p.x);
		minY = Math.min(minY, p.y);
		maxX = Math.max(maxX, p.x);
		maxY = Math.max(maxY, p.y);
	}

	@Override
	protected synchronized void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (faces.isEmpty() && dots.isEmpty()) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// fit the x/y extent of everything into the panel, same scale on both axes, y upwards
		float w = Math.max(getWidth() - 2 * MARGIN, 1);
		float h = Math.max(getHeight() - 2 * MARGIN, 1);
		float spanX = Math.max(maxX - minX, 1e-6f);
		float spanY = Math.max(maxY - minY, 1e-6f);
		float s = Math.min(w / spanX, h / spanY);
		float cx = (minX + maxX) / 2f;
		float cy = (minY + maxY) / 2f;
		float ox = getWidth() / 2f;
		float oy = getHeight() / 2f;

		Vector3f e1 = new Vector3f();
		Vector3f e2 = new Vector3f();
		Vector3f normal = new Vector3f();
		g2.setStroke(new BasicStroke(0.5f));
		for (Face f : faces) {
			Polygon poly = new Polygon();
			for (Point3f p : f.corners) {
				poly.addPoint(Math.round(ox + (p.x - cx) * s), Math.round(oy - (p.y - cy) * s));
			}
			// brighter when facing the viewer, who looks along -z
			e1.sub(f.corners[1], f.corners[0]);
			e2.sub(f.corners[2], f.corners[0]);
			normal.cross(e1, e2);
			float facing = normal.lengthSquared() > 0f ? Math.abs(normal.z) / normal.length() : 0f;
			float shade = 0.35f + 0.65f * facing;
			Color c = f.color;
			g2.setColor(new Color(Math.round(c.getRed() * shade), Math.round(c.getGreen() * shade),
					Math.round(c.getBlue() * shade), Math.round(255 * f.alpha)));
			g2.fillPolygon(poly);
			if (f.alpha < 1f) {
				g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.round(255 * Math.min(1f, f.alpha + 0.2f))));
				g2.drawPolygon(poly);
			}
		}
		for (Dot d : dots) {
			int x = Math.round(ox + (d.position.x - cx) * s);
			int y = Math.round(oy - (d.position.y - cy) * s);
			int r = Math.max(1, Math.round(d.size / 2f));
			g2.setColor(d.color);
			g2.fillOval(x - r, y - r, 2 * r, 2 * r);
			if (d.label != null) {
				g2.drawString(d.label, x + r + 2, y - r);
			}
		}
		g2.setColor(Color.GRAY);
		g2.drawString("x/y projection", 5, getHeight() - 5);
		g2.dispose();
	}
}
