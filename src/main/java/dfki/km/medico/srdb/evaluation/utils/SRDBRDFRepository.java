package dfki.km.medico.srdb.evaluation.utils;

import dfki.km.medico.srdb.config.SRDBConfig;

import java.io.File;

import org.apache.log4j.Logger;
import org.ontoware.rdf2go.model.ModelSet;
import org.openrdf.rdf2go.RepositoryModelSet;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.sail.SailRepository;
import org.openrdf.sail.nativerdf.NativeStore;

public class SRDBRDFRepository {

    private final static Logger logger = Logger.getLogger(Repository.class);
    private static Repository myRepository;
    private static ModelSet modelSet;

    /**
     * Returns the shared ModelSet, creating and opening it if needed. Returns null if the
     * RDFRepository could not be initialized.
     */
    public static ModelSet initModelSet() {
        // Lazy setup: the repository and the ModelSet are built on the first call after start or
        // shutdown and then reused until the next shutdown.
        initRepository();
        if (myRepository == null) {
            return null;
        }
        if (modelSet == null)
            modelSet = new RepositoryModelSet(myRepository);

        // Reopens the ModelSet if it was closed by a caller, so it can be used again.
        if (!modelSet.isOpen())
            modelSet.open();

        return modelSet;

    }

    private static void initRepository() {

        if (myRepository == null) {
            // The store always lives in a "repo" subdirectory under the configured destination
            // location.
            File repoDir = new File(SRDBConfig.getInstance().getDestRepositoryLoc() + "/repo");
            if (repoDir.isFile()) {
                logger.warn("You have to specify. Files are not permitted as repository path");
                return;
            }

            String indexes = "spoc,posc,cosp";

            myRepository = new SailRepository(new NativeStore(repoDir, indexes));

            try {
                myRepository.initialize();
            } catch (RepositoryException e) {
                logger.error("Could not initialize repository", e);
                // A failed initialisation leaves the field null, so the next call tries again from
                // scratch and initModelSet returns null.
                myRepository = null;
            }

        }

    }

    public static void main(String[] args) {

    }

    /**
     * The ModelSet is closed before the repository is shut down, because the ModelSet works on top
     * of the repository.
     */
    public static void shutdown() {
        try {
            if (modelSet != null && modelSet.isOpen())
                modelSet.close();

            if (myRepository != null)
                myRepository.shutDown();
            // The next initModelSet opens the store anew.
            myRepository = null;
            modelSet = null;
        } catch (RepositoryException e) {
            logger.error("Could not shutdown repository", e);
        }

    }
}
