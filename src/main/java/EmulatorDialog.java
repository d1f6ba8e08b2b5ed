/*
 * Modal dialog that plays a Screen on a ScreenPanel, driven by six buttons and matching keys. show
 * pushes the screen, starts a one-shot 1500 ms timer, and blocks in setVisible. Each button press,
 * key or timer event goes through actionPerformed, which checks the current screen's action bits,
 * sends a Command code to the canvas, and refreshes the buttons. Once the canvas has no current
 * screen, updateButtons hides the dialog, show returns, and it stops the timer, clears the canvas
 * and disposes the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

public final class EmulatorDialog extends EscapeDialog implements ActionListener {
    
    private ScreenPanel canvas;
    private JButton upButton;
    private JButton downButton;
    private JButton prevButton;
    private JButton nextButton;
    private JButton selectButton;
    private JButton backButton;
    private Timer flashTimer;
    
    /**
     * Private; only show builds the dialog.
     */
    private EmulatorDialog(JFrame parent) {
        super(parent, Messages.get("emulator-title"));

        JPanel panel = (JPanel) getContentPane();
        panel.setLayout(new BorderLayout());
        
        JPanel screen = new JPanel(new BorderLayout());
        panel.add(screen, BorderLayout.CENTER);
        screen.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        this.canvas = new ScreenPanel();
        screen.add(this.canvas, BorderLayout.CENTER);
        
        JPanel main = new JPanel(new BorderLayout());
        panel.add(main, BorderLayout.SOUTH);
        
        JPanel buttons = new JPanel(new BorderLayout());
        main.add(buttons, BorderLayout.CENTER);
        
        JPanel left = new JPanel(new GridLayout(0, 1));
        buttons.add(left, BorderLayout.WEST);
        this.selectButton = new JButton(Messages.get("emulator-select"));
        left.add(this.selectButton);
        // Fixes the width at 82 and keeps the look-and-feel height.
        this.selectButton.setPreferredSize(new Dimension(82, selectButton.getPreferredSize().height));
        this.selectButton.setActionCommand("select");
        this.selectButton.addActionListener(this);
        // The root pane sends this key to the dialog itself with the button's command string, so
        // keys and clicks go through the same branch of actionPerformed.
        getRootPane().registerKeyboardAction(this, "select", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.backButton = new JButton(Messages.get("emulator-back"));
        left.add(this.backButton);
        this.backButton.setPreferredSize(new Dimension(82, backButton.getPreferredSize().height));
        this.backButton.setActionCommand("back");
        this.backButton.addActionListener(this);
        // The left arrow key acts as back.
        getRootPane().registerKeyboardAction(this, "back", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        JPanel center = new JPanel(new GridLayout(0, 1));
        buttons.add(center, BorderLayout.CENTER);
        this.upButton = new JButton("\u25B2");
        center.add(this.upButton);
        // A zero preferred width is enough here, because the center region stretches to the width
        // that is left.
        this.upButton.setPreferredSize(new Dimension(0, upButton.getPreferredSize().height));
        this.upButton.setActionCommand("up");
        this.upButton.addActionListener(this);
        getRootPane().registerKeyboardAction(this, "up", KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.downButton = new JButton("\u25BC");
        center.add(this.downButton);
        this.downButton.setPreferredSize(new Dimension(0, downButton.getPreferredSize().height));
        this.downButton.setActionCommand("down");
        this.downButton.addActionListener(this);
        getRootPane().registerKeyboardAction(this, "down", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        JPanel right = new JPanel(new GridLayout(0, 1));
        main.add(right, BorderLayout.EAST);
        this.prevButton = new JButton(Messages.get("emulator-prev"));
        right.add(this.prevButton);
        this.prevButton.setPreferredSize(new Dimension(82, prevButton.getPreferredSize().height));
        this.prevButton.setActionCommand("prev");
        this.prevButton.addActionListener(this);
        getRootPane().registerKeyboardAction(this, "prev", KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.nextButton = new JButton(Messages.get("emulator-next"));
        right.add(this.nextButton);
        this.nextButton.setPreferredSize(new Dimension(82, nextButton.getPreferredSize().height));
        this.nextButton.setActionCommand("next");
        this.nextButton.addActionListener(this);
        getRootPane().registerKeyboardAction(this, "next", KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // pack runs before setLocationRelativeTo so the final size is known when the dialog is
        // centered.
        pack();
        // Modal, so setVisible(true) in show blocks until the dialog is hidden.
        setModal(true);
        setResizable(false);
        setLocationRelativeTo(parent);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // The timer reports to this listener, and its events carry none of the button command
        // strings, so they reach the last branch of actionPerformed.
        this.flashTimer = new Timer(1500, this);
        this.flashTimer.setRepeats(false);
    }

    //Action bits: 1 up, 2 down, 4 select, 8 prev, 0x10 next
    private void updateButtons() {
        Screen active = this.canvas.getCurrent();

        // When no screen is left, for example after back pops the last one, hiding the dialog ends
        // the blocking setVisible call in show.
        if (active == null) {
            setVisible(false);
            return;
        }

        // For example, actions 5 (1 + 4) enables only up and select.
        int actions = active.getEnabledActions();
        this.upButton.setEnabled((actions & 1) != 0);
        this.downButton.setEnabled((actions & 2) != 0);
        this.prevButton.setEnabled((actions & 8) != 0);
        this.nextButton.setEnabled((actions & 0x10) != 0);
        this.selectButton.setEnabled((actions & 4) != 0);
    }
    
    public final void actionPerformed(ActionEvent e) {
        // Keys reach this method without passing through the buttons, so the bits are checked
        // again here; a key for a disabled action is ignored.
        int actions = this.canvas.getCurrent().getEnabledActions();

        if (e.getActionCommand() == "up") {
            if ((actions & 1) != 0) {
                // The codes are 0 up, 1 down, 3 prev, 4 next, 5 select, and 7 for the timer.
                this.canvas.onInput(new Command(0));
            }
        } else if (e.getActionCommand() == "down") {
            if ((actions & 2) != 0) {
                this.canvas.onInput(new Command(1));
            }
        } else if (e.getActionCommand() == "prev") {
            if ((actions & 8) != 0) {
                this.canvas.onInput(new Command(3));
            }
        } else if (e.getActionCommand() == "next") {
            if ((actions & 0x10) != 0) {
                this.canvas.onInput(new Command(4));
            }
        } else if (e.getActionCommand() == "select") {
            if ((actions & 4) != 0) {
                this.canvas.onInput(new Command(5));
            }
        } else if (e.getActionCommand() == "back") {
            // Back is never gated by action bits.
            this.canvas.pop();
        } else {
            // e.source is flashTimer
            this.canvas.onInput(new Command(7));
        }

        // The current screen may have changed, so the buttons are refreshed after every event.
        updateButtons();
    }
    
    public final static void show(JFrame parent, Screen screen) {
        EmulatorDialog dialog = new EmulatorDialog(parent);
        dialog.canvas.push(screen);
        // restart counts the 1500 ms from now.
        dialog.flashTimer.restart();
        dialog.updateButtons();
        dialog.setVisible(true);
        // Runs only after the dialog is hidden. The timer is stopped so it cannot fire into a
        // cleared canvas.
        dialog.flashTimer.stop();
        dialog.canvas.clear();
        dialog.dispose();
    }
}
