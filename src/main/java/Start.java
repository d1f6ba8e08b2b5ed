/*
 * Desktop entry point. It tries the system look and feel, keeps the default if that fails, and
 * passes an optional first argument to MainFrame.launch as a file name; with no argument it passes
 * null.
 */
import javax.swing.UIManager;

public class Start {

    public Start() {
    }

    //App entrypoint
    public static void main(String[] args) {
        String lnf = UIManager.getSystemLookAndFeelClassName();
        try {
            UIManager.setLookAndFeel(lnf);
        }
        catch (Exception e) {}
        
        String filename = null;
        if (args.length > 0) {
            filename = args[0];
        }
        
        MainFrame.launch(filename);
    }

}
