package net.sf.pelvitec.commonfortool.view.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class HtmlFileFilter extends FileFilter
{
    // Implement accept() method:
    // 
    //   return true if you want to see the file, 
    //   return false if you don't want to see the file. 
    //   Should accept folder.
    public boolean accept(File file) {
        // Directories must pass, or the user could not navigate into subfolders in the chooser.
        if (file.isDirectory()) {
            return true;
        } else if (file.isFile()) {
            String lowerCaseFileName = file.getName().toLowerCase();
            // Case is ignored, so "Page.HTM" and "index.Html" are both shown.
            return lowerCaseFileName.endsWith(".htm") ||lowerCaseFileName.endsWith(".html");
        } else {
            // Entries that are neither directory nor regular file, or no longer exist, are hidden.
            return false;
        }
    }
 
    // This method will be used by your JFileChooser object in the 
    // setFileFilter method, to present the type of filter you 
    // are defining.
    public String getDescription() {
        return "HTML file";
    }
}
