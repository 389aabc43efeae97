/*
 * Builds the Swing window for one logged-in client. The code area, users list, chat list and
 * status label belong to the Client_Framework, so server callbacks update them whether or not the
 * window exists; the view only arranges them and wires buttons to framework methods. Each button
 * runs its framework call on the event thread, and a failing remote call is printed while the
 * window stays open. Disconnect and the title-bar close both end in the same windowClosing
 * listener.
 */
package ChatClient.View;

import ChatClient.Controller.Client_Framework;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class Client_View {

	private JFrame frame;
	private JPanel main, buttons, side, bottom;
	private JButton bt_disc, bt_send, bt_choose, bt_save_server, bt_save_local;
	private JTextField message;
	/**
	 * Set at the start of makeGUI, before any listener that reads it can fire.
	 */
	private Client_Framework cf;

	/**
	 * Builds and shows the window. Closing it logs the client out and ends the program.
	 */
	public void makeGUI(Client_Framework cf) {
		this.cf = cf;

		this.frame = new JFrame("Client Side - " + cf.getName());
		this.main = new JPanel(new BorderLayout());

		this.bt_choose = new JButton("Choose File");
		this.bt_choose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					Client_View.this.cf.chooseFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		this.bt_save_server = new JButton("Save on Server");
		this.bt_save_server.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Client_View.this.cf.saveOnServer();
			}
		});

		this.bt_save_local = new JButton("Save Local");
		this.bt_save_local.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Client_View.this.cf.saveLocal();
			}
		});

		this.buttons = new JPanel(new GridLayout(1, 3));
		this.buttons.add(this.bt_choose);
		this.buttons.add(this.bt_save_server);
		this.buttons.add(this.bt_save_local);

		// Users above, chat below, beside the code area.
		this.side = new JPanel(new GridLayout(2, 1));
		// Fixed width for the side column; the code area in the centre takes the rest of the
		// 800-pixel frame, about 540 pixels.
		this.side.setPreferredSize(new Dimension(260, 400));
		this.side.add(new JScrollPane(cf.getUsersList()));
		this.side.add(new JScrollPane(cf.getChatClient()));

		this.message = new JTextField();
		this.bt_send = new JButton("Send");
		this.bt_send.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					// If publish throws, the next line is skipped, so the typed text stays in the
					// field to be sent again.
					Client_View.this.cf.send(message.getText());
					message.setText("");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		this.bt_disc = new JButton("Disconnect");
		bt_disc.setPreferredSize(new Dimension(150, 36));
		// Reuses the normal close path, which logs out and exits.
		this.bt_disc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// dispatchEvent handles the event at once on this thread, so the windowClosing
				// listener below runs before the click returns.
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			}
		});

		this.bottom = new JPanel(new BorderLayout());
		// The status line sits above the message field; server callbacks tellWait and tellCode set
		// it.
		this.bottom.add(cf.getStatusLabel(), BorderLayout.NORTH);
		this.bottom.add(this.message, BorderLayout.CENTER);
		this.bottom.add(this.bt_send, BorderLayout.EAST);
		this.bottom.add(this.bt_disc, BorderLayout.SOUTH);

		this.main.add(this.buttons, BorderLayout.NORTH);
		this.main.add(new JScrollPane(cf.getCodeArea()), BorderLayout.CENTER);
		this.main.add(this.side, BorderLayout.EAST);
		this.main.add(this.bottom, BorderLayout.SOUTH);

		this.frame.add(this.main);
		this.frame.setSize(800, 500);
		// JFrame runs its close operation after the windowClosing listeners, so leave reaches the
		// server before the program ends.
		this.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				try {
					// A failing logout is only printed; the close operation still ends the
					// program.
					Client_View.this.cf.leave();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		this.frame.setVisible(true);
	}
}
