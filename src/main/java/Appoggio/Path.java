/*
 * Opens a directory-only chooser and returns the chosen folder as a string, or an empty string
 * when the dialog is cancelled or closed. The constructor argument only decides the folder the
 * chooser starts in.
 */
package Appoggio;

import java.io.File;

import javax.swing.JFileChooser;

public class Path {

    private JFileChooser chooser ;

    public Path (String type) {
        chooser= new JFileChooser();
        // Only the exact string "server" presets the start folder; any other value keeps the
        // chooser's default.
        if (type.equals("server")) chooser.setCurrentDirectory(new java.io.File("/Users/user/IdeaProjects/RMI_Project/src/ChatServer"));

    }

    public String getPath() {

        chooser.setDialogTitle("Choose Files Directory:");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        String file;

        if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {

            file=chooser.getSelectedFile().toString();
        }
        else {
            // Callers can test for this empty result to tell that nothing was chosen.
            file="";
            System.out.println("No Selection ");
        }
        return file;
    }
}
