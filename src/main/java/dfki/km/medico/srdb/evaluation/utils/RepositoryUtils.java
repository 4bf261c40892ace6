/*
 * Opens a Sesame native store in the "repo" directory under the configured destination location
 * and wraps it as an RDF2Go ModelSet kept in a static field. It then runs diagnostic queries that
 * print triples, counts or model URIs. main must run first, because every helper except
 * deleteMHDModels reads the static modelSet. Most finders pass a findStatements iterator to
 * printStatements, which prints and counts it, and the finder closes the iterator afterwards.
 * deleteMHDModels builds its own ModelSet from the repository it is given, so it can run without
 * main.
 */
package dfki.km.medico.srdb.evaluation.utils;

import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.tsa.generated.unified.DicomImage;
import dfki.km.medico.tsa.generated.unified.MHDFile;
import dfki.km.medico.tsa.generated.unified.Patient;
import dfki.km.medico.tsa.generated.unified.Person;
import dfki.km.medico.tsa.generated.unified.Series;
import dfki.km.medico.tsa.generated.unified.Study;
import dfki.km.medico.tsa.generated.unified.Volume;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.ontoware.aifbcommons.collection.ClosableIterable;
import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.ModelSet;
import org.ontoware.rdf2go.model.Statement;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.Variable;
import org.ontoware.rdf2go.vocabulary.RDF;
import org.openrdf.rdf2go.RepositoryModelSet;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.config.RepositoryConfigException;
import org.openrdf.repository.sail.SailRepository;
import org.openrdf.sail.nativerdf.NativeStore;

public class RepositoryUtils {

    /**
     * Null until main assigns it. Every helper below except deleteMHDModels reads it.
     */
    private static ModelSet modelSet;
    private static final Logger logger = Logger.getLogger(RepositoryUtils.class);

    /**
     * Gathers matching model URIs into a set first, so the URI iterator is read to the end before
     * any model is removed. Closes its own ModelSet at the end but leaves the passed repository
     * open. The logged count i counts matches as they are seen, so a URI reported twice would be
     * counted twice but removed once.
     */
    public static void deleteMHDModels(Repository repo) {
        ModelSet modelSet = new RepositoryModelSet(repo);
        modelSet.open();

        ClosableIterator<URI> modelURIs = modelSet.getModelURIs();

        int i = 0;
        Set<URI> mhdModels = new HashSet<URI>();
        while (modelURIs.hasNext()) {
            URI modelURI = modelURIs.next();

            // Plain case-sensitive suffix test: "…/scan.mhd" matches, but "…/scan.mhd.raw" and
            // "…/scan.MHD" do not.
            if (modelURI.toString().endsWith("mhd")) {
                i++;
                mhdModels.add(modelURI);
            }
        }

        for (URI modelURI : mhdModels) {
            modelSet.removeModel(modelURI);
        }

        modelURIs.close();

        logger.info(i + " mhd models deleted");

        modelSet.close();
    }

    public static void main(String[] args) throws RepositoryException, RepositoryConfigException {

        // Only an existing regular file at this path is rejected. A missing directory is still
        // handed to NativeStore.
        File repoDir = new File(SRDBConfig.getInstance().getDestRepositoryLoc() + "/repo");

        if (repoDir.isFile()) {
            logger.warn("You have to specify. Files are not permitted as repository path");
            return;
        }

        // The path is relative, so log4j finds this file only when the working directory is the
        // project root.
        PropertyConfigurator.configure("src/main/resources/config/log4j.properties");

        // Each letter sequence is a Sesame triple index order (subject, predicate, object,
        // context). Lookups that fix the predicate and object, like the rdf:type queries below,
        // can use "posc".
        String indexes = "spoc,posc,cosp";

        Repository myRepository = new SailRepository(new NativeStore(repoDir, indexes));

        // The repository must be initialized before the ModelSet wraps and opens it.
        myRepository.initialize();

        modelSet = new RepositoryModelSet(myRepository);
        modelSet.open();

        // The only diagnostic that runs. Another helper can be called here instead.
        printVolumes();

    }

    /**
     * Takes whichever Study-typed statement the store returns first, then copies every triple with
     * that subject into a fresh in-memory model and dumps it. Prints nothing if there is no study.
     */
    private static void printOutOneStudy() {
        ClosableIterator<Statement> iter = modelSet.findStatements(Variable.ANY, Variable.ANY, RDF.type, Study.RDFS_CLASS);
        if (iter.hasNext()){
            Statement stmt = iter.next();
            iter.close();
            // The first argument is the context, so the study's triples are gathered from all
            // named models.
            iter = modelSet.findStatements(Variable.ANY, stmt.getSubject(), Variable.ANY, Variable.ANY);
            Model m = RDF2Go.getModelFactory().createModel();
            m.open();
            m.addAll(iter);
            m.dump();
            iter.close();
            m.close();
        }
        
    }

    /**
     * A CONSTRUCT query that returns every triple whose subject is typed MHDFile. The triples are
     * copied into an in-memory model so they can be dumped together.
     */
    private static void printAllMHDFiles() {
        final String query = "Construct { ?x ?y ?z } \n"
                + "WHERE { " + "?x " + RDF.type.toSPARQL() + " " + MHDFile.RDFS_CLASS.toSPARQL() + " . "
                + " ?x ?y ?z }";
        ClosableIterable<Statement> iter = modelSet.sparqlConstruct(query);
        Model model = RDF2Go.getModelFactory().createModel();
        model.open();
        model.addAll(iter.iterator());
        model.dump();
        model.close();
        
    }

    /**
     * Same steps as printOutOneStudy, but for the first resource typed Series.
     */
    private static void printOutOneSeries() {
        ClosableIterator<Statement> iter = modelSet.findStatements(Variable.ANY, Variable.ANY, RDF.type, Series.RDFS_CLASS);
        if (iter.hasNext()){
            Statement stmt = iter.next();
            iter.close();
            iter = modelSet.findStatements(Variable.ANY, stmt.getSubject(), Variable.ANY, Variable.ANY);
            Model m = RDF2Go.getModelFactory().createModel();
            m.open();
            m.addAll(iter);
            m.dump();
            iter.close();
            m.close();
        }
    }

    /**
     * Prints three counts on one line: REFERTOPERSON statements, Person.ROLE statements and
     * Patient type statements. This lets the number of links be compared with the number of
     * patients.
     */
    private static void referringPerson() {
        int count1 = 0;
        int count2 = 0;
        int count3 = 0;
        ClosableIterator<Statement> iter = modelSet.findStatements(Variable.ANY, Variable.ANY,
                Patient.REFERTOPERSON, Variable.ANY);

        while (iter.hasNext()) {
            iter.next();
            count1++;
        }
        iter.close();
        ClosableIterator<Statement> iter2 = modelSet.findStatements(Variable.ANY, Variable.ANY, Person.ROLE,
                Variable.ANY);

        while (iter2.hasNext()) {
            iter2.next();
            count2++;
        }
        iter2.close();
        ClosableIterator<Statement> iter3 = modelSet.findStatements(Variable.ANY, Variable.ANY, RDF.type, Patient.RDFS_CLASS);

        while (iter3.hasNext()) {
            iter3.next();
            count3++;
        }
        System.out.println(count1 + " " + count2 + " " + count3);

    }

    /**
     * Prints counts for both link properties between studies and patients, then the number of
     * Study type statements. Equal first two counts show the links are stored equally in each
     * direction.
     */
    private static void participatingPatient() {
        int count1 = 0;
        int count2 = 0;
        int count3 = 0;
        ClosableIterator<Statement> iter = modelSet.findStatements(Variable.ANY, Variable.ANY,
                Study.PARTICIPATINGPATIENT, Variable.ANY);

        while (iter.hasNext()) {
            iter.next();
            count1++;
        }
        iter.close();
        ClosableIterator<Statement> iter2 = modelSet.findStatements(Variable.ANY, Variable.ANY, Patient.PARTICIPATESSTUDIES,
                Variable.ANY);

        while (iter2.hasNext()) {
            iter2.next();
            count2++;
        }
        iter2.close();
        ClosableIterator<Statement> iter3 = modelSet.findStatements(Variable.ANY, Variable.ANY, RDF.type, Study.RDFS_CLASS);

        while (iter3.hasNext()) {
            iter3.next();
            count3++;
        }
        System.out.println(count1 + " " + count2 + " " + count3);
    }

    /**
     * Prints counts for CONTAINEDINSTUDY and CONTAINSSERIES statements, then for Series type
     * statements, to compare the two link directions with the number of series.
     */
    private static void containedInStudy() {
        int count1 = 0;
        int count2 = 0;
        int count3 = 0;
        ClosableIterator<Statement> iter = modelSet.findStatements(Variable.ANY, Variable.ANY,
                Series.CONTAINEDINSTUDY, Variable.ANY);

        while (iter.hasNext()) {
            iter.next();
            count1++;
        }
        iter.close();
        ClosableIterator<Statement> iter2 = modelSet.findStatements(Variable.ANY, Variable.ANY, Study.CONTAINSSERIES,
                Variable.ANY);

        while (iter2.hasNext()) {
            iter2.next();
            count2++;
        }
        iter2.close();
        ClosableIterator<Statement> iter3 = modelSet.findStatements(Variable.ANY, Variable.ANY, RDF.type,
                Series.RDFS_CLASS);

        while (iter3.hasNext()) {
            iter3.next();
            count3++;
        }
        System.out.println(count1 + " " + count2 + " " + count3);

    }

    /**
     * Uses the same "mhd" suffix test as deleteMHDModels but only logs matches. Each model is
     * opened just long enough to read its context URI.
     */
    private static void printMHDModels() {
        ClosableIterator<Model> models = modelSet.getModels();

        int i = 0;
        while (models.hasNext()) {
            Model model = models.next();
            model.open();

            if (model.getContextURI().toString().endsWith("mhd")) {
                i++;
                logger.info(model.getContextURI());
            }

            model.close();
        }

        logger.info(i + " mhd files extracted");

        models.close();

    }

    private static void printVolumes() {
        ClosableIterator<Statement> iter = modelSet.findStatements(Variable.ANY, Variable.ANY,
                RDF.type, Volume.RDFS_CLASS);
        printStatements(iter);
        iter.close();
    }

    private static void printMHDFiles() {
        ClosableIterator<Statement> iter = modelSet.findStatements(Variable.ANY, Variable.ANY,
                RDF.type, MHDFile.RDFS_CLASS);
        printStatements(iter);
        iter.close();
    }

    /**
     * Reads the iterator to the end but does not close it; the caller must. With no matches it
     * still prints "0 resources extracted".
     */
    private static void printStatements(ClosableIterator<Statement> iter) {
        int i = 0;
        while (iter.hasNext()) {
            i++;
            Statement statement = iter.next();
            System.out.println(statement);
        }
        System.out.println(i + " resources extracted");
    }

    /**
     * Counts statements, not images, so a resource with several acquisition numbers is counted
     * once per value.
     */
    public static void printAcquisitionIds() {
        ClosableIterator<Statement> iter = modelSet.findStatements(Variable.ANY, Variable.ANY,
                DicomImage.ACQUISITIONNUMBER, Variable.ANY);
        printStatements(iter);
        iter.close();
    }

    /**
     * Logs the context URI of every model in the set, with no filtering.
     */
    private static void printModelList() {
        ClosableIterator<Model> models = modelSet.getModels();

        while (models.hasNext()) {
            Model model = models.next();
            model.open();

            logger.info(model.getContextURI());

            model.close();
        }
        models.close();
    }

    /**
     * Prints every statement typing a resource as Patient, with the total.
     */
    private static void printPatients() {
        ClosableIterator<Statement> iter = modelSet.findStatements(Variable.ANY, Variable.ANY,
                RDF.type, Patient.RDFS_CLASS);
        printStatements(iter);
        iter.close();
    }

    /**
     * Prints every series instance id statement, with the total.
     */
    public static void printSeriesInstanceIds() {
        ClosableIterator<Statement> iter = modelSet.findStatements(Variable.ANY, Variable.ANY,
                Series.SERIESINSTANCEID, Variable.ANY);
        printStatements(iter);
        iter.close();
    }

    /**
     * Prints every statement typing a resource as Study, with the total.
     */
    private static void printStudies() {
        ClosableIterator<Statement> iter = modelSet.findStatements(Variable.ANY, Variable.ANY,
                RDF.type, Study.RDFS_CLASS);
        printStatements(iter);
        iter.close();
    }

}
