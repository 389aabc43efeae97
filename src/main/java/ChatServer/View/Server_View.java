/*
 * Builds the server's Swing control window and routes its three buttons to the server framework:
 * one picks a root directory and shows it, one prints bonds, and one logs every client out and
 * closes the window. makeGUI must run first, because it stores the framework that every handler
 * and listener calls. Closing the window, pressing Disconnect and JVM shutdown each lead to
 * MassiveLogout, so clients are logged out however the server stops.
 */
package ChatServer.View;

import Appoggio.Path;

import ChatServer.Controller.Server_Framework;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class Server_View {

	private JFrame frame;
	private JPanel main;
	private JButton bt_disc,bt_path,bt_bound;
	/**
	 * Set only by makeGUI and null until then, so every button and window handler depends on
	 * makeGUI having run.
	 */
	private Server_Framework sf;

	public void makeGUI(Server_Framework sf) {
		
		// The local host address is used only in the window title; a failed lookup is printed and
		// leaves IP null.
		InetAddress IP=null;
		try {
			IP = InetAddress.getLocalHost();
		} catch (UnknownHostException e2) {
			e2.printStackTrace();
		}
		this.sf=sf;
		
		//GUI****
		this.frame= new JFrame("SynCod - Server Side - IP: " + IP.getHostAddress());
		this.main= new JPanel();
		this.main.setLayout(new BorderLayout());
		
		this.bt_disc=new JButton("Disconnect");
		bt_disc.setPreferredSize(new Dimension(150,36));
		// Exceptions from the button actions are printed here rather than passed on to the Swing
		// event thread.
		this.bt_disc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					doDisc();
					
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		
		this.bt_path=new JButton("Choose Root File Directory");
		bt_path.setPreferredSize(new Dimension(150,36));
		this.bt_path.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					doPath();
					
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		
		this.bt_bound=new JButton("Print Bonds");
		bt_bound.setPreferredSize(new Dimension(150,36));
		this.bt_bound.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					doBound();
					
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		
		// BorderLayout puts the directory button on top and Disconnect at the bottom, and the bond
		// button fills the middle.
		this.main.add(this.bt_path,BorderLayout.NORTH);
		this.main.add(this.bt_disc,BorderLayout.SOUTH);
		this.main.add(this.bt_bound,BorderLayout.CENTER);
		
		this.frame.add(this.main);
		//grandezza IN pixel alla fine
		this.frame.setSize(400,140);
		this.frame.setResizable(false);
		this.frame.setVisible(true);
		// JFrame runs window listeners before applying EXIT_ON_CLOSE, so the logout listener below
		// runs before the JVM exits.
		this.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		
		this.frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				try {
					Server_View.this.sf.MassiveLogout();
					
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			
		});
		// The hook covers shutdowns that never pass through the window, such as an interrupt
		// signal or a System.exit call elsewhere.
		Runtime.getRuntime().addShutdownHook(new Thread () {// logout di tutti i client anche alla chiusura della JVM
			public void run(){
				try {
					Server_View.this.sf.MassiveLogout();
					
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	private void doBound() {
		sf.print_Bound();
	}

	private void doPath() {
		Path path=new Path("server");
		// The button then shows the path the framework reports back, not the local value just
		// passed in.
		sf.setPath(path.getPath());
		try {
			this.bt_path.setText("Current RFD: "+this.sf.getFilesPath());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void doDisc() throws RemoteException {
		this.sf.MassiveLogout();
		System.out.println("Chat Server disconnected");
		// Posting WINDOW_CLOSING triggers the same listener as a user close, so MassiveLogout runs
		// again there; EXIT_ON_CLOSE then ends the JVM, which also fires the shutdown hook.
		this.frame.dispatchEvent(new WindowEvent(this.frame, WindowEvent.WINDOW_CLOSING));
	}

}
