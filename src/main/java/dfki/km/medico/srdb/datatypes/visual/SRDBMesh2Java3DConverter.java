/*
 * Wraps an SRDB Mesh for MeshShapeVisualizer by handing over its triangle index and points, or
 * takes those arrays directly.
 */
package dfki.km.medico.srdb.datatypes.visual;

import dfki.km.medico.spatial.visual.MeshShapeVisualizer;
import dfki.km.medico.srdb.app.InconsistentSRDBException;
import dfki.km.medico.srdb.datatypes.Mesh;

import java.awt.Color;

import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;

/**
 * Extends the MeshShapeVisualizer by working on SRDB Mesh entities of arbitrary 
 * image acquisitions.
 */
public class SRDBMesh2Java3DConverter extends MeshShapeVisualizer{
    
    public SRDBMesh2Java3DConverter(Mesh mesh, float scale, Tuple3f offset, Color color) throws InconsistentSRDBException{
        // Meshes passed this way are always drawn transparent; reading the mesh may throw
        // InconsistentSRDBException, which this constructor passes on.
        super( mesh.getTriangleIndex(), mesh.getPoints(), scale, offset, true, color);
    }

    public SRDBMesh2Java3DConverter(int[] triangles, Point3f[] points, float scale, Tuple3f offset,
            boolean transparent, Color color) {
        super(triangles, points, scale, offset, transparent, color);
    }
    
}
