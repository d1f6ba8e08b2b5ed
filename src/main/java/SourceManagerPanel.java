import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds one tab per project source and one view-mode combo for all tabs. currentTab is the tab
 * last allowed to become active, and currentMode is the mode applied to each tab it activates.
 */
public final class SourceManagerPanel extends JPanel implements ActionHandler, ItemListener, MouseListener, ChangeListener {
  private ProjectWindow       app;
  private JComboBox     modeCombo;
  private SourceEditorPanel currentTab;
  private int           currentMode;
  private JTabbedPane         tabs;
  private JPopupMenu      tabMenu;

  public SourceManagerPanel(ProjectWindow app) {
    this.app         = app;
    this.currentTab  = null;
    this.currentMode = 0;
  }

  /**
   * The constructor builds no controls, so this must run once before the panel is shown.
   */
  public final void buildControls() {
    AppActionGroup commands = this.app.getActions();

    this.setLayout(new BorderLayout());

    // create top panel
    JToolBar topToolBar = new JToolBar(JToolBar.HORIZONTAL);

    topToolBar.setFloatable(false);
    topToolBar.setRollover(true);
    this.add(topToolBar, BorderLayout.NORTH);

    // create view mode combo box
    this.modeCombo = new JComboBox(ModeLabels.MODE_LABELS);

    topToolBar.add(this.modeCombo);

    Dimension size = this.modeCombo.getPreferredSize();

    this.modeCombo.setMaximumSize(new Dimension(100, size.height));
    this.modeCombo.setPreferredSize(new Dimension(100, size.height));
    this.modeCombo.setMinimumSize(new Dimension(100, size.height));

    this.modeCombo.addItemListener(this);

    // create tool bar buttons
    commands.addToToolBar(topToolBar, -1);
    commands.addToToolBar(topToolBar, 14);
    commands.addToToolBar(topToolBar, 15);
    commands.addToToolBar(topToolBar, -1);
    commands.addToToolBar(topToolBar, 16);
    commands.addToToolBar(topToolBar, 17);
    commands.addToToolBar(topToolBar, 21);
    commands.addToToolBar(topToolBar, 20);
    commands.addToToolBar(topToolBar, -1);
    commands.addToToolBar(topToolBar, 8);
    commands.addToToolBar(topToolBar, 9);
    commands.addToToolBar(topToolBar, 10);

    // create pop menu
    this.tabMenu = new JPopupMenu();

    commands.addToPopupMenu(this.tabMenu, 30);
    commands.addToPopupMenu(this.tabMenu, 31);
    commands.addToPopupMenu(this.tabMenu, -1);
    commands.addToPopupMenu(this.tabMenu, 32);
    commands.addToPopupMenu(this.tabMenu, 33);

    // create sources
    this.tabs = new JTabbedPane();

    int count = this.app.getProject().getSourceCount();

    for (int i = 0; i < count; i++) {
      FormDataFile source = this.app.getProject().getSource(i);
      SourceEditorPanel tab = new SourceEditorPanel(this.app, source);

      this.tabs.addTab(source.getTitle(), tab);
    }

    // With no sources, nothing is selected.
    this.tabs.setSelectedIndex((count == 0) ? -1 : 0);
    // The listener is added after the first selection, and switchTab is called directly instead.
    this.tabs.addChangeListener(this);
    this.add(this.tabs, BorderLayout.CENTER);

    this.switchTab();

    this.tabs.addMouseListener(this);
  }

  private void switchTab() {
    // A new tab becomes current only if the old tab agrees through deactivate. Otherwise the old tab
    // is selected again, which fires stateChanged once more but stops because it is already
    // current.
    SourceEditorPanel tab = (SourceEditorPanel) this.tabs.getSelectedComponent();

    if (tab != this.currentTab) {
      if ((this.currentTab == null) || this.currentTab.deactivate()) {
        this.currentTab = tab;

        // show the selected view mode
        if (this.currentTab != null) {
          // The newly current tab shows the shared mode at its saved position.
          this.currentTab.activate(this.currentMode, -1, -1);
        }

        // update menu and tool bar
        this.app.getActions().refreshEnabled();
      } else {
        this.tabs.setSelectedComponent(this.currentTab);

        // update menu and tool bar
        this.app.getActions().refreshEnabled();
      }
    }
  }

  /**
   * ActionHandler
   */
  @Override
  public final void updateMenuState(boolean[] state) {
    state[30] = true;
    state[31] = true;

    if (this.currentTab != null) {
      this.currentTab.updateMenuState(state);
    }
  }

  @Override
  public final boolean performAction(int action) {
    if (this.currentTab != null) {
      if (this.currentTab.performAction(action)) {
        return true;
      }
    }

    // create new source
    if (action == 30) {
      JOptionPane dialog = new JOptionPane(Messages.get("se-new-source-name"), JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

      dialog.setWantsInput(true);
      dialog.setInitialSelectionValue("data");

      JDialog jDialog = dialog.createDialog(this.app.readHeader(), Messages.get("se-new-source-title"));

      jDialog.setVisible(true);
      jDialog.dispose();

      // the value is null when the dialog is closed
      Object value = dialog.getValue();
      // Anything other than an Integer counts as closed, so only an explicit OK continues.
      int result = (value instanceof Integer) ? ((Integer) value).intValue() : JOptionPane.CLOSED_OPTION;

      if (result == JOptionPane.OK_OPTION) {
        String name = (String) dialog.getInputValue();

        if ((name.length() == 0) || !StringPool.isValidName(name)) {
          String message = Messages.get("msg-error-source-name", name);

          Command.showError(this.app.readHeader(), message);

          return true;
        }

        // The name must be valid and unused in the project. An existing file on disk needs
        // confirmation before it is created.
        String fileName = name + "." + "bmds";

        if (this.app.getProject().findSource(fileName) != null) {
          String message = Messages.get("msg-source-name-already-exist", name);

          Command.showError(this.app.readHeader(), message);

          return true;
        }

        String filePath = this.app.getProject().getDirectory() + File.separator + fileName;

        if (new File(filePath).exists()) {
          String message = Messages.get("msg-source-already-exist", filePath);

          int choice = Command.showPrompt(this.app.readHeader(), message);

          if (choice != JOptionPane.OK_OPTION) {
            return true;
          }
        }

        try {
          FormDataFile source = FormDataFile.createNew(filePath);

          this.app.getProject().addSource(source);

          this.tabs.addTab(source.getTitle(), new SourceEditorPanel(this.app, source));
          // Selecting the new tab fires stateChanged. The direct switchTab call that follows then
          // finds the tab already current.
          this.tabs.setSelectedIndex(this.tabs.getTabCount() - 1);
          this.switchTab();

        } catch (SaveException e) {
          String message = Messages.get("msg-source-save-error", name);

          Command.showError(this.app.readHeader(), message);
        }
      }

      return true;
    }

    // open source
    if (action == 31) {
      String filePath = SourceSelectDialog.chooseSource(this.app);

      if (filePath == null) {
        return true;
      }

      try {
        FormDataFile source = FormDataFile.load(filePath);

        this.app.getProject().addSource(source);

        this.tabs.addTab(source.getTitle(), new SourceEditorPanel(this.app, source));
        this.tabs.setSelectedIndex(this.tabs.getTabCount() - 1);
        this.switchTab();

      } catch (LoadException e) {
        String message = Messages.get("msg-source-load-error", filePath);

        Command.showError(this.app.readHeader(), message);
      }

      return true;
    }

    // delete source
    if (action == 32) {
      // Needs a current tab. Deletion asks once, and asks again if there are unsaved changes.
      String message = Messages.get("msg-delete-source-prompt", this.currentTab.getSource().getTitle());

      int choice = Command.showPrompt(this.app.readHeader(), message);

      if (choice == JOptionPane.OK_OPTION) {
        if (this.currentTab.getSource().isModified()) {
          message = Messages.get("msg-source-change-no-saved", this.currentTab.getSource().getTitle());

          choice = Command.showPrompt(this.app.readHeader(), message);

          if (choice != JOptionPane.OK_OPTION) {
            return true;
          }
        }

        this.app.getProject().removeSource(this.currentTab.getSource());

        SourceEditorPanel oldTab = this.currentTab;

        // currentTab is cleared before removal, so the following switchTab accepts the new
        // selection without asking the removed tab.
        this.currentTab = null;

        this.tabs.remove(oldTab);
        this.switchTab();
      }

      return true;
    }

    return false;
  }

  /**
   * ChangeListener
   */
  @Override
  public final void stateChanged(ChangeEvent event) {
    this.switchTab();
  }

  /**
   * ItemListener
   *
   * @param event ItemEvent
   */
  @Override
  public final void itemStateChanged(ItemEvent event) {
    int selectedIndex = this.modeCombo.getSelectedIndex();

    // Selection changes fire both a deselect and a select event, and reverting the combo fires
    // more. This check makes the repeats do nothing.
    if (selectedIndex == this.currentMode) {
      return;
    }

    // If the current tab refuses to be left, the combo goes back to the previous mode.
    if ((this.currentTab != null) && !this.currentTab.deactivate()) {
      this.modeCombo.setSelectedIndex(this.currentMode);

      // update menu and tool bar
      this.app.getActions().refreshEnabled();
    } else {
      this.currentMode = selectedIndex;

      // show the selected view mode
      if (this.currentTab != null) {
        this.currentTab.activate(this.currentMode, -1, -1);
      }

      // update menu and tool bar
      this.app.getActions().refreshEnabled();
    }
  }

  /**
   * The popup trigger comes on press or release depending on platform, so both handlers check it.
   * The clicked tab is selected first, so menu commands apply to it.
   */
  private void maybeShowPopup(MouseEvent event) {
    if (event.isPopupTrigger()) {
      if (event.getSource() == this.tabs) {
        int tabIndex = this.tabs.indexAtLocation(event.getPoint().x, event.getPoint().y);

        if (tabIndex < 0) {
          return;
        }

        this.tabs.setSelectedIndex(tabIndex);
        this.tabMenu.show(event.getComponent(), event.getX(), event.getY());
      }
    }
  }

  /**
   * @param event MouseEvent
   */
  @Override
  public final void mouseClicked(MouseEvent event) {}

  /**
   * @param event MouseEvent
   */
  @Override
  public final void mousePressed(MouseEvent event) {
    this.maybeShowPopup(event);
  }

  /**
   * @param event MouseEvent
   */
  @Override
  public final void mouseReleased(MouseEvent event) {
    this.maybeShowPopup(event);
  }

  /**
   * @param event MouseEvent
   */
  @Override
  public final void mouseEntered(MouseEvent event) {}

  /**
   * @param event MouseEvent
   */
  @Override
  public final void mouseExited(MouseEvent event) {}
}
