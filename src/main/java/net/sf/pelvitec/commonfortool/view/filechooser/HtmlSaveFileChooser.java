/*
 * Wraps a Swing save dialog that offers only folders and HTML files. The constructor sets up the
 * chooser once. approve() shows the dialog over the frame and reports whether the user confirmed.
 * getSelectedFile() is meant to be called after approve() returned true, since it reads the
 * chooser's selection.
 */
package net.sf.pelvitec.commonfortool.view.filechooser;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class HtmlSaveFileChooser {
    private final JFileChooser fileChooser;
    private final JFrame frame;
    
    public HtmlSaveFileChooser(JFrame frame, String title, String currentDirectoryPath) {
        this.frame = frame;
        this.fileChooser = new JFileChooser(currentDirectoryPath);
        fileChooser.setDialogTitle(title);
        fileChooser.setFileFilter(new HtmlFileFilter());
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
    }
    
    public boolean approve() {
        int choice = fileChooser.showSaveDialog(frame);
        if(choice == JFileChooser.APPROVE_OPTION){
            return true;
        } else {
            return false;
        }
    }
    
    public File getSelectedFile() {
        File selectedFile = fileChooser.getSelectedFile();
        String absolutePath = selectedFile.getAbsolutePath();
        String lowercaseAbsolutePath = absolutePath.toLowerCase();
        if (lowercaseAbsolutePath.endsWith(".htm") || lowercaseAbsolutePath.endsWith(".html")) {
            return selectedFile;
        } else {
            // A name without a .htm or .html ending gets .html appended, so "report" becomes
            // "report.html", while "page.HTM" is kept because the check ignores case.
            return new File(absolutePath + ".html");
        }
    }
}
