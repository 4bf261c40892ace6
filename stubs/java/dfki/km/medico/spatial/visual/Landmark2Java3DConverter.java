/*
 * Stand-in for the Landmark2Java3DConverter class of the maker's visualisation code base (not
 * published in any Maven registry): turns landmarks into a Java3D scene graph branch of coloured
 * points, one Shape3D per landmark with its name as user data.
 */
package dfki.km.medico.spatial.visual;

import dfki.km.medico.spatial.convert.siemens.Landmark3d;

import java.awt.Color;
import java.util.List;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.PointArray;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;

public class Landmark2Java3DConverter {

	/**
	 * Landmark coordinates are divided by this, the scale the callers give MeshShapeVisualizer,
	 * so that landmarks sit on the meshes they belong to.
	 */
	static final float SCALE = 100f;

	/** Size of a landmark point in pixels. */
	static final float POINT_SIZE = 7f;

	/**
	 * A new branch with one point per landmark, in the given colour.
	 */
	public BranchGroup getBranchGroup(Color color, List<Landmark3d> landmarks) {
		BranchGroup group = new BranchGroup();
		Appearance appearance = new Appearance();
		appearance.setColoringAttributes(new ColoringAttributes(new Color3f(color), ColoringAttributes.SHADE_FLAT));
		appearance.setPointAttributes(new PointAttributes(POINT_SIZE, true));
		for (Landmark3d landmark : landmarks) {
			Point3f p = landmark.getPosition();
			p.scale(1f / SCALE);
			PointArray array = new PointArray(1, GeometryArray.COORDINATES);
			array.setCoordinate(0, p);
			Shape3D shape = new Shape3D(array, appearance);
			shape.setUserData(landmark.getName());
			group.addChild(shape);
		}
		return group;
	}
}
