/*
 * Tests the client framework against a real Server_Framework in this JVM, reached through its RMI
 * stub so that server calls and the callbacks to clients cross RMI threads as between separate
 * programs. Each test logs clients in, drives server calls or Swing dialogs, then drains the event
 * queue before reading lists, text areas and status labels, because client callbacks reach Swing
 * through invokeLater. Dialogs are driven by posting the action with invokeLater, searching
 * showing windows for a component by type and button text, and clicking it. tearDown disposes
 * every window so later searches never find stale ones.
 */
package ChatClient.Controller;

import ChatServer.Controller.Server_Framework;

import Interfaces.Server_Int;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The server and the clients talk through their RMI stubs on this machine, as the programs do.
 */
public class Client_FrameworkTest {

	static {
		// Exported objects put the loopback address in their stubs, so callbacks do not depend on
		// how the host name resolves.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
	}

	/**
	 * A fresh folder per test, removed afterwards, serves as both the server folder and the local
	 * save target.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Server_Framework sf;
	private Server_Int server;

	@Before
	public void setUp() throws Exception {
		sf = new Server_Framework();
		// Calls through the stub go over RMI as from the client program; sf is kept for the
		// methods the tests call directly.
		server = (Server_Int) RemoteObject.toStub(sf);
	}

	@After
	public void tearDown() {
		for (Window w : Window.getWindows()) w.dispose();
	}

	/**
	 * Calling it again only adds a file, since the server path stays the same folder.
	 */
	private File folderWith(String name, String text) throws Exception {
		sf.setPath(folder.getRoot().getPath());
		Files.writeString(new File(folder.getRoot(), name).toPath(), text);
		return folder.getRoot();
	}

	private Client_Framework login(String name) throws Exception {
		Client_Framework c = new Client_Framework(name, server);
		// 0 means logged in; a taken name fails the test here.
		assertEquals(0, server.login(c, "127.0.0.1"));
		return c;
	}

	/** Waits for the callbacks the client put on the event queue. */
	private static List<Object> items(JList list) throws Exception {
		// Waiting for an empty task returns only after every task queued before it, such as the
		// client's invokeLater updates.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
		List<Object> items = new ArrayList<Object>();
		ListModel model = list.getModel();
		for (int i = 0; i < model.getSize(); i++) items.add(model.getElementAt(i));
		return items;
	}

	private static Object last(JList list) throws Exception {
		List<Object> items = items(list);
		return items.get(items.size() - 1);
	}

	@Test
	public void loginAsksAgainForATakenName() throws Exception {
		Client_Framework anna = login("anna");
		Client_Framework other = new Client_Framework("anna", server);
		// 1 while anna holds the name; the same object then logs in under a new one.
		assertEquals(1, server.login(other, "127.0.0.1"));
		other.setName("bruno");
		assertEquals(0, server.login(other, "127.0.0.1"));

		assertEquals(List.of("anna", "bruno"), items(anna.getUsersList()));
		assertEquals(List.of("anna", "bruno"), items(other.getUsersList()));
		assertEquals("You have Connected successfully.", items(other.getChatClient()).get(0));
		// Server-wide lines carry a stamp of two digits, a dot and two digits in round brackets,
		// e.g. (09.41)bruno has just connected.
		assertTrue(last(anna.getChatClient()).toString().matches("\\(\\d\\d\\.\\d\\d\\)bruno has just connected\\."));

		// bruno's program dies without logging out.
		UnicastRemoteObject.unexportObject(other, true);
		// bruno's unexported object cannot answer getName, so anna's updateUsers leaves it out of
		// the list.
		login("carla");
		assertEquals(List.of("anna", "carla"), items(anna.getUsersList()));
	}

	@Test
	public void chatReachesEveryClientStampedOnce() throws Exception {
		Client_Framework anna = login("anna");
		Client_Framework bruno = login("bruno");
		bruno.send("hello");
		// The sender receives its own line too, stamped once rather than once more per receiver.
		assertTrue(last(anna.getChatClient()).toString().matches("\\(\\d\\d\\.\\d\\d\\)bruno: hello"));
		assertTrue(last(bruno.getChatClient()).toString().matches("\\(\\d\\d\\.\\d\\d\\)bruno: hello"));
	}

	@Test
	public void leavingDropsTheClientAndItsFile() throws Exception {
		folderWith("a.txt", "alpha");
		Client_Framework anna = login("anna");
		Client_Framework bruno = login("bruno");
		server.ChoosedFile("a.txt", anna);
		anna.getCodeArea().setText("unsaved");

		anna.leave();
		// Client_Framework.leave never resets bound itself, so the server cleared it during the
		// unbind.
		assertEquals("", anna.getBound());
		assertTrue(last(bruno.getChatClient()).toString().matches("\\(\\d\\d\\.\\d\\d\\)anna has just Disconnected\\."));
		assertEquals(List.of("bruno"), items(bruno.getUsersList()));
		// anna is no longer the file's father, so bruno reads the file itself.
		server.ChoosedFile("a.txt", bruno);
		items(bruno.getChatClient());
		assertEquals("alpha", bruno.getTextArea());
	}

	/**
	 * Each client's Disconnect calls logout while MassiveLogout is still running, so a hang fails
	 * the test instead of stalling the run.
	 */
	@Test(timeout = 20000)
	public void massiveLogoutDisconnectsEveryClient() throws Exception {
		Client_Framework anna = login("anna");
		login("bruno");
		// carla cannot answer, so MassiveLogout must get past a failing client.
		UnicastRemoteObject.unexportObject(login("carla"), true);
		sf.MassiveLogout();
		assertTrue(sf.getConnected().isEmpty());
		// These clients sit in no window, so Disconnect posts no dispose or System.exit and the
		// run continues.
		assertTrue(items(anna.getChatClient()).contains("You have DisConnected successfully."));
	}

	/**
	 * Like Runnable but allowed to throw, so remote calls can be posted; later rethrows failures
	 * as RuntimeException on the event thread.
	 */
	interface Job { void run() throws Exception; }

	/** Runs a job on the event queue without waiting, as a click does; it may open a modal dialog. */
	private static void later(final Job job) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					job.run();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** The first component of that type in a showing window, waiting up to five seconds for it. */
	private static <T extends Component> T find(Class<T> type, Class<? extends Window> window) throws Exception {
		// 50 tries of draining the queue, searching and sleeping 100 ms give about five seconds.
		return find(type, window, null, 50);
	}

	/** No such component in a showing window once the event queue is empty. */
	private static void assertNone(Class<? extends Component> type) throws Exception {
		// A single try: drain the queue once, search the showing frames, then give up.
		assertNull(find(type, JFrame.class, null, 1));
	}

	private static <T extends Component> T find(Class<T> type, Class<? extends Window> window, String text, int tries) throws Exception {
		for (int i = 0; i < tries; i++) {
			SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
			for (Window w : Window.getWindows()) {
				// Window.getWindows can still list disposed windows, so only showing ones are
				// searched.
				T found = w.isShowing() && window.isInstance(w) ? find(w, type, text) : null;
				if (found != null) return found;
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			// Depth-first, so the first match in component order wins over deeper children of
			// later siblings.
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) return type.cast(child);
			T found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null) return found;
		}
		return null;
	}

	private static void click(String text) throws Exception {
		// Only frames are searched; JOptionPane dialogs are JDialogs, so their buttons are never
		// clicked here.
		final AbstractButton button = find(AbstractButton.class, JFrame.class, text, 50);
		later(new Job() { public void run() { button.doClick(); } });
		// Runs after the click, or inside the modal dialog that the click opens.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
	}

	private static String dialogMessage() throws Exception {
		JOptionPane pane = find(JOptionPane.class, Window.class);
		// Disposing the dialog ends its modal loop, so the job that opened it can return.
		SwingUtilities.getWindowAncestor(pane).dispose();
		return pane.getMessage().toString();
	}

	private void choose(final Client_Framework c, String file) throws Exception {
		later(new Job() { public void run() throws Exception { c.chooseFile(); } });
		// chooseFile's chooser shows the file names in a combo box inside a frame; select one,
		// then press Choose.
		find(JComboBox.class, JFrame.class).setSelectedItem(file);
		click("Choose");
		// Drains the queue so the file text sent back by the server is already in the code area.
		items(c.getChatClient());
	}

	@Test
	public void chooseFileJoinsTheClientsOnIt() throws Exception {
		final Client_Framework anna = login("anna");
		Client_Framework bruno = login("bruno");
		later(new Job() { public void run() throws Exception { anna.chooseFile(); } });
		// With no folder set, chooseFile stops after this message and opens no chooser.
		assertEquals("Server folder not choosed", dialogMessage());
		assertNone(JComboBox.class);

		folderWith("a.txt", "alpha");
		folderWith("b.txt", "beta");
		choose(anna, "a.txt");
		assertEquals("alpha", anna.getTextArea());
		assertEquals("a.txt", anna.getBound());
		// Set directly, so nothing is sent; bruno still gets this text, taken from anna's area
		// rather than from disk.
		anna.getCodeArea().setText("alpha edited");
		choose(bruno, "a.txt");
		assertEquals("alpha edited", bruno.getTextArea());
	}

	private static void type(final JTextArea area, final boolean pressed) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Listeners are called directly with a made-up key event, so the key itself never
				// changes the area's text.
				KeyEvent e = new KeyEvent(area, pressed ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a');
				for (KeyListener l : area.getKeyListeners()) {
					if (pressed) l.keyPressed(e); else l.keyReleased(e);
				}
			}
		});
	}

	@Test
	public void typingReachesOnlyTheClientsOnTheFile() throws Exception {
		folderWith("a.txt", "alpha");
		folderWith("b.txt", "beta");
		Client_Framework anna = login("anna");
		Client_Framework bruno = login("bruno");
		Client_Framework carla = login("carla");
		server.ChoosedFile("a.txt", anna);
		server.ChoosedFile("a.txt", bruno);
		server.ChoosedFile("b.txt", carla);

		// Set first because keyReleased sends the whole area, not the key.
		anna.getCodeArea().setText("alpha!");
		type(anna.getCodeArea(), true);
		items(bruno.getChatClient());
		// keyPressed reaches bruno, bound to the same file, only as a status line; carla on b.txt
		// sees nothing.
		assertEquals("anna is writing...", bruno.getStatusLabel().getText());
		assertEquals(" ", carla.getStatusLabel().getText());
		type(anna.getCodeArea(), false);
		items(bruno.getChatClient());
		assertEquals("alpha!", bruno.getTextArea());
		// tellCode replaced bruno's text and put the status back to one space.
		assertEquals(" ", bruno.getStatusLabel().getText());
		assertEquals("beta", carla.getTextArea());
	}

	@Test
	public void fileChatStampsEachReceiverOnce() throws Exception {
		folderWith("a.txt", "alpha");
		// carla logs in but never binds, so chat on the file must skip her.
		Client_Framework[] clients = { login("anna"), login("bruno"), login("dario") };
		Client_Framework carla = login("carla");
		for (Client_Framework c : clients) server.ChoosedFile("a.txt", c);
		clients[0].send("hi");
		for (Client_Framework c : clients) {
			// Chat among clients on a file is stamped in square brackets, unlike the round
			// brackets of server-wide chat.
			assertTrue(last(c.getChatClient()).toString().matches("\\[\\d\\d\\.\\d\\d\\]anna: hi"));
		}
		assertFalse(last(carla.getChatClient()).toString().endsWith("anna: hi"));
	}

	@Test
	public void saveOnServerWritesTheFileAndMovesTheClient() throws Exception {
		final Client_Framework anna = login("anna");
		Client_Framework bruno = login("bruno");
		later(new Job() { public void run() { anna.saveOnServer(); } });
		find(JTextField.class, JFrame.class).setText("c.txt");
		click("Save");
		assertEquals("Save not done, server folder not choosed", dialogMessage());

		File dir = folderWith("a.txt", "alpha");
		// saveFile returns false for a name leading out of the folder and for an empty name.
		assertFalse(sf.saveFile("../x.txt", "out"));
		assertFalse(sf.saveFile("", "out"));
		server.ChoosedFile("a.txt", anna);
		server.ChoosedFile("a.txt", bruno);
		items(anna.getChatClient());
		later(new Job() { public void run() { anna.saveOnServer(); } });
		find(JTextField.class, JFrame.class).setText("c.txt");
		click("Save");
		assertNone(JTextField.class);
		// The saved text is anna's area, filled from a.txt by ChoosedFile, now written as c.txt.
		assertEquals("alpha", Files.readString(new File(dir, "c.txt").toPath()));
		// Saving on the server also rebinds anna to the new file.
		assertEquals("c.txt", anna.getBound());
		// anna left a.txt, so bruno's chat on it no longer reaches her.
		bruno.send("still there?");
		assertFalse(last(anna.getChatClient()).toString().endsWith("still there?"));
	}

	@Test
	public void saveLocalWritesIntoTheChosenDirectory() throws Exception {
		final Client_Framework anna = new Client_Framework("anna", server);
		anna.getCodeArea().setText("local text");
		Job save = new Job() { public void run() { anna.saveLocal(); } };
		later(save);
		// Cancelling must leave no name window behind.
		final JFileChooser cancelled = find(JFileChooser.class, Window.class);
		later(new Job() { public void run() { cancelled.cancelSelection(); } });
		assertNone(JTextField.class);

		final File dir = folder.newFolder("local");
		later(save);
		final JFileChooser chooser = find(JFileChooser.class, Window.class);
		later(new Job() { public void run() { chooser.setSelectedFile(dir); chooser.approveSelection(); } });
		JTextField name = find(JTextField.class, JFrame.class);
		// Save with the name field empty keeps the window open, as the next check shows.
		click("Save");
		assertTrue(name.isShowing());
		name.setText("out.txt");
		click("Save");
		assertNone(JTextField.class);
		// The file holds the code area's text, because saveLocal hands getTextArea to the namer.
		assertEquals("local text", Files.readString(new File(dir, "out.txt").toPath()));
	}
}
