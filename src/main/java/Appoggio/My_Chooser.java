package Appoggio;

import Interfaces.Client_Int;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class My_Chooser {

    public JComboBox files;
    private Client_Int C;
    private JFrame frame;



    /**
     * The combo box lists file_list in array order. An empty array gives an empty box.
     */
    public void make_Chooser(String[] file_list, Client_Int c) {
        this.C = c;
        frame = new JFrame();
        JPanel panel = new JPanel();
        JButton bt_ch = new JButton("Choose");
        files= new JComboBox();

        for(int i=0; i<file_list.length; i++)

        {
            files.addItem(file_list[i]);
        }

        bt_ch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               sendFile();
            }
        });

        panel.setLayout(new BorderLayout(5, 5));

        
        panel.add(files);

        panel.add(bt_ch, BorderLayout.SOUTH);
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));

        frame.setContentPane(panel);
        frame.setSize(300, 200);
        frame.setVisible(true);


    }

    /**
     * Order matters. The client is first dropped from its current file's binding, then bound to
     * the selection. If ChoosedFile returns false, the client is left unbound. With nothing
     * selected, as in an empty box, the client stays on its file.
     */
    private void sendFile() {
        if (files.getSelectedItem() == null) return;
        try {
            C.getServer().Unboud(C.getBound(),C);

            if (C.getServer().ChoosedFile(files.getSelectedItem().toString(),C))
            {System.out.println("file scelto correttamente");
                // The window closes only on success, so another file can be picked after a
                // failure.
                frame.dispose();
            }




            else    System.out.println("errore");
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }
}
