/*
 * Shows an open dialog that lists only folders and .xml files, using XmlFileFilter. approve()
 * displays it over the frame and returns true only on approval. getSelectedFile() then returns the
 * user's choice unchanged, without adding any extension.
 */
package net.sf.pelvitec.commonfortool.view.filechooser;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class XmlOpenFileChooser
{
    private final JFileChooser fileChooser;
    private final JFrame frame;
    
    public XmlOpenFileChooser(JFrame frame, String title, String currentDirectoryPath) {
        this.frame = frame;
        this.fileChooser = new JFileChooser(currentDirectoryPath);
        fileChooser.setDialogTitle(title);
        fileChooser.setFileFilter(new XmlFileFilter());
        // no "All Files" filter: only xml files are offered
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
    }
    
    public boolean approve() {
        // Cancel and error results both yield false.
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
