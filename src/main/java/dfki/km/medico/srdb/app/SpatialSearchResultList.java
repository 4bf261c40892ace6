/*
 * Gathers search results in insertion order and sorts them by distance lazily. Every add marks the
 * list dirty, and every read (iteration, either getter, cutOffAfter) first calls sort(), which
 * sorts and rebuilds the parallel entity list only while dirty. The entity list is therefore in
 * step with the results only after a sort.
 */
package dfki.km.medico.srdb.app;

import dfki.km.medico.srdb.datatypes.SpatialEntity;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A helper class to store SpatialSearchResults in an ordered list
 * structure. It also stores the corresponding SpatialEntity objects
 * in a list.
 */

public class SpatialSearchResultList implements Iterable<SpatialSearchResult>{
    
    private List<SpatialSearchResult> listSSR;
    private List<SpatialEntity> listSE;
    /**
     * True when listSSR may be out of order and listSE stale; starts true so the first read builds
     * listSE.
     */
    private boolean dirty;

    public SpatialSearchResultList() {
        listSSR = new LinkedList<SpatialSearchResult>();
        dirty = true;
        listSE = new LinkedList<SpatialEntity>();
    }
    
    public void add(SpatialSearchResult spatialSearchResult) {
        listSSR.add(spatialSearchResult);
        dirty = true;
    }

    /**
     * Returns the live list, so edits made through it do not set dirty.
     */
    public List<SpatialSearchResult> getSpatialSearchResultList() {
        sort();
        return listSSR;
    }
    
    public List<SpatialEntity> getSpatialEntityList() {
        sort();
        return listSE;
    }
    
    /**
     * Sorts the results by distance and rebuilds the entity list if
     * results were added since the last sort.
     */
    @Deprecated
    public void sort() {
        
        // Collections.sort is stable, so equal distances keep insertion order, e.g. in getNearestN
        // tied meshes stay ahead of the points appended after them.
        if (dirty) {
            Collections.sort(listSSR);
            listSE = new LinkedList<SpatialEntity>();
            for (SpatialSearchResult ssr : listSSR) {
                listSE.add(ssr.getSpatialEntity());
            }
        }
        dirty = false;
    }

    public int size() {
        return listSSR.size();
    }

    /**
     * Iterating the argument sorts it first, as a side effect on that list.
     */
    public void addAll(SpatialSearchResultList list) {
        for (SpatialSearchResult ssr : list) {
            add(ssr);
        }
    }

    @Override
    public Iterator<SpatialSearchResult> iterator() {
        return getSpatialSearchResultList().iterator();
    }

    /**
     * Returns a new list holding the n smallest distances, or fewer if the list is shorter, e.g.
     * 5, 1, 3 with n = 2 gives 1, 3; n of zero or below gives an empty list.
     */
    public SpatialSearchResultList cutOffAfter(int n) {
        sort();
        SpatialSearchResultList result = new SpatialSearchResultList();
        for (int i = 0; i < n && i < listSSR.size(); i++) {
            result.add(listSSR.get(i));
        }
        // Clears the new list's dirty flag and fills its entity list, so it is ready to read.
        result.sort();
        return result;
    }
}
