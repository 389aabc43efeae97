/*
 * A small Swing window with one name field and a Save button that writes text under the typed
 * name. The constructor decides where the text goes. The client constructor makes the button save
 * on the server through the client's remote server, using the client's own text area. The
 * path-and-text constructor makes it write into a local directory. Neither constructor lays out or
 * shows the window, so make_GUI must be called after either one. A save that completes disposes of
 * the window.
 */
package Appoggio;

import Interfaces.Client_Int;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class File_Namer {
    private JFrame frame;
    private Client_Int C;
    private JTextField name;
    private JPanel panel;
    private JButton bt_ch;
    /**
     * f_path and TXT are set only by the local-save constructor; the client constructor leaves
     * them null and its handler never reads them.
     */
    private String f_path, TXT;


    /**
     * C is set only here, because only server_save needs the client and its server.
     */
    public File_Namer( Client_Int c) {
        this.C = c;

        frame = new JFrame();
        panel = new JPanel();
        bt_ch = new JButton("Save");
        name = new JTextField();

        bt_ch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                server_save();
            }
        });

    }

    public File_Namer(String file_path, String txt, String Name) {
        this.TXT = txt;
        this.f_path = file_path;

        frame = new JFrame();
        panel = new JPanel();
        bt_ch = new JButton("Save");
        // The field starts with the suggested name, so the user can accept it or edit it before
        // saving.
        name = new JTextField(Name);

        bt_ch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The name is read when the button is clicked, so it reflects any edit the user
                // made to the field.
                local_save(f_path,TXT,name.getText());
            }
        });


    }




    public void make_GUI(){
        panel.setLayout(new BorderLayout(5, 5));
        panel.add(name);

        panel.add(bt_ch, BorderLayout.SOUTH);
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));

        frame.setContentPane(panel);
        frame.setSize(300, 120);
        frame.setVisible(true);


    }

    private void server_save () {
        try {
            // After a successful server save, the client leaves its old file and is bound to the
            // saved name, joining that file's shared editing.
            if(C.getServer().saveFile(name.getText(),C.getTextArea())) {
                C.getServer().Unboud(C.getBound(),C);
                C.getServer().ChoosedFile(name.getText(),C);
            }
            else JOptionPane.showMessageDialog(frame,"Save not done, server folder not choosed");
            // The window is disposed after either outcome; the failure dialog is modal, so it
            // closes first. A RemoteException skips this and leaves the window open.
            frame.dispose();
        } catch (RemoteException e) {
            e.printStackTrace();
        }


    }


    private void local_save(String path_s, String txt, String name) {
        // The path and the typed name are joined with the platform separator; for example, "/tmp"
        // and "a.txt" give "/tmp/a.txt". FileWriter creates that file or overwrites it.
        File f = new File(path_s + File.separatorChar + name);
        try (FileWriter fw = new FileWriter(f)) {
            fw.write(txt);
            fw.close();
            // On an IOException the window stays open, so another name can be tried.
            frame.dispose();

        }
        catch (IOException e) {e.printStackTrace();}
    }


}
