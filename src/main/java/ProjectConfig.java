/**
 * The answers of NewProjectDialog, read by Project.create. The project file is an absolute path;
 * the source name may be empty, meaning the project starts without a source.
 */
public final class ProjectConfig {
	private String projectFile;
	private String name;
	private String imageSubdirectory;
	private String outputSubdirectory;
	private String midletName;
	private String sourceName;

	public ProjectConfig(String projectFile, String name, String imageSubdirectory, String outputSubdirectory, String midletName, String sourceName) {
		this.projectFile = projectFile;
		this.name = name;
		this.imageSubdirectory = imageSubdirectory;
		this.outputSubdirectory = outputSubdirectory;
		this.midletName = midletName;
		this.sourceName = sourceName;
	}

	public final String getProjectFile() {
		return projectFile;
	}

	public final String getName() {
		return name;
	}

	public final String getImageSubdirectory() {
		return imageSubdirectory;
	}

	public final String getOutputSubdirectory() {
		return outputSubdirectory;
	}

	public final String getMidletName() {
		return midletName;
	}

	public final String getSourceName() {
		return sourceName;
	}
}
