/*
 * Top-level application window that can host one project view at a time. The list of open frames,
 * the recent-project settings and the registration are static and shared by all windows. launch
 * sets up that shared state, builds the first frame, and opens a project named by the argument or
 * the most recent one. Menu and toolbar entries are action ids given to the action group.
 * performAction first offers each id to the hosted project and handles the rest itself, while
 * updateMenuState marks which ids are enabled. Closing the last frame exits the process.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * ActionHandler serves the action group's menu and toolbar ids, and ActionListener serves the
 * items of the recent-projects menu.
 */
public final class MainFrame extends JFrame
    implements ActionHandler, ActionListener
{

    /**
     * The frame adds itself to the shared list first, so that list must already exist; launch
     * creates it before building the first frame. Menus and the toolbar are filled by passing
     * action ids, in display order, to an action group constructed with this frame.
     */
    public MainFrame()
    {
        frames.add(this);
        project = null;
        content = null;
        menuBuilder = new AppActionGroup(this);
        JPanel jpanel = (JPanel)getContentPane();
        jpanel.setPreferredSize(new Dimension(750, 500));
        JMenuBar jmenubar = new JMenuBar();
        jpanel.add(jmenubar, "North");
        // The recent-projects submenu is created empty here and filled by rebuildRecentMenu, which
        // runs again whenever the list changes.
        recentMenu = new JMenu(Messages.getLabel("frame-last-projects"));
        recentMenu.setMnemonic(Messages.getMnemonic("frame-last-projects"));
        JMenu jmenu = new JMenu(Messages.getLabel("frame-menu-file"));
        jmenu.setMnemonic(Messages.getMnemonic("frame-menu-file"));
        jmenubar.add(jmenu);
        menuBuilder.addToMenu(jmenu, 1);
        menuBuilder.addToMenu(jmenu, 2);
        menuBuilder.addToMenu(jmenu, 6);
        menuBuilder.addToMenu(jmenu, 7);
        menuBuilder.addToMenu(jmenu, -1);
        jmenu.add(recentMenu);
        menuBuilder.addToMenu(jmenu, -1);
        menuBuilder.addToMenu(jmenu, 4);
        menuBuilder.addToMenu(jmenu, 5);
        menuBuilder.addToMenu(jmenu, -1);
        menuBuilder.addToMenu(jmenu, 43);
        menuBuilder.addToMenu(jmenu, -1);
        menuBuilder.addToMenu(jmenu, 0);
        jmenu = new JMenu(Messages.getLabel("frame-menu-ui"));
        jmenu.setMnemonic(Messages.getMnemonic("frame-menu-ui"));
        jmenubar.add(jmenu);
        menuBuilder.addToMenu(jmenu, 45);
        menuBuilder.addToMenu(jmenu, 46);
        menuBuilder.addToMenu(jmenu, 47);
        menuBuilder.addToMenu(jmenu, 48);
        menuBuilder.addToMenu(jmenu, 49);
        menuBuilder.addToMenu(jmenu, -1);
        menuBuilder.addToMenu(jmenu, 50);
        menuBuilder.addToMenu(jmenu, -1);
        menuBuilder.addToMenu(jmenu, 51);
        menuBuilder.addToMenu(jmenu, -1);
        menuBuilder.addToMenu(jmenu, 52);
        menuBuilder.addToMenu(jmenu, 53);
        jmenu = new JMenu(Messages.getLabel("frame-menu-source"));
        jmenu.setMnemonic(Messages.getMnemonic("frame-menu-source"));
        jmenubar.add(jmenu);
        menuBuilder.addToMenu(jmenu, 14);
        menuBuilder.addToMenu(jmenu, 15);
        menuBuilder.addToMenu(jmenu, -1);
        menuBuilder.addToMenu(jmenu, 30);
        menuBuilder.addToMenu(jmenu, 31);
        menuBuilder.addToMenu(jmenu, 32);
        menuBuilder.addToMenu(jmenu, -1);
        menuBuilder.addToMenu(jmenu, 34);
        menuBuilder.addToMenu(jmenu, 35);
        menuBuilder.addToMenu(jmenu, -1);
        menuBuilder.addToMenu(jmenu, 8);
        menuBuilder.addToMenu(jmenu, 9);
        menuBuilder.addToMenu(jmenu, 10);
        menuBuilder.addToMenu(jmenu, -1);
        menuBuilder.addToMenu(jmenu, 16);
        menuBuilder.addToMenu(jmenu, 17);
        menuBuilder.addToMenu(jmenu, 21);
        menuBuilder.addToMenu(jmenu, 20);
        menuBuilder.addToMenu(jmenu, -1);
        menuBuilder.addToMenu(jmenu, 22);
        menuBuilder.addToMenu(jmenu, 23);
        jmenu = new JMenu(Messages.getLabel("frame-menu-midlet"));
        jmenu.setMnemonic(Messages.getMnemonic("frame-menu-midlet"));
        jmenubar.add(jmenu);
        menuBuilder.addToMenu(jmenu, 36);
        menuBuilder.addToMenu(jmenu, 37);
        menuBuilder.addToMenu(jmenu, 38);
        menuBuilder.addToMenu(jmenu, 39);
        helpMenu = new JMenu(Messages.getLabel("frame-menu-help"));
        helpMenu.setMnemonic(Messages.getMnemonic("frame-menu-help"));
        jmenubar.add(helpMenu);
        centerPanel = new JPanel(new BorderLayout());
        jpanel.add(centerPanel, "Center");
        JToolBar jtoolbar = new JToolBar(JToolBar.HORIZONTAL);
        jtoolbar.setFloatable(false);
        jtoolbar.setRollover(true);
        centerPanel.add(jtoolbar, "North");
        menuBuilder.addToToolBar(jtoolbar, 1);
        menuBuilder.addToToolBar(jtoolbar, 2);
        menuBuilder.addToToolBar(jtoolbar, 6);
        menuBuilder.addToToolBar(jtoolbar, -1);
        menuBuilder.addToToolBar(jtoolbar, 5);
        menuBuilder.addToToolBar(jtoolbar, -1);
        menuBuilder.addToToolBar(jtoolbar, 36);
        menuBuilder.addToToolBar(jtoolbar, 37);
        menuBuilder.addToToolBar(jtoolbar, 38);
        menuBuilder.addToToolBar(jtoolbar, 39);
        menuBuilder.addToToolBar(jtoolbar, -1);
        menuBuilder.addToToolBar(jtoolbar, 41);
        // With no project yet, updateContent installs an empty bordered placeholder panel before
        // the enabled states are refreshed.
        updateContent();
        menuBuilder.refreshEnabled();
        // The default close is turned off, so closing the window does only what
        // WindowCloseListener does.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseListener(this));
        rebuildHelpMenu();
        // During launch this runs before recentProjects is assigned, so the menu comes out
        // disabled; launch calls rebuildRecentMenu again once the settings exist.
        rebuildRecentMenu();
        setIconImage(ComponentFactory.loadPngIcon("icon").getImage());
        pack();
        // A null reference component centres the window on the screen.
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Produces, for example, MobiDB-v2.3.1-[Sales] for a project named Sales, with the
     * unregistered suffix added while not registered. registration must already be set, which
     * launch does before any frame exists.
     */
    public final void updateTitle()
    {
        String s = "MobiDB-v2.3.1";
        if(project != null)
            s = s + "-[" + project.getProject().getName() + "]";
        if(!registration.isRegistered())
            s = s + Messages.get("frame-unregistred-version");
        setTitle(s);
    }

    /**
     * Clears and refills the help menu so that the registration entry, id 42, appears only while
     * unregistered. It also refreshes the title, which shows the same status.
     */
    private void rebuildHelpMenu()
    {
        updateTitle();
        helpMenu.removeAll();
        menuBuilder.addToMenu(helpMenu, 41);
        menuBuilder.addToMenu(helpMenu, -1);
        menuBuilder.addToMenu(helpMenu, 44);
        menuBuilder.addToMenu(helpMenu, -1);
        if(!registration.isRegistered())
            menuBuilder.addToMenu(helpMenu, 42);
        menuBuilder.addToMenu(helpMenu, 40);
    }

    /**
     * Points the shared registration at the user key file and rebuilds every open frame's help
     * menu and title. userKeyFile is assigned only in launch.
     */
    public static void loadBody()
    {
        registration.setKeyPath(userKeyFile.getAbsolutePath());
        Iterator iterator = frames.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            MainFrame mainframe = (MainFrame)iterator.next();
            mainframe.rebuildHelpMenu();
        } while(true);
    }

    /**
     * Items are rebuilt from scratch on each call. Each item's text is a project path, and a
     * JMenuItem's action command defaults to its text, so actionPerformed receives that path.
     */
    private void rebuildRecentMenu()
    {
        recentMenu.removeAll();
        // recentProjects is still null while the first frame is being constructed.
        int i = (recentProjects == null ? 0 : recentProjects.getLastProjectCount());
        if(i == 0)
        {
            recentMenu.setEnabled(false);
            return;
        }
        recentMenu.setEnabled(true);
        for(int j = 0; j < i; j++)
        {
            JMenuItem jmenuitem;
            (jmenuitem = new JMenuItem(recentProjects.getLastProject(j))).addActionListener(this);
            recentMenu.add(jmenuitem);
        }

    }

    /**
     * Keeps every frame's recent menu in step after the shared list changes.
     */
    private static void refreshRecentMenus()
    {
        Iterator iterator = frames.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            MainFrame mainframe = (MainFrame)iterator.next();
            mainframe.rebuildRecentMenu();
        } while(true);
    }

    /**
     * Returns the first frame whose project path equals s ignoring case, or null if none does.
     * Frames without a project are skipped.
     */
    public static MainFrame findFrame(String s)
    {
        Iterator iterator = frames.iterator();
        while(iterator.hasNext())
        {
            MainFrame mainframe = (MainFrame)iterator.next();
            if(mainframe.project != null && mainframe.project.getProject().getPath().compareToIgnoreCase(s) == 0)
                return mainframe;
        }
        return null;
    }

    /**
     * Swaps the centre component: the project window when one is set, otherwise a fresh empty
     * bordered panel. revalidate is needed so the layout takes the removal and the addition into
     * account.
     */
    private void updateContent()
    {
        if(content != null)
            centerPanel.remove(content);
        if(project != null)
        {
            centerPanel.add(project, "Center");
            content = project;
        } else
        {
            content = new JPanel();
            content.setBorder(BorderFactory.createEtchedBorder());
            centerPanel.add(content, "Center");
        }
        centerPanel.revalidate();
        updateTitle();
    }

    /**
     * With no project there is nothing to confirm; otherwise the project's confirmClose decides.
     */
    private boolean canClose()
    {
        if(project == null)
            return true;
        else
            return project.confirmClose();
    }

    /**
     * Both callers in performAction have already passed canClose for the current project before
     * calling this.
     */
    private void setProject(ProjectWindow projectwindow)
    {
        if(project != null)
        {
            String s = Messages.get("msg-new-frame-prompt");
            int i = JOptionPane.showConfirmDialog(this, s, Messages.get("msg-title-prompt"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Closing the dialog is mapped to Cancel, and like No it falls through and replaces
            // this frame's project.
            if(i == JOptionPane.CLOSED_OPTION)
                i = JOptionPane.CANCEL_OPTION;
            // Yes opens the project in a new frame and leaves this frame and its project
            // unchanged.
            if(i == JOptionPane.YES_OPTION)
            {
                MainFrame mainframe1;
                (mainframe1 = new MainFrame()).project = projectwindow;
                projectwindow.init(mainframe1, mainframe1.menuBuilder);
                mainframe1.updateContent();
                mainframe1.menuBuilder.refreshEnabled();
                return;
            }
            // The replaced project's path goes into the recent list before the project is dropped.
            recentProjects.addLastProject(project.getProject().getPath());
            refreshRecentMenus();
        }
        project = projectwindow;
        projectwindow.init(this, menuBuilder);
        updateContent();
        menuBuilder.refreshEnabled();
    }

    /**
     * Returns false and changes nothing when canClose refuses. Otherwise the closed project's path
     * joins the recent list, the settings are saved and the placeholder is shown.
     */
    private boolean closeProject()
    {
        if(!canClose())
            return false;
        if(project != null)
        {
            recentProjects.addLastProject(project.getProject().getPath());
            refreshRecentMenus();
        }
        recentProjects.save(this);
        project = null;
        updateContent();
        return true;
    }

    /**
     * Closing the last frame ends the process with exit code 0; otherwise focus moves to the first
     * frame still in the list.
     */
    private void closeFrame()
    {
        if(!closeProject())
            return;
        frames.remove(this);
        dispose();
        if(frames.size() == 0)
            System.exit(0);
        else
            ((MainFrame)frames.get(0)).requestFocus();
    }

    public static AppSettings getRecentProjects()
    {
        return recentProjects;
    }

    public static Registration getRegistration()
    {
        return registration;
    }

    /**
     * This only sets entries to true, for the ids this frame always handles. Other entries keep
     * whatever value the caller set, unless the project changes them.
     */
    @Override
    public final void updateMenuState(boolean aflag[])
    {
        aflag[1] = true;
        aflag[2] = true;
        aflag[43] = true;
        aflag[0] = true;
        aflag[41] = true;
        aflag[44] = true;
        aflag[42] = true;
        aflag[40] = true;
        if(project != null)
            project.updateMenuState(aflag);
    }

    /**
     * The hosted project sees each id first, and only ids it declines reach the cases below.
     * Returns false for any id that neither handles.
     */
    @Override
    public final boolean performAction(int i)
    {
        if(project != null && project.performAction(i))
            return true;
        ProjectWindow projectwindow;
        JFileChooser jfilechooser;
        switch(i)
        {
        case 0:
            closeFrame();
            return true;

        case 1:
            // New and Open both confirm closing the current project and save the settings before
            // any dialog appears.
            if(canClose())
            {
                recentProjects.save(this);
                if((projectwindow = ProjectWindow.createProject(this)) != null)
                    setProject(projectwindow);
            }
            return true;

        case 2:
            if(canClose())
            {
                recentProjects.save(this);
                (jfilechooser = new JFileChooser()).setDialogType(JFileChooser.OPEN_DIALOG);
                jfilechooser.setAcceptAllFileFilterUsed(true);
                jfilechooser.setFileFilter(new ProjectFileFilter());
                jfilechooser.setMultiSelectionEnabled(false);
                // The chooser starts in the directory stored as the working-path setting.
                jfilechooser.setCurrentDirectory(new File(recentProjects.getProperty("working-path")));
                if(jfilechooser.showDialog(this, Messages.get("frame-select-project-title")) == JFileChooser.APPROVE_OPTION && (projectwindow = ProjectWindow.openProject(this, jfilechooser.getSelectedFile().getAbsolutePath())) != null)
                    setProject(projectwindow);
            }
            return true;

        case 7:
            // With other frames open, closing the project closes this frame too; the last frame
            // stays open with the placeholder.
            if(frames.size() > 1)
                closeFrame();
            else
                closeProject();
            return true;

        case 41:
            HelpManager.showHelp("index");
            return true;

        case 42:
            RegistrationDialog.display(this);
            return true;

        case 43:
            SettingsDialog.display(this);
            return true;

        case 44:
            try
            {
                // This needs rundll32, which is present on Windows; a failure to start the command
                // is ignored.
                Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler http://www.midlet-host.example/");
            }
            catch(IOException ioexception) { }
            return true;

        case 40:
            new SplashWindow();
            return true;
        }
        return false;
    }

    /**
     * Handles clicks on recent-project items, whose action command is the project path. A path
     * that fails to open is removed from the list and every frame's menu is rebuilt.
     */
    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        String s = actionevent.getActionCommand();
        ProjectWindow projectwindow;
        if(!canClose())
            return;
        if((projectwindow = ProjectWindow.openProject(this, s)) != null)
        {
            setProject(projectwindow);
        } else
        {
            recentProjects.removeLastProject(s);
            refreshRecentMenus();
        }
    }

    /**
     * Startup sequence whose order matters. The registration and the frame list must exist before
     * the first MainFrame is built. The settings object is created after that frame because it is
     * given the frame.
     */
    public static void launch(String s)
    {
        new SplashWindow();
        registration = new Registration();
        String s1;
        // The key file lies in MobiDB\config under the user's home, joined with a backslash.
        // Without user.home the base is empty, giving a relative path.
        File file = new File(s1 = System.getProperty("user.home", ""), "MobiDB\\config");
        if((userKeyFile = new File(file, "user.key")).exists())
            registration.loadKey(userKeyFile.getAbsolutePath());
        frames = new Vector();
        MainFrame mainframe = new MainFrame();
        recentProjects = new AppSettings(mainframe);
        mainframe.rebuildRecentMenu();
        ProjectWindow projectwindow;
        // An explicit path s wins; otherwise the most recent project, entry 0, is reopened if the
        // list is not empty. A failed open leaves the frame empty.
        if(s != null)
        {
            if((projectwindow = ProjectWindow.openProject(mainframe, s)) != null)
                mainframe.setProject(projectwindow);
        } else
        if(recentProjects.getLastProjectCount() != 0 && (projectwindow = ProjectWindow.openProject(mainframe, recentProjects.getLastProject(0))) != null)
            mainframe.setProject(projectwindow);
        // Unregistered users see the registration dialog once the first frame is ready.
        if(!registration.isRegistered())
            RegistrationDialog.display(mainframe);
    }

    /**
     * The hosted project window, or null while the placeholder is shown.
     */
    private ProjectWindow project;
    /**
     * Whatever currently fills the centre panel, kept so that updateContent can remove it.
     */
    private JComponent content;
    private JPanel centerPanel;
    AppActionGroup menuBuilder;
    private JMenu helpMenu;
    private static AppSettings recentProjects;
    private static File userKeyFile;
    private static Registration registration;
    /**
     * All open frames, shared like the settings and registration above.
     */
    private static Vector frames;
    private JMenu recentMenu;
}
