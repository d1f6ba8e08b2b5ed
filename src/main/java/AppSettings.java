/**
 * Holds the application's settings: a string property table, a recent-projects list capped at
 * four, a list of emulator entries with one optionally marked current, and a build-before-run
 * flag. The JFrame constructor fills in defaults, then overrides them from a "setup" XML file
 * (version 2.0) under the user's home directory if that file exists. Mutators set a shared dirty
 * flag when they change something, and save rewrites the file only while that flag is set and a
 * config file was resolved. Static helpers export a form data file as CSV, quoting values and
 * encoding each piece with the chosen code page.
 */
public class AppSettings {

    private java.util.Properties properties;
    /**
     * Most recent first, at most four paths, compared case-insensitively when adding or removing.
     */
    private java.util.Vector lastProjects;
    private java.util.Vector emulators;
    /**
     * Either null or the same object as one entry of emulators; save marks the current entry by
     * reference identity, not by name.
     */
    private Emulator currentEmulator;
    private boolean buildBeforeRun;
    /**
     * True while memory differs from the file; save writes only when it is set and clears it
     * afterwards.
     */
    private boolean dirty;
    /**
     * Stays null when the config directory cannot be created, which turns save into a no-op.
     */
    private java.io.File configFile;

    /**
     * Load application data from setup file.
     * @param parent
     */
    public AppSettings(javax.swing.JFrame parent) {

        String str;
        java.io.File config;

        // An unset user.home yields "", so the MobiDB folders are resolved relative to the
        // process's working directory.
        str = java.lang.System.getProperty("user.home", "");

        java.lang.String wp = new java.io.File(str, "MobiDB\\Projects").getAbsolutePath();

        this.properties = new java.util.Properties();

        // Defaults go in before loading, so any key the file lacks keeps its default; these calls
        // also mark the settings dirty.
        this.setProperty("working-path", wp);
        this.setProperty("append-image-path", wp);
        this.setProperty("import-export-path", wp);
        this.setProperty("csv-code-page-index", "0");
        this.setProperty("csv-delimiter", ",");
        this.setProperty("csv-use-header", "0");
        this.setProperty("compile-before-upload", "1");
        this.setProperty("use-proxy", "0");
        this.setProperty("proxy-name", "");
        this.setProperty("proxy-port", "8080");

        this.lastProjects = new java.util.Vector(4);
        this.emulators = new java.util.Vector();
        this.currentEmulator = null;
        this.buildBeforeRun = false;
        // Stays true when no setup file exists, so the first save creates it.
        this.dirty = true;
        this.configFile = null;

        String data = str + java.io.File.separator + "MobiDB\\Config";
        try {
            StringPool.createDirectory(data);
        } catch (DirectoryException e) {
            Command.showError(parent, Messages.getString("msg-create-directory-error", data));
            // Returning here leaves configFile null and also skips the "count" default below, so
            // formatCount and isCountExpired then get a null from getProperty("count") and
            // Long.parseLong throws NumberFormatException.
            return;
        }
        config = new java.io.File(data, "setup.xml");
        this.configFile = config;

        if (config.exists()) {

            java.io.FileInputStream stream = null;

            try {
                stream = new java.io.FileInputStream(config);

                org.jdom.input.SAXBuilder builder = new org.jdom.input.SAXBuilder();
                // Do not resolve external entities.
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                org.jdom.Document doc = builder.build(stream);
                org.jdom.Element root = doc.getRootElement();

                if (root.getName().equals("setup") == false) {
                    throw new Exception();
                }
                // A missing version attribute gives null here, and the resulting
                // NullPointerException lands in the same catch as a wrong version.
                if (root.getAttributeValue("version").equals("2.0") == false) {
                    throw new Exception();
                }

                // Get properties.
                org.jdom.Element pl = root.getChild("properties");
                if (pl != null) {

                    java.util.List children = pl.getChildren("property");
                    for (java.util.Iterator itr = children.iterator(); itr.hasNext();) {
                        pl = (org.jdom.Element) itr.next();
                        String key = pl.getAttributeValue("name");
                        String value = pl.getAttributeValue("value");

                        // A property element missing name or value passes null to
                        // Properties.setProperty, which throws NullPointerException and aborts the
                        // load.
                        this.setProperty(key, value);
                    }
                }

                // Get last projects.
                pl = root.getChild("last-projects");
                if (pl != null) {

                    java.util.List children = pl.getChildren("last-project");
                    for (java.util.Iterator itr = children.iterator(); itr.hasNext();) {
                        pl = (org.jdom.Element) itr.next();
                        String value = pl.getAttributeValue("path");
                        // Entries past the fourth are skipped, but the loop still walks the
                        // remaining elements.
                        if (this.lastProjects.size() == 4) {
                            continue;
                        }
                        this.lastProjects.add(value);
                    }
                }

                // Get emulators.
                pl = root.getChild("emulators");
                if (pl != null) {

                    // The build-before-run attribute is required once an emulators element exists;
                    // without it the NullPointerException ends the load.
                    buildBeforeRun = pl.getAttributeValue("build-before-run").equals("1");

                    java.util.List children = pl.getChildren("emulator");
                    for (java.util.Iterator itr = children.iterator(); itr.hasNext();) {
                        pl = (org.jdom.Element) itr.next();
                        boolean cur = pl.getAttributeValue("current").equals("1");
                        String name = pl.getAttributeValue("name");
                        String exe = pl.getAttributeValue("execute-file");
                        String args = pl.getAttributeValue("arguments");
                        String dir = pl.getAttributeValue("directory");

                        Emulator emulator = new Emulator(name, exe, args, dir);
                        this.emulators.add(emulator);

                        if (cur) {
                            // A second emulator flagged current aborts the load; emulators added
                            // before it stay in the list.
                            if (this.currentEmulator != null) {
                                throw new Exception();
                            }
                            this.currentEmulator = emulator;
                        }
                    }
                }

                stream.close();
            } catch (java.lang.Exception e) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (java.io.IOException e1) {
                    }
                }
                // Any failure stops reading at that point, and whatever was already applied stays
                // in memory.
                Command.showError(parent, Messages.getString("msg-file-read-error", config.getAbsolutePath()));
            }

            // Cleared whether or not loading succeeded, because the setProperty calls during
            // loading marked the settings dirty; a failed load is therefore not written back until
            // something changes.
            this.dirty = false;
        }

        // Written only when neither the file nor the defaults supplied it; the value is the
        // current epoch time in milliseconds, later read by formatCount and isCountExpired.
        if (this.properties.getProperty("count") == null) {
            this.setProperty("count", String.valueOf(System.currentTimeMillis()));
            this.dirty = true;
        }

        str = this.getProperty("working-path");
        try {
            // Failure is ignored, so a missing working directory does not block startup.
            StringPool.createDirectory(str);
        } catch (DirectoryException e) {
            // The working directory is optional at this point.
        }
    }

    /**
     * Leaves every field null and dirty false; calling the accessors on such an instance throws
     * NullPointerException.
     */
    public AppSettings() {
    }

    /**
     * Get property.
     * @param key
     * @return property value
     */
    public final java.lang.String getProperty(java.lang.String key) {
        return this.properties.getProperty(key);
    }

    /**
     * Set property.
     * @param key
     * @param value
     */
    public final void setProperty(java.lang.String key, java.lang.String value) {

        // Dirty is raised only when the stored value changes: setting "csv-delimiter" to "," while
        // it already holds "," leaves the flag untouched.
        String _value = this.properties.getProperty(key);
        this.properties.setProperty(key, value);

        if (_value == null || value == null) {
            this.dirty = true;
        } else if (_value.equals(value) == false) {
            this.dirty = true;
        }
    }

    /**
     * Get last project count.
     */
    public final int getLastProjectCount() {
        return this.lastProjects.size();
    }

    /**
     * Get last project at index position.
     * @param index
     */
    public final java.lang.String getLastProject(int index) {
        return (java.lang.String) this.lastProjects.get(index);
    }

    public final void removeLastProject(java.lang.String projectFile) {

        // Check if the project exists and remove it.
        for (int i = 0; i < this.lastProjects.size(); ++i) {

            String file = (String) this.lastProjects.get(i);
            // Only the first case-insensitive match is removed; the method returns right after it.
            if (file.compareToIgnoreCase(projectFile) == 0) {
                this.lastProjects.remove(i);
                this.dirty = true;
                return;
            }
        }
    }

    /**
     * Add last project.
     * @param projectFile
     */
    public final void addLastProject(java.lang.String projectFile) {

        // Check for first project name.
        if (this.lastProjects.size() > 0) {
            // A path already at the front leaves the list and the dirty flag unchanged.
            if (((String) this.lastProjects.get(0)).compareToIgnoreCase(projectFile) == 0) {
                return;
            }
        }

        // Removing an existing copy first moves it to the front instead of duplicating it:
        // [A,B,C,D] plus C becomes [A,B,D], then [C,A,B,D].
        this.removeLastProject(projectFile);

        // If the list is full, remove last entry.
        if (this.lastProjects.size() == 4) {
            // With no match removed, the oldest entry drops out: [A,B,C,D] plus E becomes [A,B,C],
            // then [E,A,B,C].
            this.lastProjects.remove(3);
        }

        // Insert first in the history list.
        this.lastProjects.insertElementAt(projectFile, 0);
        this.dirty = true;
    }

    /**
     * Get emulator count.
     */
    public final int getEmulatorCount() {
        return this.emulators.size();
    }

    /**
     * Get emulator at index position.
     * @param index
     */
    public final Emulator getEmulator(int index) {
        return (Emulator) this.emulators.get(index);
    }

    /**
     * Set emulator at index position.
     * @param index
     * @param value
     */
    public final void setEmulator(int index, Emulator value) {

        // If current emulator is set, try to preserve it.
        if (this.getEmulator(index) == this.currentEmulator) {
            this.currentEmulator = value;
        }

        this.emulators.set(index, value);
        this.dirty = true;
    }

    /**
     * Add emulator.
     * @param value
     */
    public final void addEmulator(Emulator value) {
        this.emulators.add(value);
        this.dirty = true;
    }

    /**
     * Remove emulator.
     * @param value
     */
    public final void removeEmulator(Emulator value) {
        // Emulator does not override equals, so Vector.remove matches by identity and removes the
        // first such entry only.
        this.emulators.remove(value);
        if (this.currentEmulator == value) {
            this.currentEmulator = null;
        }
        this.dirty = true;
    }

    /**
     * Is build before run enabled.
     */
    public final boolean isBuildBeforeRun() {
        return this.buildBeforeRun;
    }

    /**
     * Set build before run.
     * @param enabled
     */
    public final void setBuildBeforeRun(boolean enabled) {
        if (enabled != this.buildBeforeRun) {
            this.buildBeforeRun = enabled;
            this.dirty = true;
        }
    }

    /**
     * Get current emulator.
     */
    public final Emulator getCurrentEmulator() {
        return this.currentEmulator;
    }

    /**
     * Set current emulator.
     * @param emulator
     */
    public final void setCurrentEmulator(Emulator emulator) {
        if (this.currentEmulator != emulator) {
            this.currentEmulator = emulator;
            this.dirty = true;
        }
    }

    /**
     * Save app settings to settings file.
     */
    public final void save(javax.swing.JFrame parent) {

        if (this.dirty && this.configFile != null) {
            java.io.FileOutputStream stream = null;

            try {
                java.io.File config = this.configFile;
                // The backup is taken before the stream truncates the file; deleteBackup runs only
                // after the document is written and the stream closed without an exception.
                StringPool.backupFile(config.getAbsolutePath());

                stream = new java.io.FileOutputStream(config);

                org.jdom.Document doc = new org.jdom.Document();
                org.jdom.Element root = new org.jdom.Element("setup");

                doc.setRootElement(root);
                root.setAttribute("version", "2.0");

                // Output properties.
                org.jdom.Element pl = new org.jdom.Element("properties");
                root.addContent(pl);

                // Properties are written in hash-table enumeration order, not in the order they
                // were set.
                for (java.util.Enumeration keys = this.properties.keys(); keys.hasMoreElements();) {
                    String key = (String) keys.nextElement();
                    String value = this.properties.getProperty(key);

                    org.jdom.Element propElem = new org.jdom.Element("property");
                    pl.addContent(propElem);
                    propElem.setAttribute("name", key);
                    propElem.setAttribute("value", value);
                }

                // Output last projects.
                pl = new org.jdom.Element("last-projects");
                root.addContent(pl);

                for (java.util.Enumeration keys = this.lastProjects.elements(); keys.hasMoreElements();) {
                    String value = (String) keys.nextElement();

                    org.jdom.Element propElem = new org.jdom.Element("last-project");
                    pl.addContent(propElem);
                    propElem.setAttribute("path", value);
                }

                // Output emulators.
                pl = new org.jdom.Element("emulators");
                root.addContent(pl);
                pl.setAttribute("build-before-run", this.buildBeforeRun ? "1" : "0");

                for (java.util.Enumeration keys = this.emulators.elements(); keys.hasMoreElements();) {
                    Emulator emulator = (Emulator) keys.nextElement();

                    org.jdom.Element propElem = new org.jdom.Element("emulator");
                    pl.addContent(propElem);
                    // Marked by reference identity, matching how the loader restores
                    // currentEmulator.
                    propElem.setAttribute("current", emulator == this.currentEmulator ? "1" : "0");
                    propElem.setAttribute("name", emulator.getName());
                    propElem.setAttribute("execute-file", emulator.getExecuteFile());
                    propElem.setAttribute("arguments", emulator.getArguments());
                    propElem.setAttribute("directory", emulator.getDirectory());
                }

                org.jdom.output.Format outFormat = org.jdom.output.Format.getPrettyFormat();
                org.jdom.output.XMLOutputter out = new org.jdom.output.XMLOutputter(outFormat);

                out.output(doc, stream);
                stream.close();

                StringPool.deleteBackup(config.getAbsolutePath());
            } catch (Exception e) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (java.io.IOException e1) {
                    }
                }
                Command.showError(parent, Messages.getString("msg-disk-io-error"));
            }

            // Cleared even when writing failed, so the same unsaved state is not retried until
            // another change sets the flag.
            this.dirty = false;
        }
    }

    /**
     * Left-pads with zeros and never truncates: padNumber(7, 2) gives "07", padNumber(12345, 4)
     * gives "12345".
     */
    private static String padNumber(int i, int size) {
        String _str = String.valueOf(i);
        while (_str.length() < size) {
            _str = "0" + _str;
        }
        return _str;
    }

    /**
     * Renders the stored millisecond count in GMT as 14 digits: year (4), then month, day, hour,
     * minute and second (2 each); a non-numeric count throws NumberFormatException.
     */
    public final String formatCount() {
        long l = Long.parseLong(this.getProperty("count"));
        java.util.Calendar calendar = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(l);

        String ret = "";
        ret += padNumber(calendar.get(java.util.Calendar.YEAR), 4);
        // Calendar months start at 0, so one is added to get 01 to 12.
        ret += padNumber(calendar.get(java.util.Calendar.MONTH) + 1, 2);
        ret += padNumber(calendar.get(java.util.Calendar.DATE), 2);
        ret += padNumber(calendar.get(java.util.Calendar.HOUR_OF_DAY), 2);
        ret += padNumber(calendar.get(java.util.Calendar.MINUTE), 2);
        ret += padNumber(calendar.get(java.util.Calendar.SECOND), 2);

        return ret;
    }

    /**
     * Compares elapsed milliseconds since the stored count against a fixed threshold; a
     * non-numeric count throws NumberFormatException.
     */
    public final boolean isCountExpired() {
        long prev = Long.parseLong(this.getProperty("count"));
        long now = System.currentTimeMillis();

        // False only when the clock has not moved backwards and the gap is within the threshold: a
        // count stored 1000 ms ago gives false, while a count later than now gives true.
        return now >= prev && now - prev <= 1814400000 ? false : true;
    }

    /**
     * Runs the whole export interactively: choosing the file, confirming an overwrite, choosing a
     * CSV format, then writing the rows. Each cancel returns silently, while write failures show
     * an error dialog.
     */
    public static void exportCsv(ProjectWindow window, FormDataFile dataFile) {

        // Select file.
        javax.swing.JFileChooser dialog = new javax.swing.JFileChooser();
        dialog.setAcceptAllFileFilterUsed(true);
        dialog.addChoosableFileFilter(new CsvFileFilter());
        dialog.setFileFilter(new TxtFileFilter());
        dialog.setMultiSelectionEnabled(false);
        dialog.setCurrentDirectory(new java.io.File(MainFrame.getRecentProjects().getProperty("import-export-path")));

        int status = dialog.showDialog(window.readHeader(), Messages.getString("ie-select-file"));

        // Set last open or save path.
        MainFrame.getRecentProjects().setProperty("import-export-path", dialog.getCurrentDirectory().getAbsolutePath());

        // Check if there is no file selected.
        if (status != javax.swing.JFileChooser.APPROVE_OPTION) {
            return;
        }

        String filePathString = dialog.getSelectedFile().getAbsolutePath();

        // Check if the file is has no extension.
        if (StringPool.getExtension(filePathString).length() == 0) {
            // With no extension, "data" becomes "data.txt" and "data." becomes "data.txt" rather
            // than "data..txt".
            filePathString += filePathString.charAt(filePathString.length() - 1) == '.' ? "txt" : ".txt";
        }

        // Check if the file already exists and ask to overwrite.
        java.io.File file = new java.io.File(filePathString);
        if (file.exists()) {
            // Any answer other than OK cancels the export.
            if (Command.showPrompt(window.readHeader(), Messages.getString("msg-overwrite-file-prompt", filePathString)) != javax.swing.JOptionPane.OK_OPTION) {
                return;
            }
        }

        // Load the CSV format.
        CsvFormat format = CsvFormatDialog.show(window.readHeader());
        // Null means the format dialog was dismissed, so nothing is written.
        if (format == null) {
            return;
        }

        java.io.FileOutputStream stream = null;

        try {
            int fieldCount = dataFile.getFieldCount();
            int recordCount = dataFile.getRecordCount();

            // The backup is deleted only after every row has been written and the stream closed.
            StringPool.backupFile(file.getAbsolutePath());

            stream = new java.io.FileOutputStream(file);

            String encoding = CsvFormat.getEncodingName(format.getCodePage());
            String delim = String.valueOf(format.getDelimiter());

            // Write header.
            if (format.isUseHeader()) {
                for (int i = 0; i < fieldCount; ++i) {
                    String title = dataFile.getFieldName(i);
                    // Header titles go through the same quoting as values, so a field name
                    // containing the delimiter stays one column.
                    writeString(stream, quote(title, format.getDelimiter()), encoding);
                    if (i != fieldCount - 1) {
                        writeString(stream, delim, encoding);
                    }
                }
                // Delimiters go only between fields and each row ends in CRLF; with zero fields
                // every row is a bare CRLF.
                writeString(stream, "\r\n", encoding);
            }

            // Write values.
            for (int i = 0; i < recordCount; ++i) {
                for (int f = 0; f < fieldCount; ++f) {

                    // getValue takes the record index first, then the field index.
                    String value = dataFile.getValue(i, f).getText();
                    writeString(stream, quote(value, format.getDelimiter()), encoding);

                    if (f != fieldCount - 1) {
                        writeString(stream, delim, encoding);
                    }

                }
                writeString(stream, "\r\n", encoding);
            }

            stream.close();

            StringPool.deleteBackup(file.getAbsolutePath());
        } catch (java.io.FileNotFoundException e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (java.io.IOException e1) {
                }
            }
            Command.showError(window.readHeader(), Messages.getString("msg-disk-io-error"));
            return;
        } catch (java.io.UnsupportedEncodingException e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (java.io.IOException e1) {
                }
            }
            Command.showError(window.readHeader(), Messages.getString("msg-encoding-error"));
            return;
        } catch (java.io.IOException e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (java.io.IOException e1) {
                }
            }
            Command.showError(window.readHeader(), Messages.getString("msg-disk-io-error"));
            return;
        }
        // Reached only on success, because every catch returns.
        Command.showInfo(window.readHeader(), Messages.getString("msg-export-complete"));
    }

    /**
     * A value holding the delimiter, a quote or a line break is written in quotes, each quote in it
     * doubled, as the import reads it: "a,""b""" for a,"b" with ','.
     */
    private static String quote(String value, char delim) {
        if (value.indexOf(delim) < 0 && value.indexOf('"') < 0 && value.indexOf('\r') < 0 && value.indexOf('\n') < 0) {
            // Values without the delimiter, a quote or a line break pass through unchanged, for
            // example abc.
            return value;
        }
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    private static void writeString(java.io.OutputStream stream, String str, String enc) throws java.io.IOException {
        // Each piece is encoded and written on its own, with no buffering between calls.
        stream.write(str.getBytes(enc));
    }
}
