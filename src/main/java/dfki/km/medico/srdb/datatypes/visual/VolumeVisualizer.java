/*
 * Collects SRDB volumes and turns each one's spatial entities into Java3D branch groups held by
 * one shared VisualizationFactory. Meshes become colored polygons, and every entity's centroid
 * becomes a labeled landmark. Volumes are added first, createVis then fills the factory, and
 * createAndShowUniverse shows the panel built from that factory in a window. A volume's position
 * in the list picks the color of both its meshes and its landmarks.
 */
package dfki.km.medico.srdb.datatypes.visual;

import com.google.common.collect.Lists;

import dfki.km.medico.spatial.convert.siemens.Landmark3d;
import dfki.km.medico.spatial.visual.Landmark2Java3DConverter;
import dfki.km.medico.spatial.visual.VisualizationFactory;
import dfki.km.medico.srdb.app.InconsistentSRDBException;
import dfki.km.medico.srdb.datatypes.Mesh;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;
import dfki.km.medico.srdb.util.SRDBUtils;

import java.awt.Color;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Enables visualization of the meshes and entity centroids of SRDBVolumes,
 * one color per volume.
 */
public class VolumeVisualizer {
    private static final Logger logger = Logger.getLogger(VolumeVisualizer.class);
    private static final long serialVersionUID = -7450302914265702721L;

    private final List<SRDBVolume> volumes;
    /**
     * Passed unchanged as the scale of every mesh converter.
     */
    private static float scale = 100f;

    /**
     * Receives every branch group from createVis and builds the panel that displays them.
     */
    private VisualizationFactory fact;

    /**
     * Indexed by volume position modulo its length.
     */
    private final Color[] colors = new Color[]{Color.WHITE, Color.MAGENTA, Color.GREEN,
        Color.YELLOW, Color.LIGHT_GRAY};

    public VolumeVisualizer() {
        this.volumes = Lists.newArrayList();
        fact = new VisualizationFactory();
    }

    public void addVolume(SRDBVolume vol) {
        volumes.add(vol);
    }

    /**
     * The panel shows only what the factory holds when this is called, so main runs createVis
     * first.
     */
    public JFrame createAndShowUniverse(String title) {
        JFrame universe = new JFrame();
        universe.add(fact.createUniversePanel());
        universe.setTitle(title);
        universe.setSize(1024, 768);
        universe.setVisible(true);
        return universe;
    }

    public void createVis() {
        SRDBMesh2Java3DConverter meshConv;
        int volumeIndex = 0;

        Landmark2Java3DConverter landConv = new Landmark2Java3DConverter();
        List<Landmark3d> landmarkList = Lists.newArrayList();

        // Volumes are visited in the order they were added, which fixes their colors.
        for (SRDBVolume volume : volumes) {
            for (SpatialEntity se : volume.getEntities().values()) {
                if (se instanceof Mesh) {
                    try {
                        // colors has five entries and volumeIndex rises once per volume, so a
                        // sixth added volume takes the first color again. Every mesh of one
                        // volume shares one color and is not offset.
                        meshConv = new SRDBMesh2Java3DConverter((Mesh) se, scale, new Vector3f(0f, 0f, 0f), colors[volumeIndex % colors.length]);
                    } catch (final InconsistentSRDBException e) {
                        // The continue skips the rest of this entity, so an entity whose mesh
                        // fails also gets no landmark.
                        logger.error("Entity: " +se.getImageAcquisitionID()+ ":" + se.getAnatomicalEntity(), e);
                        continue;
                    }
                    fact.addBranchGroup(meshConv.getPolygons());
                }
                // Every entity, mesh or not, gets a centroid landmark labeled with its formatted
                // anatomical entity.
                landmarkList.add(new Landmark3d(se.getCentroid(), SRDBUtils.formatEntityString( se.getAnatomicalEntity())));
                fact.addBranchGroup(landConv.getBranchGroup(colors[volumeIndex % colors.length], landmarkList));
                // Clearing the list gives each entity its own branch group with exactly one
                // landmark instead of repeating earlier ones.
                landmarkList.clear();
            }
            volumeIndex++;
        }
    }

    /**
     * Configures log4j, loads one volume from a file, fills the factory, then opens the window.
     */
    public static void main(String[] args) {
        PropertyConfigurator.configure("src/main/resources/config/log4j.properties");
        VolumeVisualizer vv = new VolumeVisualizer();
        File f = new File("src/main/resources/mhds/23000CWZ8S.0001145710.4.1.mhd");
        
        vv.addVolume(SRDBVolume.getInstance(f));
        vv.createVis();
        vv.createAndShowUniverse("Volume Visualizer, (c) www.lab.example");
    }

    public VisualizationFactory createUniversePanel() {
        // Delegates to the shared factory, so the result reflects the branch groups added so far.
        return this.fact.createUniversePanel();
    }
}
