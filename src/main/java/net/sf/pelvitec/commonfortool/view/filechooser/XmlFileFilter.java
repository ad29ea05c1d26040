package net.sf.pelvitec.commonfortool.view.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class XmlFileFilter  extends FileFilter
{
    // Implement accept() method:
    // 
    //   return true if you want to see the file, 
    //   return false if you don't want to see the file. 
    //   Should accept folder.
    public boolean accept(File file) {
        // Directories are accepted so the user can browse into them.
        if (file.isDirectory()) {
            return true;
        } else if (file.isFile()) {
            // Matching ignores case, so "DATA.XML" is shown; only regular files are tested.
            return file.getName().toLowerCase().endsWith(".xml");
        } else {
            // Entries that are neither directory nor regular file are hidden.
            return false;
        }
    }
 
    // This method will be used by your JFileChooser object in the 
    // setFileFilter method, to present the type of filter you 
    // are defining.
    public String getDescription() {
        return "XML file";
    }
}
