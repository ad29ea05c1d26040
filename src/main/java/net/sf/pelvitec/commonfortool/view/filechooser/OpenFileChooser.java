/*
 * Shows a plain Swing open dialog, with no file filter, over the given frame. approve() displays
 * it and reports whether the user confirmed, after which getSelectedFile() returns the choice as
 * is.
 */
package net.sf.pelvitec.commonfortool.view.filechooser;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class OpenFileChooser
{
    private final JFileChooser fileChooser;
    private final JFrame frame;
    
    public OpenFileChooser(JFrame frame, String title, String currentDirectoryPath) {
        this.frame = frame;
        this.fileChooser = new JFileChooser(currentDirectoryPath);
        fileChooser.setDialogTitle(title);
        fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
    }
    
    public boolean approve() {
        // Any result other than approval, such as cancel, yields false.
        int choice = fileChooser.showOpenDialog(frame);
        if(choice == JFileChooser.APPROVE_OPTION){
            return true;
        } else {
            return false;
        }
    }
    
    public File getSelectedFile() {
        return fileChooser.getSelectedFile();
    }
}
