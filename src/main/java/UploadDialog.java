/*
 * Modal dialog that sends the project's built jad and jar files to a web gateway as one multipart
 * form and shows the server's reply in its page view. open blocks in setVisible until the dialog
 * is hidden, then stores the build-before-upload choice in the shared settings and disposes the
 * dialog. Pressing Upload can first run the build. It then sets or clears JVM-wide proxy
 * properties, assembles the whole form in memory, posts it and replaces the page with the
 * response.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public final class UploadDialog extends EscapeDialog implements ActionListener, HyperlinkListener
{

    /**
     * readHeader's result is passed to the superclass along with the title and is also used to
     * position the dialog.
     */
    private UploadDialog(ProjectWindow projectwindow)
    {
        super(projectwindow.readHeader(), Messages.get("upload-title"));
        window = projectwindow;
        JPanel jpanel = (JPanel)getContentPane();
        jpanel.setLayout(new BorderLayout());
        jpanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));
        JPanel jpanel1 = new JPanel(new BorderLayout());
        jpanel.add(jpanel1, "Center");
        jpanel1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        pageView = new JEditorPane();
        pageView.setEditable(false);
        pageView.addHyperlinkListener(this);
        JScrollPane jscrollpane = new JScrollPane(pageView);
        jpanel1.add(jscrollpane, "Center");
        jscrollpane.setPreferredSize(new Dimension(450, 250));
        // If the page resource cannot be loaded, the view just stays empty.
        try
        {
            URL url = ComponentFactory.resourceUrl(Messages.get("html-upload"));
            pageView.setPage(url);
        }
        catch(IOException ioexception) { }
        JPanel jpanel2 = new JPanel(new BorderLayout());
        jpanel.add(jpanel2, "South");
        buildBeforeBox = new JCheckBox(Messages.get("upload-build-before"));
        // Any stored value other than "0" counts as ticked, and the call needs a non-null setting.
        buildBeforeBox.setSelected(!MainFrame.getRecentProjects().getProperty("compile-before-upload").equals("0"));
        buildBeforeBox.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        jpanel2.add(buildBeforeBox, "North");
        JPanel jpanel3 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        jpanel2.add(jpanel3, "Center");
        uploadButton = new JButton(Messages.get("button-upload"));
        jpanel3.add(uploadButton);
        // Enter triggers Upload.
        getRootPane().setDefaultButton(uploadButton);
        uploadButton.setActionCommand("upload-file");
        uploadButton.addActionListener(this);
        JButton jbutton = new JButton(Messages.get("button-close"));
        jpanel3.add(jbutton);
        jbutton.setActionCommand("close");
        jbutton.addActionListener(this);
        pack();
        setResizable(false);
        setLocationRelativeTo(projectwindow.readHeader());
        // The dialog is modal, so setVisible in open blocks until it is hidden.
        setModal(true);
    }

    /**
     * Unregistered users whose trial count has expired get a notice and the registration dialog
     * instead. Otherwise the modal dialog runs, and only after it is hidden is the checkbox saved
     * as "1" or "0", the settings written and the dialog disposed.
     */
    public static void open(ProjectWindow projectwindow)
    {
        if(!MainFrame.getRegistration().isRegistered() && MainFrame.getRecentProjects().isCountExpired())
        {
            Command.showInfo(projectwindow.readHeader(), Messages.get("msg-trial-over-func-inaccess"));
            RegistrationDialog.display(projectwindow.readHeader());
            return;
        }
        UploadDialog uploaddialog = new UploadDialog(projectwindow);
        uploaddialog.setVisible(true);
        MainFrame.getRecentProjects().setProperty("compile-before-upload", uploaddialog.buildBeforeBox.isSelected() ? "1" : "0");
        MainFrame.getRecentProjects().save(projectwindow.readHeader());
        uploaddialog.dispose();
    }

    /**
     * Close only hides the dialog; open then saves the checkbox state and disposes it.
     */
    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        // Commands are compared by identity. This works because the same interned string literals
        // are passed to setActionCommand in the constructor.
        if(actionevent.getActionCommand() == "upload-file")
        {
            // The build runs only when the box is ticked, and if it returns false the dialog is
            // hidden and nothing is uploaded.
            if(buildBeforeBox.isSelected() && !MidletGenerator.runWithDialog(window, false))
            {
                setVisible(false);
            } else
            {
                // Progress is reported as steps 0 through 7 below, as each stage completes.
                UploadProgressDialog uploadprogressdialog = new UploadProgressDialog(this, 8);
                uploadprogressdialog.setVisible(true);
                uploadprogressdialog.setProgress(0);
                try
                {
                    AppSettings appsettings = MainFrame.getRecentProjects();
                    // Proxy settings are JVM-wide system properties. They are removed when the
                    // proxy is off so that values from an earlier upload do not persist.
                    if(appsettings.getProperty("use-proxy").equals("1"))
                    {
                        System.setProperty("http.proxyHost", appsettings.getProperty("proxy-name"));
                        System.setProperty("http.proxyPort", appsettings.getProperty("proxy-port"));
                    } else
                    {
                        System.getProperties().remove("http.proxyHost");
                        System.getProperties().remove("http.proxyPort");
                    }
                    MultipartFormBuilder multipartbuilder = new MultipartFormBuilder();
                    Registration registration;
                    // Registered users send their key; otherwise the formatted trial count is
                    // sent.
                    if((registration = MainFrame.getRegistration()).isRegistered())
                    {
                        multipartbuilder.writePart(new TextPart(registration.getKey()), "key_md5", null, null);
                    } else
                    {
                        multipartbuilder.writePart(new TextPart(MainFrame.getRecentProjects().formatCount()), "trial_begin", null, null);
                    }
                    Project project = window.getProject();
                    // Both files must be in the output directory, named after the jar file name,
                    // for example app.jad and app.jar.
                    String outputPath = project.getOutputDirectory() + File.separator;
                    String jarName = project.getJarFileName() + ".jar";
                    String jadName = project.getJarFileName() + ".jad";
                    multipartbuilder.writePart(new TextPart("MobiDB"), "program", null, null);
                    multipartbuilder.writePart(new TextPart("2.3.1"), "version", null, null);
                    multipartbuilder.writePart(new TextPart(Locale.getDefault().toString()), "locale", null, null);
                    uploadprogressdialog.setProgress(1);
                    multipartbuilder.writePart(new FileDataSource(outputPath + jadName), "jad", "text/vnd.sun.j2me.app-descriptor", jadName);
                    uploadprogressdialog.setProgress(2);
                    multipartbuilder.writePart(new FileDataSource(outputPath + jarName), "jar", "application/java-archive", jarName);
                    uploadprogressdialog.setProgress(3);
                    // The whole body is built before the connection opens, so the content length
                    // below is exact.
                    multipartbuilder.writeEnd();
                    URL url = new URL("http://www.midlet-host.example/gateway/upload-midlet.script");
                    URLConnection urlconnection = url.openConnection();
                    uploadprogressdialog.setProgress(4);
                    urlconnection.setDoOutput(true);
                    urlconnection.setDoInput(true);
                    urlconnection.setUseCaches(false);
                    // In multipart/form-data the body's parts are split by this same boundary, so
                    // it has to agree with what MultipartFormBuilder writes.
                    urlconnection.setRequestProperty("content-type", "multipart/form-data; boundary=" + "---------------------------" + "7d517772601a2");
                    urlconnection.setRequestProperty("content-length", multipartbuilder.getBuffer().size() + "");
                    urlconnection.connect();
                    try(OutputStream outputstream = urlconnection.getOutputStream())
                    {
                        multipartbuilder.getBuffer().writeTo(outputstream);
                    }
                    uploadprogressdialog.setProgress(5);
                    StringBuffer stringbuffer = new StringBuffer();
                    try(InputStream inputstream = urlconnection.getInputStream())
                    {
                        int i;
                        // Each byte read becomes one char with the same value, 0 to 255, without
                        // charset decoding, until read returns -1.
                        while((i = inputstream.read()) >= 0) 
                            stringbuffer.append((char)i);
                    }
                    uploadprogressdialog.setProgress(6);
                    // The server's reply replaces the instructions page, scrolled back to the top.
                    pageView.setText(stringbuffer.toString());
                    pageView.setCaretPosition(0);
                    // After a successful upload both controls are disabled, so one dialog performs
                    // at most one upload.
                    buildBeforeBox.setEnabled(false);
                    uploadButton.setEnabled(false);
                    uploadprogressdialog.setProgress(7);
                    uploadprogressdialog.close();
                }
                catch(UploadException uploadexception)
                {
                    // An UploadException shows its own message, while every other failure below
                    // shows the same connection-error text.
                    uploadprogressdialog.close();
                    Command.showError(window.readHeader(), uploadexception.getMessage());
                }
                catch(MalformedURLException ioexception)
                {
                    // MalformedURLException, a subclass of IOException, has to come before it; the
                    // reverse order does not compile.
                    uploadprogressdialog.close();
                    Command.showError(window.readHeader(), Messages.get("msg-server-connection-error"));
                }
                catch(IOException ioexception)
                {
                    uploadprogressdialog.close();
                    Command.showError(window.readHeader(), Messages.get("msg-server-connection-error"));
                }
                catch(Exception exception)
                {
                    // Every catch closes the progress dialog, so it does not stay open after a
                    // caught failure.
                    uploadprogressdialog.close();
                    Command.showError(window.readHeader(), Messages.get("msg-server-connection-error"));
                }

            }
        } else
        if(actionevent.getActionCommand() == "close")
            setVisible(false);
    }

    /**
     * Reacts only to link activation, not to hovering, and a failure to start the command is
     * ignored.
     */
    @Override
    public final void hyperlinkUpdate(HyperlinkEvent hyperlinkevent)
    {
        if(hyperlinkevent.getEventType() == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED)
            try
            {
                // The URL is passed as a single argument so that it cannot add further arguments
                Runtime.getRuntime().exec(new String[] {
                    "rundll32", "url.dll,FileProtocolHandler", hyperlinkevent.getURL().toExternalForm()
                });
            }
            catch(IOException ioexception) { }
    }

    /**
     * The project whose output is uploaded; its header also anchors the message boxes.
     */
    private ProjectWindow window;
    private JEditorPane pageView;
    private JCheckBox buildBeforeBox;
    private JButton uploadButton;
}
