/*
 * Stand-in for the MeshShapeVisualizer class of the maker's visualisation code base (not
 * published in any Maven registry): turns an indexed triangle mesh into a Java3D scene graph
 * branch (a Shape3D with a TriangleArray and a coloured Appearance).
 */
package dfki.km.medico.spatial.visual;

import java.awt.Color;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

public class MeshShapeVisualizer {

	/** Transparency of meshes drawn transparent (0 opaque, 1 invisible). */
	static final float MESH_TRANSPARENCY = 0.6f;

	private final int[] triangles;
	private final Point3f[] points;
	private final float scale;
	private final Tuple3f offset;
	private final boolean transparent;
	private final Color color;

	/**
	 * @param triangles three indices into points per triangle
	 * @param points the mesh points
	 * @param scale the points are divided by it (e.g. 100 turns millimetres into units of 10 cm)
	 * @param offset added to each point after scaling
	 * @param transparent whether the surface is drawn see-through
	 * @param color the colour of the surface
	 */
	public MeshShapeVisualizer(int[] triangles, Point3f[] points, float scale, Tuple3f offset,
			boolean transparent, Color color) {
		if (scale == 0f) {
			throw new IllegalArgumentException("scale must not be 0");
		}
		if (triangles.length % 3 != 0) {
			throw new IllegalArgumentException("Triangle index length " + triangles.length + " is not a multiple of 3");
		}
		this.triangles = triangles;
		this.points = points;
		this.scale = scale;
		this.offset = offset;
		this.transparent = transparent;
		this.color = color;
	}

	/**
	 * A new branch holding one Shape3D: the scaled and moved triangles (coordinates and face
	 * normals), filled, both sides visible, in the given colour. An empty mesh gives an empty
	 * branch.
	 */
	public BranchGroup getPolygons() {
		BranchGroup group = new BranchGroup();
		if (triangles.length == 0) {
			return group;
		}
		TriangleArray array = new TriangleArray(triangles.length,
				GeometryArray.COORDINATES | GeometryArray.NORMALS);
		Point3f[] corner = new Point3f[3];
		Vector3f e1 = new Vector3f();
		Vector3f e2 = new Vector3f();
		Vector3f normal = new Vector3f();
		for (int i = 0; i < triangles.length; i += 3) {
			for (int k = 0; k < 3; k++) {
				corner[k] = new Point3f(points[triangles[i + k]]);
				corner[k].scale(1f / scale);
				corner[k].add(offset);
			}
			e1.sub(corner[1], corner[0]);
			e2.sub(corner[2], corner[0]);
			normal.cross(e1, e2);
			if (normal.lengthSquared() > 0f) {
				normal.normalize();
			}
			for (int k = 0; k < 3; k++) {
				array.setCoordinate(i + k, corner[k]);
				array.setNormal(i + k, normal);
			}
		}

		Appearance appearance = new Appearance();
		appearance.setColoringAttributes(new ColoringAttributes(new Color3f(color), ColoringAttributes.SHADE_FLAT));
		appearance.setPolygonAttributes(new PolygonAttributes(PolygonAttributes.POLYGON_FILL,
				PolygonAttributes.CULL_NONE, 0f));
		if (transparent) {
			appearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.BLENDED,
					MESH_TRANSPARENCY));
		}
		group.addChild(new Shape3D(array, appearance));
		return group;
	}
}
