package dfki.km.medico.spatial.relations.quantitative.atlas;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;

import dfki.km.medico.srdb.app.InconsistentSRDBException;
import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.srdb.config.SRDBRegistry;
import dfki.km.medico.srdb.datatypes.Mesh;
import dfki.km.medico.srdb.datatypes.Point3D;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;
import dfki.km.medico.srdb.datatypes.volume.infoextraction.DataLoader;
import dfki.km.medico.srdb.gui.SRDBStatisticsCommons;
import dfki.km.medico.srdb.util.SRDBUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3f;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import com.github.quickhull3d.Point3d;
import com.github.quickhull3d.QuickHull3D;

import weka.core.Instance;

/**
 * This class determines intersections of entities against {@link Mesh}es for multiple anatomical structures. For a given pair of
 * {@link Mesh}es a convex hull is computed using the class {@link QuickHull3D}. The result of the intersection check is stored in a
 * {@link Multiset} and is cached. Additionally "overall occurences" are cached.
 */
public class ConvexHullChecker implements Serializable {

  private static final long serialVersionUID = 924333289670476877L;
  /**
   * Maps "typeA<sep>typeB" pair keys, in raw and formatted spelling, to the entity types counted
   * inside that pair's convex hull; both spellings share one Multiset.
   */
  private final Map<String, Multiset<String>> CACHE = Maps.newHashMap();
  /**
   * Counts how often each "typeA<sep>between<sep>typeB" triple was checked, the denominator for
   * getRelativeFrequency.
   */
  private final Multiset<String> OVERALLOCCURENCES = HashMultiset.create();

  private static ConvexHullChecker instance;
  private static final Logger logger = Logger.getLogger(ConvexHullChecker.class);

  /**
   * Relative path, so the cache file location depends on the working directory.
   */
  private final static File FILE = new File("src/main/resources/Cache.ser");

  private Point3f[] convertArray(Point3d[] points) {
    Point3f[] newPoints = new Point3f[points.length];
    for (int i = 0; i < points.length; i++) {
      newPoints[i] = new Point3f((float) points[i].x, (float) points[i].y, (float) points[i].z);
    }
    return newPoints;
  }

  /**
   * Computes the relative frequencies, namely the number of occurrences an entity type <code>between</code> to entity types per total occurrence of
   * the given entity types.
   * 
   * @param entityType1
   *          denotes the first entity
   * @param entityType2
   *          denotes the second entity
   * @param between
   *          denotes a possible entity that is located between the first and second entity.
   * @return is a value between 0 and 1, meaning the likelihood of an entity of type <code>between</code> being between entity 1 and 2
   */
  public double getRelativeFrequency(String entityType1, String entityType2, String between) {

    // The pair is tried in the given order first, then swapped, because the cache only holds the
    // order in which meshes were listed during determineIntersections.
    String key = new StringBuilder(String.valueOf(entityType1)).append(SRDBConfig.getInstance().getAttributeSeparator()).append(entityType2).toString();

    String overallKey = new StringBuilder(String.valueOf(entityType1)).append(SRDBConfig.getInstance().getAttributeSeparator()).append(between)
        .append(SRDBConfig.getInstance().getAttributeSeparator()).append(entityType2).toString();

    Multiset<String> set1 = null;
    if (this.CACHE.containsKey(key)) {
      set1 = this.CACHE.get(key);
      // A triple that was never checked gives 0. Example: between counted 3 times out of 4 checks
      // gives 0.75.
      return relativeFrequency(set1, between, overallKey);
    }

    key = new StringBuilder(String.valueOf(entityType2)).append(SRDBConfig.getInstance().getAttributeSeparator()).append(entityType1).toString();

    overallKey = new StringBuilder(String.valueOf(entityType2)).append(SRDBConfig.getInstance().getAttributeSeparator()).append(between)
        .append(SRDBConfig.getInstance().getAttributeSeparator()).append(entityType1).toString();

    if (this.CACHE.containsKey(key)) {
      set1 = this.CACHE.get(key);
      return relativeFrequency(set1, between, overallKey);
    }

    // Returns 0 when neither ordering of the pair was ever seen together in a series.
    return 0;
  }

  /**
   * The count of between in the set, divided by the number of checks of the triple; 0 for a
   * triple that was never checked.
   */
  private double relativeFrequency(Multiset<String> set, String between, String overallKey) {
    int overall = this.OVERALLOCCURENCES.count(overallKey);
    return overall == 0 ? 0 : ((double) set.count(between)) / overall;
  }

  /**
   * Returns null when either mesh's points cannot be read; the caller then skips the pair.
   */
  private Mesh createConvexHull(Mesh mesh1, Mesh mesh2) {
    QuickHull3D hull = new QuickHull3D();
    Point3d[] hullPoints;

    Point3f[] mesh1Points;
    Point3f[] mesh2Points;
    try {
      mesh1Points = mesh1.getPoints();
      mesh2Points = mesh2.getPoints();
    } catch (InconsistentSRDBException e) {

      return null;
    }
    // Points of both meshes go into one array, mesh2 offset by mesh1's length, so the hull
    // encloses both structures.
    hullPoints = new Point3d[mesh1Points.length + mesh2Points.length];

    for (int i = 0; i < mesh1Points.length; i++) {
      hullPoints[i] = new Point3d(mesh1Points[i].x, mesh1Points[i].y, mesh1Points[i].z);
    }

    for (int i = 0; i < mesh2Points.length; i++) {
      hullPoints[i + mesh1Points.length] = new Point3d(mesh2Points[i].x, mesh2Points[i].y, mesh2Points[i].z);
    }

    hull.build(hullPoints);
    // Triangulation is done so every face should have three indices; the flat index list below
    // assumes triples and only prints a notice otherwise.
    hull.triangulate();
    List<Integer> tmp = Lists.newArrayList();
    for (int[] face : hull.getFaces()) {
      if (face.length != 3) {
        System.out.println(new StringBuilder("faces definition length !=3, namely ").append(face.length));
      }
      for (int i : face) {
        tmp.add(new Integer(i));
      }
    }
    int[] index = new int[tmp.size()];

    for (int i = 0; i < index.length; i++) {
      index[i] = tmp.get(i);
    }

    Mesh mesh = new Mesh();
    mesh.setTriangleIndex(index);
    // Vertices are taken from the hull itself because getFaces indexes into the hull's vertex
    // list, not the input points.
    mesh.setPoints(convertArray(hull.getVertices()));

    return mesh;
  }

  /**
   * Algorithm iterates over all seriesIDs and MeshTypes and creates for MeshType combinations the convexHull. For each other Entitytype it is determined
   * whether the centroid of the entity lies withing the convex hull.
   */
  public void determineIntersections() {
    determineIntersections(SRDBStatisticsCommons.getImageAcquisitonIDs());
  }

  /**
   * Clears in-memory counts and the cache file before recomputing, so an interrupted run leaves no
   * stale file behind.
   */
  public void determineIntersections(Collection<String> imageAcquisitions) {
    this.OVERALLOCCURENCES.clear();
    this.CACHE.clear();
    deleteCache();

    SRDBEndpoint endpoint = SRDBRegistry.getInstance().getSrdbEndpoint();
    SRDBVolume volume = null;
    Multiset<String> currentMultiset = null;

    List<String> meshes = endpoint.getMeshEntityTypesAsURIs();

    Mesh mesh1 = null;
    Mesh mesh2 = null;

    for (String seriesID : imageAcquisitions) {

      volume = SRDBVolume.getInstance("dicom:series:" + seriesID);
      Map<String, SpatialEntity> entities = volume.getEntities();

      for (int i = 0; i < meshes.size(); i++) {
        // j starts after i, so each unordered mesh pair is processed once, in the order of the
        // endpoint's list.
        for (int j = i + 1; j < meshes.size(); j++) {

          mesh1 = (Mesh) entities.get(meshes.get(i));
          mesh2 = (Mesh) entities.get(meshes.get(j));

          if (mesh1 == null || mesh2 == null) {
            continue;
          }

          Mesh convexHull = createConvexHull(mesh1, mesh2);
          if (convexHull == null) {
            continue;
          }

          currentMultiset = getMultiSet(new StringBuilder(String.valueOf(mesh1.getAnatomicalEntity())).append(SRDBConfig.getInstance().getAttributeSeparator())
              .append(mesh2.getAnatomicalEntity()).toString());

          for (Map.Entry<String, SpatialEntity> entry : entities.entrySet()) {
            // The two hull-forming entities themselves are never counted as lying between, nor is
            // an entity whose centroid cannot be computed.
            if (entry.getKey().equals(mesh1.getAnatomicalEntity()) || entry.getKey().equals(mesh2.getAnatomicalEntity()) || entry.getValue().getCentroid() == null) {
              continue;
            }

            // Each triple is counted in raw and formatted spelling, matching the two keys
            // getMultiSet registers.
            this.OVERALLOCCURENCES.add(new StringBuilder(String.valueOf(mesh1.getAnatomicalEntity())).append(SRDBConfig.getInstance().getAttributeSeparator())
                .append(entry.getKey()).append(SRDBConfig.getInstance().getAttributeSeparator()).append(mesh2.getAnatomicalEntity()).toString());

            this.OVERALLOCCURENCES
                .add(new StringBuilder(String.valueOf(SRDBUtils.formatEntityString(mesh1.getAnatomicalEntity()))).append(SRDBConfig.getInstance().getAttributeSeparator())
                    .append(SRDBUtils.formatEntityString(entry.getKey())).append(SRDBConfig.getInstance().getAttributeSeparator())
                    .append(SRDBUtils.formatEntityString(mesh2.getAnatomicalEntity())).toString());

            // Save metrics
            if (isEntityWithinTheConvexHull(entry.getValue(), convexHull)) {
              currentMultiset.add(entry.getValue().getAnatomicalEntity());
              currentMultiset.add(SRDBUtils.formatEntityString(entry.getValue().getAnatomicalEntity()));
            }
          }
        }
      }

      volume = null;
    }

    // The whole checker is written to the cache file so later getInstance calls can skip
    // recomputation.
    serialize(this);

  }

  /**
   * Registers a new Multiset under both the raw key and its formatted form, so lookups with either
   * spelling hit the same counts.
   */
  private Multiset<String> getMultiSet(String key) {
    if (!this.CACHE.containsKey(key)) {
      Multiset<String> temp = HashMultiset.create();
      this.CACHE.put(key, temp);
      String[] splittedName = SRDBUtils.splitAttributeName(key);
      this.CACHE.put(new StringBuilder(String.valueOf(SRDBUtils.formatEntityString((splittedName[0])))).append(SRDBConfig.getInstance().getAttributeSeparator())
          .append(SRDBUtils.formatEntityString(splittedName[1])).toString(), temp);
    }

    return this.CACHE.get(key);
  }

  /**
   * Checks whether the centroid of the given entity lies within the given convex hull.
   */
  private boolean isEntityWithinTheConvexHull(SpatialEntity entity, Mesh convexHull) {

    if (convexHull.computeIntersectionEntity(new Point3D(entity.getCentroid(), entity.getAnatomicalEntity(), entity.getImageAcquisitionID())) != null) {
      return true;
    }

    return false;
  }

  public void printCache() {
    if (this.CACHE.isEmpty()) {
      System.out.println("Cache is empty");
    }
    for (Map.Entry<String, Multiset<String>> entry : this.CACHE.entrySet()) {
      System.out.println(new StringBuilder("Beween ").append(entry.getKey()).append(": ").append(entry.getValue().toString()));
    }
  }

  private static void deleteCache() {
    FILE.delete();
  }

  private static ConvexHullChecker deSerialize() {
    try {
      FileInputStream fs = new FileInputStream(FILE);
      ObjectInputStream os = new ObjectInputStream(fs);
      ConvexHullChecker checker = (ConvexHullChecker) os.readObject();
      os.close();
      return checker;
    } catch (IOException e) {
      ConvexHullChecker.logger.error(e);
      return null;
    } catch (ClassNotFoundException e) {
      ConvexHullChecker.logger.error(e);
      return null;
    }

  }

  /**
   * A cached instance always wins. Otherwise series IDs come from the manual-inspection file when
   * readable, else from all image acquisitions.
   */
  public static ConvexHullChecker getInstance() {
    File manualDataFile = new File("src/main/resources/trainingdata/manual-inspection-2010-04-12_comma.csv");

    if (instance != null) {
      return instance;
    }

    if (manualDataFile.exists()) {
      DataLoader loader;
      try {
        loader = DataLoader.getDataLoader(manualDataFile);

        Set<Instance> samples = Sets.newHashSet(loader.getPerfectData());

        samples.addAll(loader.getSufficientData());
        instance = getInstance(loader.getSeriesIDs(samples));
      } catch (IOException e) {
        logger.warn(e);
        instance = getInstance(SRDBStatisticsCommons.getImageAcquisitonIDs());
      }

    } else {
      instance = getInstance(SRDBStatisticsCommons.getImageAcquisitonIDs());
    }

    return instance;
  }

  /**
   * The given IDs are used only when no cache file exists or it cannot be read; a readable file
   * is loaded regardless of which series it was built from.
   */
  public static ConvexHullChecker getInstance(Collection<String> perfectIDs) {
    if (instance == null && isCacheAvailable()) {
      instance = deSerialize();
    }

    // If the file exists but fails to load, instance stays null and is computed anew.
    if (instance == null) {
      getNewInstance(perfectIDs);
    }

    return instance;
  }

  public static ConvexHullChecker getNewInstance(Collection<String> imageAcquisitions) {
    deleteCache();
    instance = new ConvexHullChecker();
    instance.determineIntersections(imageAcquisitions);
    return instance;
  }

  private static boolean isCacheAvailable() {
    return FILE.exists();
  }

  public static void main(String[] args) {

    PropertyConfigurator.configure("src/main/resources/config/log4j.properties");
    DataLoader loader;
    try {
      loader = DataLoader.getDataLoader(new File("src/main/resources/trainingdata/manual-inspection-2010-04-12_comma.csv"));

      Set<Instance> samples = Sets.newHashSet(loader.getPerfectData());
      samples.addAll(loader.getSufficientData());
      ConvexHullChecker checker = getInstance(loader.getSeriesIDs(samples));

      checker.printCache();
    } catch (IOException e1) {
      e1.printStackTrace();
    }

  }

  private static void serialize(ConvexHullChecker checker) {
    try {
      FileOutputStream fs = new FileOutputStream(FILE);
      ObjectOutputStream os = new ObjectOutputStream(fs);
      os.writeObject(checker);
      os.close();
    } catch (IOException e) {
      ConvexHullChecker.logger.error(e);
    }
  }
}
