import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The open project as shown in a main window: the menu tree on the left, the data-source tabs on
 * the right. MainFrame offers every action id to it first; ids it does not handle go back to
 * MainFrame.
 */
public final class ProjectWindow extends JPanel
    implements ActionHandler
{

    private ProjectWindow(MainFrame mainframe, Project project1)
    {
        super(new BorderLayout());
        frame = mainframe;
        project = project1;
        actions = null;
        uiPanel = null;
        sourcePanel = null;
    }

    public static ProjectWindow createProject(MainFrame mainframe)
    {
        ProjectConfig projectconfig = NewProjectDialog.showDialog(mainframe);
        if(projectconfig == null)
            return null;
        Project project1;
        try
        {
            project1 = Project.create(projectconfig);
        }
        catch(SaveException saveexception)
        {
            Command.showError(mainframe, Messages.get("msg-project-save-error", projectconfig.getProjectFile()));
            return null;
        }
        return new ProjectWindow(mainframe, project1);
    }

    public static ProjectWindow openProject(MainFrame mainframe, String s)
    {
        // The recent list and MainFrame.findFrame compare absolute paths.
        s = (new File(s)).getAbsolutePath();
        Project project1;
        try
        {
            project1 = Project.load(s);
        }
        catch(LoadException loadexception)
        {
            Command.showError(mainframe, Messages.get("msg-project-load-error", s));
            return null;
        }
        return new ProjectWindow(mainframe, project1);
    }

    /**
     * Called once the frame shows this window, possibly another frame than the one given to
     * createProject or openProject. Both panels build their controls only in buildControls, and
     * the source panel's ends in a menu refresh that reaches updateMenuState, so each field is set
     * before its buildControls runs.
     */
    public final void init(MainFrame mainframe, AppActionGroup appactiongroup)
    {
        frame = mainframe;
        actions = appactiongroup;
        uiPanel = new UiTreePanel(this);
        uiPanel.buildControls();
        sourcePanel = new SourceManagerPanel(this);
        sourcePanel.buildControls();
        JSplitPane jsplitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, uiPanel, sourcePanel);
        jsplitpane.setResizeWeight(0.25D);
        add(jsplitpane, "Center");
    }

    /**
     * The frame that owns every dialog and message of the project.
     */
    public final JFrame readHeader()
    {
        return frame;
    }

    public final Project getProject()
    {
        return project;
    }

    /**
     * The frame's action group, for toolbars and popup menus and the menu refresh.
     */
    public final AppActionGroup getActions()
    {
        return actions;
    }

    public final String selectImage(String s)
    {
        return ImageManagerDialog.chooseImage(this, s);
    }

    public final boolean confirmClose()
    {
        boolean flag = project.isModified() || project.getMenuModel().isDirty();
        for(int i = 0; i < project.getSourceCount(); i++)
            if(project.getSource(i).isModified())
                flag = true;

        if(!flag)
            return true;
        else
            return Command.showPrompt(frame, Messages.get("msg-project-change-no-saved")) == JOptionPane.OK_OPTION;
    }

    /**
     * Writes the project file, the menu tree and every source, stopping at the first failure.
     */
    private void saveAll()
    {
        try
        {
            project.save();
        }
        catch(SaveException saveexception)
        {
            Command.showError(frame, Messages.get("msg-project-save-error", project.getPath()));
            return;
        }
        try
        {
            project.getMenuModel().save();
        }
        catch(MenuSaveException menusaveexception)
        {
            Command.showError(frame, Messages.localize("msg-ui-save-error"));
            return;
        }
        for(int i = 0; i < project.getSourceCount(); i++)
        {
            FormDataFile formdatafile = project.getSource(i);
            try
            {
                formdatafile.save();
            }
            catch(SaveException saveexception1)
            {
                Command.showError(frame, Messages.get("msg-source-save-error", formdatafile.getTitle()));
                return;
            }
        }

    }

    @Override
    public final void updateMenuState(boolean aflag[])
    {
        // 6 stays on while a project is shown, because not every edit refreshes the menus.
        aflag[4] = true;
        aflag[5] = true;
        aflag[6] = true;
        aflag[7] = true;
        aflag[36] = true;
        aflag[37] = true;
        aflag[38] = true;
        aflag[39] = true;
        sourcePanel.updateMenuState(aflag);
        uiPanel.updateMenuState(aflag);
    }

    @Override
    public final boolean performAction(int i)
    {
        // The panels see every id first; the active view stores its column widths on 6 and
        // returns false, so the files are written with them.
        if(uiPanel.performAction(i) || sourcePanel.performAction(i))
            return true;
        switch(i)
        {
        case 4:
            ProjectPropertiesDialog projectpropertiesdialog = new ProjectPropertiesDialog(this);
            projectpropertiesdialog.setVisible(true);
            projectpropertiesdialog.dispose();
            // A new project name shows in the title at once.
            frame.updateTitle();
            return true;

        case 5:
            ImageManagerDialog.manageImages(this);
            return true;

        case 6:
            saveAll();
            return true;

        case 36:
            MidletGenerator.runWithDialog(this, true);
            return true;

        case 37:
            RunDialog.showRunDialog(this);
            return true;

        case 38:
            // null means the error has already been shown.
            QueryViewMap queryviewmap = QueryViewMap.create(this);
            if(queryviewmap != null)
                EmulatorDialog.show(frame, new SplashScreen(this, queryviewmap));
            return true;

        case 39:
            UploadDialog.open(this);
            return true;
        }
        return false;
    }

    private MainFrame frame;
    private AppActionGroup actions;
    private Project project;
    private UiTreePanel uiPanel;
    private SourceManagerPanel sourcePanel;
}
