import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
This class represents an open project: the XML MBPR project file with its properties, MIDlet
attributes and command labels, the data sources it lists (MBDS files in the project folder) and
the menu tree (the MBUI file sharing the project file's base name).
*/

public final class Project {
	private String path; // Absolute pathname of the project file
	private Properties properties; // Project properties (name, subdirectories, jar name, sizes)
	private Properties midletAttributes; // MIDlet-Name, MIDlet-Version, ...
	private Properties localization; // Command labels of the generated MIDlet
	private Vector sources; // FormDataFile objects in project order
	private MenuDocument menuModel; // The menu tree
	private boolean modified; // Flags whether the project file needs saving

	/**
	 * Private, so instances come only from create or load. Loaded values overwrite these defaults.
	 */
	private Project(String path) {
		this.path = new File(path).getAbsolutePath();
		this.properties = new Properties();
		this.midletAttributes = new Properties();
		this.localization = new Properties();
		this.sources = new Vector(8, 8);
		this.menuModel = null;
		this.modified = false;
		properties.setProperty("name", "");
		properties.setProperty("image-subdirectory", "");
		properties.setProperty("output-subdirectory", "");
		properties.setProperty("jar-file-name", "");
		properties.setProperty("data-file-size", "32");
		properties.setProperty("page-size", "10");
		midletAttributes.setProperty("MIDlet-Version", "1.0");
		// Read-only in the properties dialog, so only the project supplies them.
		midletAttributes.setProperty("MicroEdition-Profile", "MIDP-1.0");
		midletAttributes.setProperty("MicroEdition-Configuration", "CLDC-1.0");
		// An empty label would give a blank soft key in the MIDlet.
		localization.setProperty("exit", "Exit");
		localization.setProperty("back", "Back");
		localization.setProperty("next-row", "Next");
		localization.setProperty("prev-row", "Previous");
		localization.setProperty("next-page", "More");
		localization.setProperty("prev-page", "Back");
		localization.setProperty("start-search", "Search");
		localization.setProperty("end-search", "Cancel");
		localization.setProperty("next-search", "Next");
		localization.setProperty("new-search", "New search");
	}

	// Writes one section of name/value elements, sorted by name so the file does not change
	// between saves of the same values.
	private static void writeSection(Element rootElement, String sectionName, String itemName, Properties p) {
		Element sectionElement, e;
		String name;

		rootElement.addContent(sectionElement = new Element(sectionName));
		for (Iterator i = new TreeSet(p.keySet()).iterator(); i.hasNext(); ) {
			name = (String )i.next();
			sectionElement.addContent(e = new Element(itemName));
			e.setAttribute("name", name);
			e.setAttribute("value", p.getProperty(name));
		}
	}

	// Reads one section. A missing section gives a null from getChild, and a missing attribute
	// makes setProperty throw; either way the load fails.
	private static void readSection(Element rootElement, String sectionName, String itemName, Properties p) {
		Element e;

		for (Iterator i = rootElement.getChild(sectionName).getChildren(itemName).iterator(); i.hasNext(); ) {
			e = (Element )i.next();
			p.setProperty(e.getAttributeValue("name"), e.getAttributeValue("value"));
		}
	}

	/**
	Creates a new project: its first source (when named), its menu tree and its project file.
	Existing files of the same names are overwritten.
	@param config The answers of the new project dialog.
	@return The new project, saved.
	@exception SaveException A file could not be written.
	*/

	public static Project create(ProjectConfig config) throws SaveException {
		Project project;

		project = new Project(config.getProjectFile());
		project.properties.setProperty("name", config.getName());
		project.properties.setProperty("image-subdirectory", config.getImageSubdirectory());
		project.properties.setProperty("output-subdirectory", config.getOutputSubdirectory());
		project.properties.setProperty("jar-file-name", config.getMidletName());
		project.midletAttributes.setProperty("MIDlet-Name", config.getName());
		if (config.getSourceName().length() != 0) {
			project.sources.add(FormDataFile.createNew(project.getDirectory() + File.separator + config.getSourceName() + "." + "bmds"));
		}
		try {
			project.menuModel = MenuDocument.create(StringPool.stripExtension(project.path) + "." + "mbui");
		} catch (MenuSaveException e) {
			throw new SaveException();
		}
		project.save();
		return project;
	}

	/**
	Loads a project file, every source it lists and its menu tree.
	@param path Pathname of the project file.
	@return The loaded project, not modified.
	@exception LoadException Any of the files could not be read.
	*/

	public static Project load(String path) throws LoadException {
		Project project;
		FileInputStream in;
		SAXBuilder builder;
		Document doc;
		Element rootElement;
		String directory;

		in = null;
		try {
			project = new Project(path);
			in = new FileInputStream(project.path);
			builder = new SAXBuilder();
			// Do not resolve external entities from the project file
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = builder.build(in);
			rootElement = doc.getRootElement();
			if (!rootElement.getName().equals("project")) {
				throw new Exception();
			}
			// A missing version attribute gives a null here, which also ends in LoadException.
			if (!rootElement.getAttributeValue("version").equals("2.0")) {
				throw new Exception();
			}
			readSection(rootElement, "properties", "property", project.properties);
			readSection(rootElement, "midlet-attributes", "attribute", project.midletAttributes);
			readSection(rootElement, "localization", "command", project.localization);
			directory = project.getDirectory();
			for (Iterator i = rootElement.getChild("sources").getChildren("source").iterator(); i.hasNext(); ) {
				project.sources.add(FormDataFile.load(directory + File.separator + ((Element )i.next()).getAttributeValue("file")));
			}
			in.close();
			in = null;
			project.menuModel = MenuDocument.load(StringPool.stripExtension(project.path) + "." + "mbui");
		} catch (Exception e) {
			// LoadException of a source and MenuLoadException of the menu tree end here too.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ie) {
				}
			}
			throw new LoadException();
		}
		return project;
	}

	/**
	Writes the project file. Sources and menu tree are saved by their own objects.
	@exception SaveException An exception was thrown while saving the file.
	*/

	public final void save() throws SaveException {
		FileOutputStream out;
		Document document;
		Element rootElement, element, sourcesElement;

		out = null;
		try {
			// The backup is taken before FileOutputStream truncates the file and deleted only
			// after a successful close.
			StringPool.backupFile(path);
			out = new FileOutputStream(path);
			document = new Document();
			rootElement = new Element("project");
			document.setRootElement(rootElement);
			rootElement.setAttribute("version", "2.0");
			writeSection(rootElement, "properties", "property", properties);
			writeSection(rootElement, "midlet-attributes", "attribute", midletAttributes);
			writeSection(rootElement, "localization", "command", localization);
			rootElement.addContent(sourcesElement = new Element("sources"));
			for (int i = 0; i < sources.size(); i++) {
				sourcesElement.addContent(element = new Element("source"));
				element.setAttribute("file", ((FormDataFile )sources.get(i)).getFileName());
			}
			new XMLOutputter(Format.getPrettyFormat()).output(document, out);
			out.close();
			StringPool.deleteBackup(path);
		} catch (Exception e) {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ie) {
				}
			}
			throw new SaveException();
		}
		modified = false;
	}

	/**
	Queries whether the project file has been modified since created, loaded or saved. Sources
	and menu tree keep their own flags.
	@return True if there have been modifications.
	*/

	public final boolean isModified() {
		return modified;
	}

	public final String getPath() {
		return path;
	}

	public final String getDirectory() {
		return StringPool.getParentPath(path);
	}

	public final String getName() {
		return properties.getProperty("name");
	}

	public final void setName(String name) {
		setProperty("name", name);
	}

	public final String getImageSubdirectory() {
		return properties.getProperty("image-subdirectory");
	}

	public final void setImageSubdirectory(String subdirectory) {
		setProperty("image-subdirectory", subdirectory);
	}

	/**
	Returns the absolute image folder: the image subdirectory of the project folder, or the project
	folder itself when no subdirectory is set.
	*/

	public final String getImageDirectory() {
		return getSubdirectoryPath(getImageSubdirectory());
	}

	public final String getOutputSubdirectory() {
		return properties.getProperty("output-subdirectory");
	}

	public final void setOutputSubdirectory(String subdirectory) {
		setProperty("output-subdirectory", subdirectory);
	}

	/**
	Returns the absolute output folder, as getImageDirectory does for images.
	*/

	public final String getOutputDirectory() {
		return getSubdirectoryPath(getOutputSubdirectory());
	}

	private String getSubdirectoryPath(String subdirectory) {
		if (subdirectory.length() == 0) {
			return getDirectory();
		}
		return getDirectory() + File.separator + subdirectory;
	}

	/**
	Returns the base name of the generated jar and jad files, without extension.
	*/

	public final String getJarFileName() {
		return properties.getProperty("jar-file-name");
	}

	public final void setJarFileName(String name) {
		setProperty("jar-file-name", name);
	}

	/**
	Returns the size in KB of one generated data entry.
	*/

	public final int getDataFileSize() {
		return Integer.parseInt(properties.getProperty("data-file-size"));
	}

	public final void setDataFileSize(int size) {
		setProperty("data-file-size", Integer.toString(size));
	}

	/**
	Returns the number of rows on one list page of the MIDlet.
	*/

	public final int getPageSize() {
		return Integer.parseInt(properties.getProperty("page-size"));
	}

	public final void setPageSize(int size) {
		setProperty("page-size", Integer.toString(size));
	}

	private void setProperty(String name, String value) {
		properties.setProperty(name, value);
		modified = true;
	}

	/**
	Gets a MIDlet attribute such as MIDlet-Vendor.
	@return The value, or "" when unset.
	*/

	public final String getMidletAttribute(String name) {
		return midletAttributes.getProperty(name, "");
	}

	public final void setMidletAttribute(String name, String value) {
		midletAttributes.setProperty(name, value);
		modified = true;
	}

	/**
	Gets the label of a MIDlet command such as exit or next-page.
	@return The label, or "" when unset.
	*/

	public final String getLocalization(String name) {
		return localization.getProperty(name, "");
	}

	public final void setLocalization(String name, String value) {
		localization.setProperty(name, value);
		modified = true;
	}

	public final int getSourceCount() {
		return sources.size();
	}

	public final FormDataFile getSource(int index) {
		return (FormDataFile )sources.get(index);
	}

	/**
	Adds a source at the end of the project's list. The file itself is not touched.
	*/

	public final void addSource(FormDataFile source) {
		sources.add(source);
		modified = true;
	}

	/**
	Removes a source from the project's list. The file stays on disk.
	*/

	public final void removeSource(FormDataFile source) {
		sources.remove(source);
		modified = true;
	}

	/**
	Finds a source by the file name of its MBDS file, ignoring case.
	@return The source, or null if the project has none of that name.
	*/

	public final FormDataFile findSource(String fileName) {
		for (int i = 0; i < sources.size(); i++) {
			if (getSource(i).getFileName().equalsIgnoreCase(fileName)) {
				return getSource(i);
			}
		}
		return null;
	}

	public final MenuDocument getMenuModel() {
		return menuModel;
	}
}
