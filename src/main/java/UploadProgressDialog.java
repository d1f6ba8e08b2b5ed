/*
 * Shows a non-modal progress dialog over a parent dialog, with a bar running from 0 to 7 that the
 * caller moves with setProgress and removes with close(). Because the window's close button is set
 * to do nothing, only close() hides it.
 */
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public final class UploadProgressDialog extends JDialog
{

    public UploadProgressDialog(JDialog jdialog, int i)
    {
        super(jdialog, Messages.get("upload-progress-title"));
        JPanel jpanel = (JPanel)getContentPane();
        jpanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The maximum is 7, so setProgress(7) fills the bar.
        progressBar = new JProgressBar(0, 7);
        jpanel.add(progressBar);
        progressBar.setPreferredSize(new Dimension(250, progressBar.getPreferredSize().height));
        pack();
        setResizable(false);
        setLocationRelativeTo(jdialog);
        setModal(false);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    public final void close()
    {
        setVisible(false);
        dispose();
    }

    public final void setProgress(int i)
    {
        progressBar.setValue(i);
        // Paints at once through the window's own Graphics instead of waiting for a queued
        // repaint, so the new value shows straight away.
        Graphics graphics = getGraphics();
        paint(graphics);
        graphics.dispose();
    }

    private JProgressBar progressBar;
}
