/*
 * Collects every SRDB spatial entity into one in-memory RDF model with the context URI
 * urn:srdb:databasecrawl. doCrawling first runs the anatomical concept corrector, then fetches all
 * entities from SRDBEndpoint and merges each entity's unified model into the result. Callers read
 * that model through getResult. The result model is opened in the constructor and closed only in
 * finalize.
 */
package dfki.km.medico.srdb.batchjob;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.datatypes.SpatialEntityBase;
import dfki.km.medico.srdb.gui.dialogs.ProgressPanel;
import dfki.km.medico.srdb.gui.threads.AnatomicalConceptCorrectorThread;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.exception.ModelRuntimeException;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

public class SRDBCrawler
{
	// Logger for this class
	private static final Logger logger = Logger.getLogger(SRDBCrawler.class);

	private final SRDBEndpoint endpoint;

	/**
	 * Stays open for the object's lifetime, so getResult can be read after doCrawling returns.
	 */
	private final Model result;

	public SRDBCrawler()
	{
		endpoint = new SRDBEndpoint();
		result =
			RDF2Go.getModelFactory()
				.createModel(new URIImpl("urn:srdb:databasecrawl"));
		result.open();
	}

	public void doCrawling() throws ModelRuntimeException, IOException
	{
		preprocess();
		List<SpatialEntity> entities = endpoint.getAll();
		Model model = null;

		logger.info("Crawling SRDB Entities");
		for (SpatialEntity entity : entities) {
			// Every entity must be a SpatialEntityBase, or the cast throws ClassCastException.
			// Each per-entity model is closed once its statements have been copied into result.
			model = ((SpatialEntityBase) entity).asUnifiedObject();
			result.addModel(model);
			model.close();
		}
		logger.info("Crawl Finished");
	}

	@Override
	protected void finalize() throws Throwable
	{
		try {
			result.close();
		}
		finally {
			super.finalize();
		}
	}

	public Model getResult()
	{
		return result;
	}

	/**
	 * Corrects the anatomical concept strings of the SRDB entities before
	 * crawling. The corrector thread is run synchronously in this thread.
	 */
	private void preprocess()
	{
		logger.info("Correcting SRDB Entity Strings");
		AnatomicalConceptCorrectorThread t =
			new AnatomicalConceptCorrectorThread(new ProgressPanel());
		t.run();
		try {
			t.join();
			logger.info("Correction Finished");
		}
		catch (InterruptedException e) {
			logger.error(e);
		}

	}

	public static void main(String[] args) {
		PropertyConfigurator.configure("src/main/resources/config/log4j.properties");
		SRDBCrawler crawler = new SRDBCrawler();
		try {
			crawler.doCrawling();
		} catch (ModelRuntimeException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		}
		// The result is dumped even when crawling threw, in which case it may hold only part of
		// the entities or none.
		crawler.getResult().dump();
	}
}
