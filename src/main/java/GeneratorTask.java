/**
 * Runnable that runs MidletGenerator.generate for one project on its own thread, reporting
 * progress to the given dialog.
 */
final class GeneratorTask implements Runnable
{
	private Project project;
	private ProgressDialog dialog;
	
	GeneratorTask(Project project, ProgressDialog dialog)
	{
		this.project = project;
		this.dialog = dialog;
	}

	@Override
	public final void run()
	{
		MidletGenerator.generate(project, dialog);
	}
}
