/*
 * Builds the application's Swing menu bar, whose items do no work themselves and only carry an
 * action command string. The constructor calls one builder method per top-level menu, and submenus
 * come from further builders that their parent menu calls. Every item is wired to one of two
 * shared listener instances. The Corpus metadata and log-data items go to the evaluation listener,
 * and every other item, including the Patient records entry under Corpus, goes to the main menu
 * listener. Because one listener serves many items, the command string is the only thing that
 * tells a click apart.
 */
package dfki.km.medico.srdb.gui;

import dfki.km.medico.srdb.evaluation.EvaluationListener;
import dfki.km.medico.tsa.generated.unified.DicomImage;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class MainMenu extends JMenuBar{

    /**
     * JMenuBar is Serializable, so a fixed ID keeps the serialized form's version check stable
     * across recompiles.
     */
    private static final long serialVersionUID = 5924424403671595400L;
    /**
     * One shared instance handles every non-Corpus item, so it can tell clicks apart only by the
     * action command carried on each event.
     */
    private final ActionListener actionListener = new MainMenuActionListener();
    /**
     * A single instance serves every item in the Corpus "Metadata" and "Log data" submenus.
     */
    private final ActionListener evaluationListener = new EvaluationListener();




    /**
     * The order of the add calls is the left-to-right order on screen: File, Data Mining,
     * Maintenance, Corpus, Reasoning, Index, Help. Each builder creates new components, so the
     * constructor builds a complete, independent bar.
     */
    public MainMenu() {
	add(getFileMenu());
	add(getDataMiningMenu());
	add(getMaintenanceMenu());
	add(getCorpusMenu());
	add(getReasoningMenu());
	add(getIndexMenu());
	add(getHelperMenu());
    }


    /**
     * Two items share the main listener and differ only in the commands "createIndex" and
     * "indexSRDB".
     */
    private JMenu getIndexMenu()
    {
	JMenu indexMenu = new JMenu("Index");

	JMenuItem createIndexItem = new JMenuItem("Create");
	createIndexItem.setActionCommand("createIndex");
	createIndexItem.addActionListener(actionListener);
	indexMenu.add(createIndexItem);

	JMenuItem indexSRDBItem = new JMenuItem("Index DB");
	indexSRDBItem.setActionCommand("indexSRDB");
	indexSRDBItem.addActionListener(actionListener);
	indexMenu.add(indexSRDBItem);

	return indexMenu;
    }

    private JMenu getReasoningMenu()
    {
	JMenu reasoningMenu = new JMenu("Reasoning");

	// The label "Gender" also appears under Corpus > Metadata, but this item sends "checkGender"
	// to the main listener, while that one sends "gender" to the evaluation listener.
	JMenuItem checkGenderItem = new JMenuItem("Gender");
	checkGenderItem.setActionCommand("checkGender");
	checkGenderItem.addActionListener(actionListener);
	reasoningMenu.add(checkGenderItem);

	return reasoningMenu;
    }

    /**
     * The Metadata and Log data submenus are attached to the Corpus menu while still empty. They
     * are filled further down, and because the parent keeps references to them, the later items
     * still show. The Patient records submenu comes third.
     */
    private JMenu getCorpusMenu() {
	JMenu menu = new JMenu("Corpus");
	JMenu metadata = new JMenu("Metadata");
	JMenu logData = new JMenu("Log data");
	menu.add(metadata);
	menu.add(logData);
	menu.add(getRisSubmenu());
	
	JMenuItem sex = new JMenuItem("Gender");
	sex.setActionCommand("gender");
	sex.addActionListener(evaluationListener);
	metadata.add(sex);
	
	JMenuItem studyDesc = new JMenuItem("Study Description");
	studyDesc.setActionCommand("studyDesc");
	studyDesc.addActionListener(evaluationListener);
	metadata.add(studyDesc);
	
	JMenuItem bodyReg = new JMenuItem("Body Region");
	bodyReg.setActionCommand("bodyReg");
	bodyReg.addActionListener(evaluationListener);
	metadata.add(bodyReg);
	
	JMenuItem protNames = new JMenuItem("Protocol Names");
	protNames.setActionCommand("protNames");
	protNames.addActionListener(evaluationListener);
	metadata.add(protNames);
	
	JMenuItem modality = new JMenuItem("Modality");
	modality.setActionCommand("modality");
	modality.addActionListener(evaluationListener);
	metadata.add(modality);
	
	JMenuItem studyDate = new JMenuItem("Study Date");
	studyDate.setActionCommand("studyDate");
	studyDate.addActionListener(evaluationListener);
	metadata.add(studyDate);
	
	JMenuItem patient = new JMenuItem("Patient/Study");
	patient.setActionCommand("patientStudy");
	patient.addActionListener(evaluationListener);
	metadata.add(patient);
	
	JMenuItem series = new JMenuItem("Study/Series");
	series.setActionCommand("studySeries");
	series.addActionListener(evaluationListener);
	metadata.add(series);
	
	JMenuItem person = new JMenuItem("Person/Patient");
	person.setActionCommand("personPatient");
	person.addActionListener(evaluationListener);
	metadata.add(person);
	
	JMenuItem age = new JMenuItem("Patients' age");
	age.setActionCommand("age");
	age.addActionListener(evaluationListener);
	metadata.add(age);
	
	JMenuItem slicesSeries = new JMenuItem("Slices/Volume(Series)");
	// The command is not a literal here. It is whatever DicomImage.CONTAINEDINSERIES.toString()
	// returns, so changing that constant changes the string the evaluation listener receives.
	slicesSeries.setActionCommand(DicomImage.CONTAINEDINSERIES.toString());
	slicesSeries.addActionListener(evaluationListener);
	metadata.add(slicesSeries);
	
	JMenuItem volPatient = new JMenuItem("Volumes/Patient");
	// The visible label says "Volumes" but the command sent is "Series/Patient", so anything
	// matching on the command must use that text.
	volPatient.setActionCommand("Series/Patient");
	volPatient.addActionListener(evaluationListener);
	metadata.add(volPatient);
	
	// The log-data items go into the logData submenu rather than metadata, though they use the
	// same evaluation listener.
	JMenuItem conv = new JMenuItem("slices2Volume");
	conv.setActionCommand("3DConversion");
	conv.addActionListener(evaluationListener);
	logData.add(conv);
	
	JMenuItem det = new JMenuItem("Organ/Landmark Detection");
	det.setActionCommand("detection");
	det.addActionListener(evaluationListener);
	logData.add(det);
	
	return menu ;
    }
    
    /**
     * The layout is the SRDB Stats and List Entities submenus, a separator, and then six plain
     * items, each routed to the main listener.
     */
    private JMenu getDataMiningMenu() {
	JMenu menu = new JMenu("Data Mining");
	menu.add(getStatsSubmenu());
	menu.add(getListSubmenu());
	menu.addSeparator();
	
	JMenuItem showOrganLocations = new JMenuItem("Plot anatomical locations");
	showOrganLocations.setActionCommand("showOrganLocations");
	// Here the item is added to the menu before its listener is attached. The order does not
	// matter, because listeners are only consulted when the item is clicked.
	menu.add(showOrganLocations);
        showOrganLocations.addActionListener(actionListener);

	JMenuItem horizontalSliceButton = new JMenuItem("Get anatomical entities on the same horizontal slice");
	horizontalSliceButton.setActionCommand("horizontalSlice");
	menu.add(horizontalSliceButton);
	horizontalSliceButton.addActionListener(actionListener);
	
	JMenuItem calculateDistancesButton = new JMenuItem("Calculate distances");
	calculateDistancesButton.setActionCommand("calculateDistances");
	menu.add(calculateDistancesButton);
	calculateDistancesButton.addActionListener(actionListener);	

	JMenuItem neighbourDistancesItem = new JMenuItem("Directions to neighbors");
	neighbourDistancesItem.setActionCommand("neighbourDistances");
	menu.add(neighbourDistancesItem);
	neighbourDistancesItem.addActionListener(actionListener);


	JMenuItem informationExtraction = new JMenuItem("Information Extraction");
	informationExtraction.setActionCommand("ie");
	menu.add(informationExtraction);
	informationExtraction.addActionListener(actionListener);

	JMenuItem volumeExamination = new JMenuItem("Volume Examination");
	volumeExamination.setActionCommand("volumeExamination");
	menu.add(volumeExamination);
	volumeExamination.addActionListener(actionListener);


	return menu;
    }
    
    /**
     * The only entry sends "quit" to the main listener.
     */
    private JMenu getFileMenu() {
	JMenu menu = new JMenu("File");
	
	JMenuItem quitItem = new JMenuItem("Quit");
	quitItem.setActionCommand("quit");
	quitItem.addActionListener(actionListener);

	menu.add(quitItem);
	
	return menu;
    }
    
    /**
     * Built as the "Help" menu, this holds two items that send "showDistances" and
     * "documentation".
     */
    private JMenu getHelperMenu() {

	JMenu menu = new JMenu("Help");
	JMenuItem showDistancesItem = new JMenuItem("Distances");
	showDistancesItem.setActionCommand("showDistances");
	showDistancesItem.addActionListener(actionListener);
	menu.add(showDistancesItem);

	JMenuItem showDocumentationItem = new JMenuItem("Documentation");
	showDocumentationItem.setActionCommand("documentation");
	showDocumentationItem.addActionListener(actionListener);
	menu.add(showDocumentationItem);
	
	
	return menu;
    }
    
    /**
     * It is declared as returning JMenuItem but builds a JMenu. This works because JMenu extends
     * JMenuItem, so the caller's menu.add places it as a cascading submenu.
     */
    private JMenuItem getListSubmenu() {
	JMenu listEntitiesMenu = new JMenu("List Entities");
	JMenuItem showAllMeshes = new JMenuItem("Show all spatial entities");
	showAllMeshes.setActionCommand("showAllMeshes");
	listEntitiesMenu.add(showAllMeshes);
	showAllMeshes.addActionListener(actionListener);



	JMenuItem showAllOrganTypes = new JMenuItem("Show all anatomical types");
	showAllOrganTypes.setActionCommand("showAllOrganTypes");
	listEntitiesMenu.add(showAllOrganTypes);
	showAllOrganTypes.addActionListener(actionListener);


	JMenuItem showAllVolumeIds = new JMenuItem("Show all Volume IDs");
	showAllVolumeIds.setActionCommand("showAllVolumeIds");
	showAllVolumeIds.addActionListener(actionListener);
	listEntitiesMenu.add(showAllVolumeIds);


	JMenuItem showSpecificVolume = new JMenuItem("Show all Entities of A Volume");
	showSpecificVolume.setActionCommand("showSpecificVolume");
	showSpecificVolume.addActionListener(actionListener);
	listEntitiesMenu.add(showSpecificVolume);

	
	return listEntitiesMenu;
    }
    
    /**
     * Six database items come first, then a separator, then the Operations and MHD Repository
     * submenus, in that order.
     */
    private JMenu getMaintenanceMenu() {
	JMenu menu = new JMenu("Maintenance");
	JMenuItem clearItem = new JMenuItem("Clear DB");
	clearItem.setActionCommand("clear");
	clearItem.addActionListener(actionListener);
	menu.add(clearItem);
	
	JMenuItem checkConsistencyItem = new JMenuItem("Check consistency");
	checkConsistencyItem.setActionCommand("checkConsistency");
	checkConsistencyItem.addActionListener(actionListener);
	menu.add(checkConsistencyItem);
	
	JMenuItem removeDuplicateEntries = new JMenuItem("Remove duplicates");
	removeDuplicateEntries.setActionCommand("removeDuplicates");
	removeDuplicateEntries.addActionListener(actionListener);
	menu.add(removeDuplicateEntries);
	

	JMenuItem checkDuplicateMeshes = new JMenuItem("Check for duplicate meshes");
	checkDuplicateMeshes.setActionCommand("checkDuplicateMeshes");
	checkDuplicateMeshes.addActionListener(actionListener);
	menu.add(checkDuplicateMeshes);
	
	JMenuItem exportDBItem = new JMenuItem("Export DB");
	exportDBItem.setActionCommand("exportDB");
	exportDBItem.addActionListener(actionListener);
	menu.add(exportDBItem);

	JMenuItem importDBItem = new JMenuItem("Import DB");
	// The label reads "Import DB" but the command is "restoreDB", which is the string the main
	// listener receives.
	importDBItem.setActionCommand("restoreDB");
	importDBItem.addActionListener(actionListener);
	menu.add(importDBItem);
	
	
	menu.addSeparator();

	menu.add(getOperationsSubmenu());

	menu.add(getMhdSubmenu());
	return menu;
    }
    
    /**
     * The submenu has three repository items (Download, Create, Reset), all on the main listener
     * with distinct commands.
     */
    private JMenu getMhdSubmenu()
    {
	JMenu mhdSubmenu = new JMenu("MHD Repository");

	JMenuItem download = new JMenuItem("Download");
	download.setActionCommand("downloadRepo");
	download.addActionListener(actionListener);
	mhdSubmenu.add(download);

	JMenuItem createRepo = new JMenuItem("Create");
	createRepo.setActionCommand("createRepo");
	createRepo.addActionListener(actionListener);
	mhdSubmenu.add(createRepo);

	JMenuItem resetRepo = new JMenuItem("Reset");
	resetRepo.setActionCommand("resetRepo");
	resetRepo.addActionListener(actionListener);
	mhdSubmenu.add(resetRepo);

	return mhdSubmenu;
    }

    /**
     * Both items are routed to the main listener, with the commands "calculateBoundingBoxes" and
     * "correctAnatomicalAnnotations".
     */
    private JMenu getOperationsSubmenu()
    {
	JMenu menu = new JMenu("Operations");
	JMenuItem calculateBoundingBoxesItem = new JMenuItem("Calculate Bounding Boxes, Centroid and Volumes");
	calculateBoundingBoxesItem.setActionCommand("calculateBoundingBoxes");
	calculateBoundingBoxesItem.addActionListener(actionListener);
	menu.add(calculateBoundingBoxesItem);

	JMenuItem correctAnatomicalAnnotationsItem = new JMenuItem("Correct Anatomical Annotations");
	correctAnatomicalAnnotationsItem.setActionCommand("correctAnatomicalAnnotations");
	correctAnatomicalAnnotationsItem.addActionListener(actionListener);
	menu.add(correctAnatomicalAnnotationsItem);

	return menu;
    } 
    
    private JMenu getStatsSubmenu()
    {
	JMenu statsSubmenu = new JMenu("SRDB Stats");

	JMenuItem generalStatsItem = new JMenuItem("General Stats");
	generalStatsItem.setActionCommand("generalStats");
	generalStatsItem.addActionListener(actionListener);
	statsSubmenu.add(generalStatsItem);

	JMenuItem detailedStatsItem = new JMenuItem("Detailed Stats");
	// The command is the full text "detailedStatsItem", unlike its sibling "generalStats", so a
	// listener matching on it must use that exact string.
	detailedStatsItem.setActionCommand("detailedStatsItem");
	detailedStatsItem.addActionListener(actionListener);
	statsSubmenu.add(detailedStatsItem);

	return statsSubmenu;
    }
    
    /**
     * This submenu is placed under Corpus, but unlike its Metadata and Log data siblings it is
     * wired to the main listener, not the evaluation listener.
     */
    private JMenu getRisSubmenu() {
	JMenu menu = new JMenu("Patient records");

	JMenuItem termFrequenciesItem = new JMenuItem("Term frequencies");
	// The listener is attached before the command is set. This is harmless, because the command is
	// read from the item only when the event fires.
	termFrequenciesItem.addActionListener(actionListener);
	termFrequenciesItem.setActionCommand("termFrequencies");

	menu.add(termFrequenciesItem);
	return menu;
    }

   

}
