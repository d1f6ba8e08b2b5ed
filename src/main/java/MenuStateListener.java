/**
 * Callback that receives menu state flags and answers whether a command code is enabled.
 */
public interface MenuStateListener {
    
    void updateMenuState(boolean[] state);
    
    boolean isCommandEnabled(int command);
    
}
