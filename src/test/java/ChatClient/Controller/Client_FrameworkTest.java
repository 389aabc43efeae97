package ChatClient.Controller;

import ChatServer.Controller.Server_Framework;

import Interfaces.Server_Int;

import java.io.File;
import java.nio.file.Files;
import java.rmi.server.RemoteObject;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The server and the clients talk through their RMI stubs on this machine, as the programs do.
 */
public class Client_FrameworkTest {

	static {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Server_Framework sf;
	private Server_Int server;

	@Before
	public void setUp() throws Exception {
		sf = new Server_Framework();
		server = (Server_Int) RemoteObject.toStub(sf);
	}

	private Client_Framework login(String name) throws Exception {
		Client_Framework c = new Client_Framework(name, server);
		assertEquals(0, server.login(c, "127.0.0.1"));
		return c;
	}

	/** Waits for the callbacks the client put on the event queue. */
	private static List<Object> items(JList list) throws Exception {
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
		assertEquals(1, server.login(other, "127.0.0.1"));
		other.setName("bruno");
		assertEquals(0, server.login(other, "127.0.0.1"));

		assertEquals(List.of("anna", "bruno"), items(anna.getUsersList()));
		assertEquals(List.of("anna", "bruno"), items(other.getUsersList()));
		assertEquals("You have Connected successfully.", items(other.getChatClient()).get(0));
		assertTrue(last(anna.getChatClient()).toString().matches("\\(\\d\\d\\.\\d\\d\\)bruno has just connected\\."));
	}

	@Test
	public void chatReachesEveryClientStampedOnce() throws Exception {
		Client_Framework anna = login("anna");
		Client_Framework bruno = login("bruno");
		bruno.send("hello");
		assertTrue(last(anna.getChatClient()).toString().matches("\\(\\d\\d\\.\\d\\d\\)bruno: hello"));
		assertTrue(last(bruno.getChatClient()).toString().matches("\\(\\d\\d\\.\\d\\d\\)bruno: hello"));
	}

	@Test
	public void leavingDropsTheClientAndItsFile() throws Exception {
		sf.setPath(folder.getRoot().getPath());
		Files.writeString(new File(folder.getRoot(), "a.txt").toPath(), "alpha");
		Client_Framework anna = login("anna");
		Client_Framework bruno = login("bruno");
		server.ChoosedFile("a.txt", anna);
		anna.getCodeArea().setText("unsaved");

		anna.leave();
		assertEquals("", anna.getBound());
		assertTrue(last(bruno.getChatClient()).toString().matches("\\(\\d\\d\\.\\d\\d\\)anna has just Disconnected\\."));
		assertEquals(List.of("bruno"), items(bruno.getUsersList()));
		// anna is no longer the file's father, so bruno reads the file itself.
		server.ChoosedFile("a.txt", bruno);
		items(bruno.getChatClient());
		assertEquals("alpha", bruno.getTextArea());
	}

	@Test
	public void massiveLogoutDisconnectsEveryClient() throws Exception {
		Client_Framework anna = login("anna");
		login("bruno");
		sf.MassiveLogout();
		assertTrue(sf.getConnected().isEmpty());
		assertTrue(items(anna.getChatClient()).contains("You have DisConnected successfully."));
	}
}
