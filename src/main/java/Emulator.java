/*
 * Describes one external emulator command: a display name, an executable, an argument template and
 * a working-directory template. launch substitutes ${...} placeholders in both templates with the
 * current project's output paths and then starts the process. AppSettings stores these entries and
 * persists their four strings.
 */
import java.io.File;

public final class Emulator {
    
    private String name;
    private String executeFile;
    private String arguments;
    private String directory;
    
    /**
     * Default constructor.
     */
    public Emulator() {
        // These defaults pass the project's descriptor file name to the emulator and run it in the
        // project's output directory.
        this.name = "untitled";
        this.executeFile = "";
        this.arguments = "-Xdescriptor:${JAD_NAME}";
        this.directory = "${MIDLET_DIR}";
    }
    
    /**
     * Constructor.
     * 
     * @param name
     * @param executeFile
     * @param arguments
     * @param directory
     */
    public Emulator(String name, String executeFile,
            String arguments, String directory) {
        this.name = name;
        this.executeFile = executeFile;
        this.arguments = arguments;
        this.directory = directory;
    }

    /**
     * Get emulator name.
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Get emulator execute file.
     */
    public final String getExecuteFile() {
        return this.executeFile;
    }
    
    /**
     * Get emulator arguments.
     */
    public final String getArguments() {
        return this.arguments;
    }
    
    /**
     * Get emulator directory.
     */
    public final String getDirectory() {
        return this.directory;
    }
    
    /**
     * Get name.
     */
    @Override
    public final String toString() {
        return this.name;
    }
    
    /**
     * Launch emulator for the current project.
     * 
     * @param window
     * @return the started process, or null if the emulator could not be run
     */
    public final Process launch(ProjectWindow window) {

        Process process = null;
        
        try {
            String arg = expandVariables(window.getProject(), this.arguments);
            String dir = expandVariables(window.getProject(), this.directory);
            File directory = new File(dir);
            // Runtime.exec splits this single string at whitespace, so an executable path or
            // argument containing spaces becomes several tokens.
            process = Runtime.getRuntime().exec(this.executeFile + " " + arg, null, directory);
        } catch (Exception e) {
            // Any failure, including a malformed template, is reported here and makes launch
            // return null, which callers must check.
            Command.showError(window.readHeader(), Messages.getString("msg-can-not-run-emulator"));
            System.out.println("Can not execute emulator");
        }
        
        return process;
    }

    /**
     * Expand variables from string and return a new string.
     * 
     * @param project
     * @param value
     */
    private static String expandVariables(Project project, String value) {
        
        StringBuffer buffer;
        int start, variablePos;
        
        start = 0;
        buffer = new StringBuffer(256);
        // Scans left to right and resumes after each closing brace, so placeholders are expanded
        // once and their results are never rescanned.
        while (start < value.length() && (variablePos = value.indexOf("${", start)) != -1) {
            
            // Copy text before variable.
            buffer.append(value.substring(start, variablePos));
            
            // Get variable name.
            int variableEndPos;
            // A "${" with no closing brace gives -1 here, substring then throws, and launch
            // reports that as a failed run.
            variableEndPos = value.indexOf("}", variablePos);
            String variable;
            variable = value.substring(variablePos, variableEndPos + 1);
            
            // Replace variable with value.
            if ("${JAR_FILE}".compareToIgnoreCase(variable) == 0) {
                buffer.append(project.getOutputDirectory());
                buffer.append(File.separator);
                buffer.append(project.getJarFileName());
                buffer.append(".jar");
            } else if ("${JAR_NAME}".compareToIgnoreCase(variable) == 0) {
                buffer.append(project.getJarFileName());
                buffer.append(".jar");
            } else if ("${JAD_FILE}".compareToIgnoreCase(variable) == 0) {
                buffer.append(project.getOutputDirectory());
                buffer.append(File.separator);
                buffer.append(project.getJarFileName());
                buffer.append(".jad");
            } else if ("${JAD_NAME}".compareToIgnoreCase(variable) == 0) {
                buffer.append(project.getJarFileName());
                buffer.append(".jad");
            } else if ("${MIDLET_DIR}".compareToIgnoreCase(variable) == 0) {
                buffer.append(project.getOutputDirectory());
            } else {
                // The unknown placeholder is dropped from the result, and only a console line
                // records it.
                System.out.println("Unknown variable: " + variable);
            }
            
            start = variableEndPos + 1;
        }

        // Copies the text after the last placeholder, or the whole value when it has none.
        if (start < value.length()) {
            buffer.append(value.substring(start));
        }

        return buffer.toString();
    }
}
