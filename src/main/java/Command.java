/*
 * Carries an integer input code and offers modal message boxes whose titles come from Messages.
 */
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Command {
	
    private int code;
    
    public Command(int command) {
        this.code = command;
    }
    
    public final int getCode() {
        return this.code;
    }
    
    public Command() {
    }
    
    public static void showError(JFrame parent, String message) {
        JOptionPane.showMessageDialog(parent, message, Messages.get("msg-title-error"), JOptionPane.ERROR_MESSAGE);
    }
    
    public static void showInfo(JFrame parent, String message) {
        JOptionPane.showMessageDialog(parent, message, Messages.get("msg-title-info"), JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * Closing the box maps to CANCEL_OPTION, so callers only need to test for OK or CANCEL.
     */
    public static int showPrompt(JFrame parent, String message) {
        int answer = JOptionPane.showConfirmDialog(parent, message, Messages.get("msg-title-prompt"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        return answer == JOptionPane.CLOSED_OPTION ? JOptionPane.CANCEL_OPTION : answer;
    }
    
}
