/*
 * Stand-in for the MetaImage (.mhd) extractor of the maker's Aperture extensions: reads the
 * "Key = Value" header of a .mhd file into an MHDFile resource and links it to the DICOM series,
 * study, patient and person named by the DICOM keys written into the header.
 */
package dfki.km.medico.aperture.mhd;

import dfki.km.medico.tsa.generated.unified.MHDFile;
import dfki.km.medico.tsa.generated.unified.Patient;
import dfki.km.medico.tsa.generated.unified.Person;
import dfki.km.medico.tsa.generated.unified.Series;
import dfki.km.medico.tsa.generated.unified.Study;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.DatatypeLiteralImpl;
import org.ontoware.rdf2go.model.node.impl.PlainLiteralImpl;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.ontoware.rdf2go.vocabulary.RDF;
import org.ontoware.rdf2go.vocabulary.XSD;
import org.semanticdesktop.aperture.rdf.RDFContainer;

public class MHDFileExtractor {

	private static final Logger logger = Logger.getLogger(MHDFileExtractor.class);

	/**
	 * Reads the header from the stream and writes the resource mhd:&lt;id&gt; (an MHDFile) with its
	 * series, study, patient and person into the container's model. id is the file's URI,
	 * file://&lt;path&gt;; a relative ElementDataFile is resolved against that path's folder. The
	 * stream is read up to the ElementDataFile line and closed; charset may be null (ASCII).
	 */
	public void extract(URI id, InputStream stream, Charset charset, String mimeType, RDFContainer result) {
		Map<String, String> header;
		try {
			header = readHeader(stream, charset == null ? StandardCharsets.ISO_8859_1 : charset);
		} catch (IOException e) {
			throw new UncheckedIOException("Could not read MetaImage header " + id, e);
		}
		Model model = result.getModel();
		URI file = new URIImpl("mhd:" + id);
		model.addStatement(file, RDF.type, MHDFile.RDFS_CLASS);

		String nDims = header.get("NDims");
		if (nDims != null) {
			model.addStatement(file, MHDFile.NDIMS, new DatatypeLiteralImpl(nDims, XSD._int));
		}
		addPlain(model, file, MHDFile.DIMSIZE, header.get("DimSize"));
		addPlain(model, file, MHDFile.ELEMENTSPACING, header.get("ElementSpacing"));
		// Position and Origin are MetaImage synonyms of Offset, Rotation and Orientation of
		// TransformMatrix.
		addPlain(model, file, MHDFile.OFFSET, first(header, "Offset", "Position", "Origin"));
		addPlain(model, file, MHDFile.TRANSFORMMATRIX, first(header, "TransformMatrix", "Rotation", "Orientation"));
		addPlain(model, file, MHDFile.ELEMENTTYPE, header.get("ElementType"));
		addPlain(model, file, MHDFile.INTENSITYRANGE, header.get("IntensityRange"));
		addPlain(model, file, MHDFile.ELEMENTDATAFILE, dataFile(id, header.get("ElementDataFile")));

		URI[] linked = addDicomMetadata(model, header);
		if (linked[0] != null) {
			model.addStatement(file, MHDFile.CONTAINSSERIES, linked[0]);
		}
		if (linked[1] != null) {
			model.addStatement(file, MHDFile.CONTAINSSTUDY, linked[1]);
		}
		if (linked[2] != null) {
			model.addStatement(file, MHDFile.CONTAINSPATIENT, linked[2]);
		}
		logger.debug("Extracted " + file + ": " + header.size() + " header keys");
	}

	/**
	 * Writes the series (dicom:series:&lt;SeriesInstanceUID&gt;), study
	 * (dicom:study:&lt;StudyInstanceUID&gt;), patient and person (dicom:patient: and
	 * dicom:person:&lt;PatientID&gt;) described by the DICOM keys of the map (named as in a .mhd
	 * header: SeriesInstanceUID, Modality, PatientAge, ...) and links them both ways. Returns
	 * {series, study, patient}; an entry is null when its UID or ID is missing. The crawler uses
	 * this for DICOM files too.
	 */
	public static URI[] addDicomMetadata(Model model, Map<String, String> keys) {
		URI series = individual(model, "dicom:series:", keys.get("SeriesInstanceUID"), Series.RDFS_CLASS);
		URI study = individual(model, "dicom:study:", keys.get("StudyInstanceUID"), Study.RDFS_CLASS);
		URI patient = individual(model, "dicom:patient:", keys.get("PatientID"), Patient.RDFS_CLASS);

		if (series != null) {
			addPlain(model, series, Series.SERIESINSTANCEID, keys.get("SeriesInstanceUID"));
			addPlain(model, series, Series.MODALITY, keys.get("Modality"));
			addPlain(model, series, Series.PROTOCOLNAME, keys.get("ProtocolName"));
			addPlain(model, series, Series.BODYPARTEXAMINED, keys.get("BodyPartExamined"));
		}
		if (study != null) {
			addPlain(model, study, Study.STUDYID, keys.get("StudyID"));
			addPlain(model, study, Study.ACCESSIONNUMBER, keys.get("AccessionNumber"));
			addPlain(model, study, Study.STUDYDESCRIPTION, keys.get("StudyDescription"));
			String date = toDateTime(keys.get("StudyDate"));
			if (date != null) {
				model.addStatement(study, Study.STUDYDATE, new DatatypeLiteralImpl(date, XSD._dateTime));
			}
			Integer days = toDays(keys.get("PatientAge"));
			if (days != null) {
				model.addStatement(study, Study.AGE, new DatatypeLiteralImpl(days.toString(), XSD._int));
			}
		}
		if (patient != null) {
			addPlain(model, patient, Patient.PATIENTID, keys.get("PatientID"));
			URI person = individual(model, "dicom:person:", keys.get("PatientID"), Person.RDFS_CLASS);
			addPlain(model, person, Person.SEX, keys.get("PatientSex"));
			model.addStatement(patient, Patient.REFERTOPERSON, person);
			model.addStatement(person, Person.ROLE, patient);
		}
		if (series != null && study != null) {
			model.addStatement(series, Series.CONTAINEDINSTUDY, study);
			model.addStatement(study, Study.CONTAINSSERIES, series);
		}
		if (study != null && patient != null) {
			model.addStatement(study, Study.PARTICIPATINGPATIENT, patient);
			model.addStatement(patient, Patient.PARTICIPATESSTUDIES, study);
		}
		return new URI[] { series, study, patient };
	}

	/** Key = Value lines up to and including ElementDataFile, which ends a MetaImage header. */
	private static Map<String, String> readHeader(InputStream stream, Charset charset) throws IOException {
		Map<String, String> header = new LinkedHashMap<String, String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				int eq = line.indexOf('=');
				if (eq < 0) {
					continue;
				}
				String key = line.substring(0, eq).trim();
				String value = line.substring(eq + 1).trim();
				if (!key.isEmpty() && !value.isEmpty()) {
					header.put(key, value);
				}
				if (key.equals("ElementDataFile")) {
					break;
				}
			}
		} finally {
			reader.close();
		}
		return header;
	}

	/** An absolute path for a data file named relative to the header; LOCAL and LIST stay as they are. */
	private static String dataFile(URI id, String name) {
		if (name == null || name.equals("LOCAL") || name.startsWith("LIST") || new File(name).isAbsolute()) {
			return name;
		}
		String uri = id.toString();
		String path = uri.startsWith("file://") ? uri.substring(7) : uri.startsWith("file:") ? uri.substring(5) : null;
		if (path == null) {
			logger.warn("Cannot resolve " + name + " against " + id);
			return name;
		}
		return new File(new File(path).getAbsoluteFile().getParentFile(), name).getPath();
	}

	/**
	 * The typed individual prefix+value, or null for a missing value. The value is URL-encoded,
	 * which leaves UIDs (digits and dots) as they are.
	 */
	private static URI individual(Model model, String prefix, String value, URI type) {
		if (value == null) {
			return null;
		}
		URI uri = new URIImpl(prefix + URLEncoder.encode(value, StandardCharsets.UTF_8));
		model.addStatement(uri, RDF.type, type);
		return uri;
	}

	private static void addPlain(Model model, URI subject, URI property, String value) {
		if (value != null) {
			model.addStatement(subject, property, new PlainLiteralImpl(value));
		}
	}

	private static String first(Map<String, String> header, String... keys) {
		for (String key : keys) {
			if (header.containsKey(key)) {
				return header.get(key);
			}
		}
		return null;
	}

	/** A DICOM date (yyyyMMdd, also with separators) as an xsd:dateTime at midnight. */
	private static String toDateTime(String date) {
		if (date == null) {
			return null;
		}
		String digits = date.replaceAll("[^0-9]", "");
		if (digits.length() != 8) {
			logger.warn("Unreadable study date '" + date + "'");
			return null;
		}
		return digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6) + "T00:00:00";
	}

	/** A DICOM age (nnnD, nnnW, nnnM or nnnY; a bare number counts as years) in days. */
	private static Integer toDays(String age) {
		if (age == null) {
			return null;
		}
		String text = age.trim().toUpperCase();
		int factor = 365;
		char unit = text.isEmpty() ? ' ' : text.charAt(text.length() - 1);
		if (unit == 'D' || unit == 'W' || unit == 'M' || unit == 'Y') {
			factor = unit == 'D' ? 1 : unit == 'W' ? 7 : unit == 'M' ? 30 : 365;
			text = text.substring(0, text.length() - 1).trim();
		}
		try {
			return Integer.parseInt(text) * factor;
		} catch (NumberFormatException e) {
			logger.warn("Unreadable patient age '" + age + "'");
			return null;
		}
	}
}
