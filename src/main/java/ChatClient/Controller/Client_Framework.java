package ChatClient.Controller;

import Appoggio.File_Namer;
import Appoggio.My_Chooser;
import Appoggio.Path;

import Interfaces.Client_Int;
import Interfaces.Server_Int;

import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class Client_Framework extends UnicastRemoteObject implements Client_Int
{
	private String name;
	private Server_Int server;
	// "" while bound to no file, since the server compares the bound name with "".
	private String bound = "";
	private DefaultListModel chat_model = new DefaultListModel();
	private JList chat = new JList(chat_model);
	private JList users = new JList();
	private JTextArea code = new JTextArea();
	private JLabel status = new JLabel(" ");

	public Client_Framework(String name, Server_Int server) throws RemoteException {
		this.name = name;
		this.server = server;

		// Only typed keys are sent, so text set by tellFile or tellCode is not sent back.
		this.code.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				try {
					server.publishWait(getName() + " is writing...", Client_Framework.this);
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}
			}

			public void keyReleased(KeyEvent e) {
				try {
					server.publishCode(code.getText(), Client_Framework.this);
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Server callbacks come on RMI threads while the window may be waiting in the remote call
	 * that caused them, so Swing is updated through the event queue without waiting on it.
	 */
	@Override
	public void tell(final String s) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				chat_model.addElement(s);
			}
		});
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String s) {
		this.name = s;
	}

	@Override
	public JList getChatClient() {
		return chat;
	}

	public JList getUsersList() {
		return users;
	}

	public JTextArea getCodeArea() {
		return code;
	}

	public JLabel getStatusLabel() {
		return status;
	}

	/**
	 * Shows the name of each connected client. A client that does not answer is left out.
	 */
	@Override
	public void updateUsers(Vector v) {
		final Vector<String> names = new Vector<String>();
		for (int i = 0; i < v.size(); i++) {
			try {
				names.add(((Client_Int) v.get(i)).getName());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				users.setListData(names);
			}
		});
	}

	public void send(String text) throws RemoteException {
		server.publish(getName() + ": " + text, this);
	}

	/**
	 * Leaves the bound file first, otherwise the server keeps a departed client as its father.
	 */
	public void leave() throws RemoteException {
		if (!bound.equals("")) server.Unboud(bound, this);
		server.logout(this);
	}

	/**
	 * Called by the server's MassiveLogout. The call returns to the server before the window
	 * closes and the program ends.
	 */
	@Override
	public void Disconnect() throws RemoteException {
		leave();
		final Window w = SwingUtilities.getWindowAncestor(chat);
		if (w != null) SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				w.dispose();
				System.exit(0);
			}
		});
	}

	@Override
	public Server_Int getServer() {
		return server;
	}

	@Override
	public void tellFile(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				code.setText(text);
			}
		});
	}

	@Override
	public String getTextArea() {
		return code.getText();
	}

	@Override
	public void setBound(String file) {
		this.bound = file;
	}

	@Override
	public String getBound() {
		return bound;
	}

	@Override
	public void tellCode(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				code.setText(text);
				status.setText(" ");
			}
		});
	}

	@Override
	public void tellWait(final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				status.setText(message);
			}
		});
	}

	/**
	 * With no server folder chosen, getFiles would list the server's working directory, so no
	 * chooser is opened.
	 */
	public void chooseFile() throws RemoteException {
		String folder = server.getFilesPath();
		if (folder.equals("")) {
			JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(chat), "Server folder not choosed");
			return;
		}
		File[] files = server.getFiles(new File(folder), true);
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) names[i] = files[i].getName();
		new My_Chooser().make_Chooser(names, this);
	}

	public void saveOnServer() {
		new File_Namer(this).make_GUI();
	}

	/**
	 * Cancelling the directory chooser saves nothing.
	 */
	public void saveLocal() {
		String directory = new Path("client").getPath();
		if (!directory.equals("")) new File_Namer(directory, getTextArea(), getBound()).make_GUI();
	}
}
