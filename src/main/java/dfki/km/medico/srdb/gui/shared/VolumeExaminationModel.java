/*
 * Backs a Swing list of MHD files read from an RDF model, and keeps a rendered panel per file, a
 * toggled set of files marked for storage and a CSV export of the shown files.
 * getAllRelevantImgVolumes must run first. It loads the model from a cached file, or builds and
 * writes that file, then fills the sorted full list and copies it into the shown list.
 * constrainVolumes rebuilds the shown list from the full list. getSize and getElementAt read only
 * the shown list, and filtering, visualization and storage changes fire contents-changed events.
 */
package dfki.km.medico.srdb.gui.shared;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import dfki.km.medico.spatial.visual.VisualizationFactory;
import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.srdb.datatypes.visual.VolumeVisualizer;
import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;
import dfki.km.medico.srdb.evaluation.utils.SRDBRDFRepository;
import dfki.km.medico.srdb.util.SRDBUtils;
import dfki.km.medico.tsa.generated.unified.MHDFile;
import dfki.km.medico.tsa.generated.unified.Series;
import dfki.km.medico.tsa.generated.unified.Study;
import dfki.km.medico.tsa.generated.unified.Volume;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.AbstractListModel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.ontoware.aifbcommons.collection.ClosableIterable;
import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.exception.ModelRuntimeException;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.ModelSet;
import org.ontoware.rdf2go.model.Statement;
import org.ontoware.rdf2go.model.Syntax;
import org.ontoware.rdf2go.model.node.Resource;
import org.ontoware.rdf2go.model.node.Variable;
import org.ontoware.rdf2go.vocabulary.RDF;

import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.converters.CSVSaver;
import weka.core.converters.ConverterUtils;

public class VolumeExaminationModel extends AbstractListModel {

	private static final long serialVersionUID = 8354101075378361637L;

	private static final Logger logger = Logger.getLogger(VolumeExaminationModel.class);

	/**
	 * Full set of files, loaded once and sorted by toString; filtering never changes it.
	 */
	private final List<MHDFile> list = Lists.newArrayList();

	private final List<MHDFile> viewList = Lists.newArrayList();

	private Model model;

	/**
	 * Values are returned as JPanel, so VisualizationFactory is a JPanel subtype.
	 */
	private final Map<MHDFile, VisualizationFactory> createdVisualizations = Maps.newHashMap();

	private final Set<MHDFile> storedVolumes = Sets.newHashSet();

	private ArrayList<Attribute> csvAttributes = Lists.newArrayList();

	private File mhdModelFile = new File(SRDBConfig.getInstance().getMhdRDFModelFile());

	/**
	 * The shown list is cleared first, so an invalid regular expression makes Pattern.compile
	 * throw and leaves the list empty.
	 */
	public void constrainVolumes(String text) {
		viewList.clear();
		// An empty filter keeps every file, and the loop below is skipped.
		if (text.trim().isEmpty()) {
			viewList.addAll(list);
			this.fireContentsChanged(this, 0, viewList.size());
			return;
		}
		Pattern p = Pattern.compile(text);

		for (final MHDFile file : list) {
			ClosableIterator<Study> iter = file.getAllContainsStudy();

			// keep the file once a study description does not match the pattern
			studies: while (iter.hasNext()) {
				Study study = iter.next();
				ClosableIterator<String> iter2 = study.getAllStudyDescription();
				while (iter2.hasNext()) {
					String string = iter2.next();
					// find looks for the pattern anywhere in the text: with pattern CT, a file
					// described as "CT head" and "MR knee" is kept through "MR knee", while a file
					// with only "CT head", or with no studies, is left out.
					if (!p.matcher(string).find()) {
						viewList.add(file);
						break studies;
					}
				}
			}

		}

		this.fireContentsChanged(this, 0, viewList.size());
	}

	/**
	 * Returns the cached panel when one exists, and otherwise renders, caches and returns a new
	 * one. When no volume loads, it returns an uncached empty JPanel, so the next call tries
	 * again. The source must be an MHDFile.
	 */
	public synchronized JPanel createVisualization(final Object source) {
		// get volume
		MHDFile file = (MHDFile) source;

		// did we already create it?
		if (createdVisualizations.containsKey(file)) {
			return createdVisualizations.get(file);
		}

		// render volume
		VolumeVisualizer volumeVisualizer = new VolumeVisualizer();

		SRDBVolume volume = SRDBVolume.getInstance(file);

		if (volume != null) {
			volumeVisualizer.addVolume(volume);
			volumeVisualizer.createVis();

			// add to map
			createdVisualizations.put(file, volumeVisualizer.createUniversePanel());

			// Unloaded once its panel exists; later calls reuse the cached panel instead of
			// loading the volume again.
			volume.unload();

			this.fireContentsChanged(this, 0, viewList.size());

			return createdVisualizations.get(file);
		} else {
			return new JPanel();
		}
	}

	public synchronized void removeVisualization(final Object source) {
		// A source without a visualization has nothing to clean up.
		VisualizationFactory fact = createdVisualizations.remove(source);
		if (fact != null) {
			fact.cleanUp();
		}
		fact = null;

		this.fireContentsChanged(this, 0, viewList.size());
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		model.close();
	}

	/**
	 * Loads only while the full list is empty, so later calls return the existing shown list. If
	 * the model holds no MHD files, the next call loads again. The result is the live shown list,
	 * which constrainVolumes clears and refills.
	 */
	public synchronized List<MHDFile> getAllRelevantImgVolumes() {
		if (list.size() == 0) {

			// init model
			if (mhdModelFile.exists()) {
				this.readFromMhdModelFile();
			} else {
				this.serialzeRDFModel();
			}

			ClosableIterator<Resource> iterator = MHDFile.getAllInstances(model);
			while (iterator.hasNext()) {
				list.add(MHDFile.getInstance(model, iterator.next()));
			}

			Collections.sort(list, new Comparator() {
				public int compare(Object o1, Object o2) {
					return ((MHDFile) o1).toString().compareTo(((MHDFile) o2).toString());
				}
			});

			viewList.addAll(list);
			fireIntervalAdded(this, 0, viewList.size());
		}

		return viewList;
	}

	@Override
	public Object getElementAt(int index) {
		return viewList.get(index);
	}

	@Override
	public int getSize() {
		return viewList.size();
	}

	public boolean hasGeneratedVisualization(Object object) {
		return createdVisualizations.containsKey(object);
	}

	public boolean isStored(Object object) {
		return storedVolumes.contains(object);
	}

	/**
	 * Appends a marker line of the current time in milliseconds between runs of hashes, then each
	 * series instance ID of each stored file, one per line. Hash-set order is not fixed, and I/O
	 * errors are only logged.
	 */
	public void serialize() {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(SRDBConfig.getInstance().getVolumeIDFile(), true));

			writer.append("###########################" + System.currentTimeMillis() + "###########################");
			writer.newLine();

			for (MHDFile file : storedVolumes) {
				ClosableIterator<Series> iter = file.getAllContainsSeries();

				while (iter.hasNext()) {
					Series series = iter.next();
					ClosableIterator<String> iter2 = series.getAllSeriesInstanceID();

					while (iter2.hasNext()) {
						String string = iter2.next();
						writer.append(string);
						writer.newLine();
					}
				}
			}
		} catch (IOException e) {
			logger.error(e);
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				logger.error(e);
			}
		}
	}

	/**
	 * Toggles the file's mark, so two calls with the same file leave it unmarked; non-MHDFile
	 * objects return without firing an event.
	 */
	public void store(Object object) {
		if (!(object instanceof MHDFile)) {
			return;
		}

		MHDFile file = (MHDFile) object;
		if (storedVolumes.contains(file)) {
			storedVolumes.remove(file);
		} else {
			storedVolumes.add(file);
		}

		this.fireContentsChanged(this, 0, viewList.size());
	}

	/**
	 * Writes one row per shown file, so the active filter limits the export. Columns 1 to 6 are
	 * Weka string attributes, since a null value list makes a string attribute.
	 */
	public void exportAsCSV() {
		// here we create the arff/csv file
		if (csvAttributes.isEmpty()) {
			csvAttributes.add(SRDBUtils.createSeriesIDAttribute());
			csvAttributes.add(new Attribute("Filename", (ArrayList<String>) null));
			csvAttributes.add(new Attribute("Perfect", (ArrayList<String>) null));
			csvAttributes.add(new Attribute("Sufficient", (ArrayList<String>) null));
			csvAttributes.add(new Attribute("Wrong", (ArrayList<String>) null));
			csvAttributes.add(new Attribute("Intersection", (ArrayList<String>) null));
			csvAttributes.add(new Attribute("Containment", (ArrayList<String>) null));
		}

		Instances instances = new Instances("Volumes", csvAttributes, this.viewList.size());

		for (MHDFile file : this.viewList) {
			Instance instance = new DenseInstance(csvAttributes.size());
			ClosableIterator<Series> iter = file.getAllContainsSeries();
			while (iter.hasNext()) {
				Series series = iter.next();
				ClosableIterator<String> iter2 = series.getAllSeriesInstanceID();

				// Each ID overwrites the previous one, so a file with several series IDs keeps
				// only the last one seen.
				while (iter2.hasNext()) {
					String string = iter2.next();
					instance.setValue(csvAttributes.get(0), string);
				}
				iter2.close();
			}
			iter.close();

			String fileStr = file.toString();
			// Keeps the text after the last slash: "data/a/b.mhd" gives "b.mhd", and with no slash
			// -1 + 1 = 0 keeps the whole string.
			instance.setValue(csvAttributes.get(1), fileStr.substring(fileStr.lastIndexOf("/") + 1));

			// The five remaining columns are written as missing values.
			instance.setMissing(csvAttributes.get(2));
			instance.setMissing(csvAttributes.get(3));
			instance.setMissing(csvAttributes.get(4));
			instance.setMissing(csvAttributes.get(5));
			instance.setMissing(csvAttributes.get(6));

			instances.add(instance);
		}

		CSVSaver saver = new CSVSaver();
		try {
			saver.setFile(new File(SRDBConfig.getInstance().getCsvExport()).getAbsoluteFile());
			ConverterUtils.DataSink.write(saver, instances);
		} catch (IOException e) {
			logger.error(e);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * Read errors are only logged, leaving the model open but possibly empty.
	 */
	private void readFromMhdModelFile() {
		this.model = RDF2Go.getModelFactory().createModel();
		model.open();

		try {
			model.readFrom(new FileInputStream(mhdModelFile));
		} catch (ModelRuntimeException e) {
			logger.error(e);
		} catch (FileNotFoundException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		}
	}

	/**
	 * The CONSTRUCT query returns every triple about an MHD file that contains a series whose
	 * instance ID is also that of some Volume, so only files matching a volume are kept.
	 */
	private void serialzeRDFModel() {
		StringBuilder query = new StringBuilder();
		query.append("Construct { ?x ?y ?z } \nWHERE {\n { ?x ");
		query.append(RDF.type.toSPARQL());
		query.append(" ");
		query.append(MHDFile.RDFS_CLASS.toSPARQL());
		query.append(" ;\n");
		query.append(MHDFile.CONTAINSSERIES.toSPARQL());
		query.append(" ?s .\n ?s ");
		query.append(Series.SERIESINSTANCEID.toSPARQL());
		query.append(" ?id .\n");
		query.append(" ?v ");
		query.append(RDF.type.toSPARQL());
		query.append(" ");
		query.append(Volume.RDFS_CLASS.toSPARQL());
		query.append(" ;\n");
		query.append(Volume.SERIESINSTANCEID.toSPARQL());
		query.append(" ?id . }\n");
		query.append("{ ?x ?y ?z . } \n");
		query.append("}");

		ModelSet modelset = SRDBRDFRepository.initModelSet();

		// retrieve all triples
		ClosableIterable<Statement> iter = modelset.sparqlConstruct(query.toString());

		// store model
		Model mhdModel = RDF2Go.getModelFactory().createModel();
		mhdModel.open();
		mhdModel.addAll(iter.iterator());

		// also keep study description and series ID triples
		mhdModel.addAll(modelset.findStatements(Variable.ANY, Variable.ANY, Study.STUDYDESCRIPTION, Variable.ANY));
		mhdModel.addAll(modelset.findStatements(Variable.ANY, Variable.ANY, Series.SERIESINSTANCEID, Variable.ANY));

		try {
			mhdModel.writeTo(new FileOutputStream(mhdModelFile), Syntax.RdfXml);
		} catch (ModelRuntimeException e) {
			logger.error(e);
		} catch (FileNotFoundException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		}

		this.model = mhdModel;
	}

	/**
	 * The second call returns the already loaded list without querying again.
	 */
	public static void main(String[] args) {
		PropertyConfigurator.configure("src/main/resources/config/log4j.properties");
		VolumeExaminationModel model = new VolumeExaminationModel();
		model.getAllRelevantImgVolumes();
		System.out.println(model.getAllRelevantImgVolumes().size());
		SRDBRDFRepository.shutdown();
	}

}
