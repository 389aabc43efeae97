/*
 * An RMI server that keeps v, the connected clients, and Fb, which ties each shared file name to
 * the clients editing it. login and logout maintain v and push the updated user list to every
 * client. publish sends chat either to all of v or, for a bound client, only to the clients on its
 * file. ChoosedFile binds a client to a file under the server folder: the first opener gets the
 * contents from disk, and later ones get the father's current text. Unboud undoes a binding and
 * drops any binding left empty. publishCode and publishWait relay to the other clients on the same
 * file. File names pass through fileInFolder, so they resolve inside the folder.
 */
package ChatServer.Controller;

import Appoggio.File_bound;

import Interfaces.Client_Int;
import Interfaces.Server_Int;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.swing.filechooser.FileSystemView;

public class Server_Framework extends UnicastRemoteObject implements Server_Int
{
	/**
	 * Raw Vector of Client_Int in connection order; getConnected returns it as is, and updateUsers
	 * sends it whole.
	 */
	private Vector v = new Vector();
	/**
	 * Empty until setPath is called; saveFile refuses to write while it is empty.
	 */
	private String path ="";
	/**
	 * Holds at most one entry per file name, because ChoosedFile adds an entry only when no entry
	 * matches. Unboud removes an entry once its last client leaves.
	 */
	private List<File_bound> Fb;


	public void setPath(String P) {
		this.path = P;
	}
	
	public Server_Framework() throws RemoteException {
		Fb=new ArrayList<File_bound>();
	}

	/**
	 * Returns the entry whose name equals the client's bound name, or null when none matches or
	 * getBound fails.
	 */
	private File_bound getFile_bound(Client_Int client) {
		for(int i=0; i<this.Fb.size(); i++){
			try {
				if (client.getBound().equals(this.Fb.get(i).getFile())) {
				    return this.Fb.get(i);
                }
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * N picks the action, and only 1 is handled: it sends s with a square-bracket time prefix, so
	 * "hi" at 14:05 becomes "[14.05]hi". Any other N sends nothing. Each client's failure is
	 * ignored so the loop reaches the rest.
	 */
	private void doBound(File_bound fb,String s, int N) {
		List<Client_Int> client=fb.getBounded();
		int bounded_size=fb.getBounded().size();
		for(int j=0 ; j<bounded_size; j++) {
			try {
				switch (N) {
					case 1:
						client.get(j).tell("[" + new SimpleDateFormat("HH.mm").format(new Date()) + "]"+s);
						break;

				}
			}catch (Exception e) {}
		}

	}



    @Override
    public int login(Client_Int a, String Client_IP) throws RemoteException
	{
		if(v != null)
		{
			for(int i=0;i<v.size();i++) // avoid a second client with the same name
			{
				String name;
				try {
					name = ((Client_Int) v.get(i)).getName();
				} catch (RemoteException e) {
					// A client that no longer answers, as when its program was killed, is dropped.
					v.remove(i--);
					continue;
				}
				// A duplicate name returns 1 without adding a; 0 means the login was accepted.
				if(name.equals(a.getName()))
				{
					return 1;
				}
			}
		}
		System.out.println(a.getName()+"  got connected with IP "+Client_IP);
		a.tell("You have Connected successfully.");
		// publish runs before a is added, so an announcement sent to all of v doesn't reach a
		// itself.
		publish(a.getName()+" has just connected.",a);
		v.add(a);

		// Every client, the new one included, receives the full updated vector.
		for(int i=0;i<v.size();i++)
		{
			try {
				((Client_Int) v.get(i)).updateUsers(v);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return 0;
	}

	@Override
	public int logout(Client_Int a) throws RemoteException
	{
		System.out.println(a.getName()+"  disconnected....");
		a.tell("You have DisConnected successfully.");
		publish(a.getName()+" has just Disconnected.",a);
		// After the removal, the remaining clients get the reduced list; logout returns 1 in every
		// case.
		v.remove(a);
		
		if(v != null)
		{
			for(int i=0;i<v.size();i++)
			{
				try {
					((Client_Int) v.get(i)).updateUsers(v);		
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return 1;
	}
	
	@Override
	public void publish(String s ,Client_Int client) throws RemoteException 
	{
		 // A bound client's message reaches only the clients on its file; an unbound client's
		 // message goes to everyone in v.
		 if(!client.getBound().equals(""))
		 {
			 File_bound fb=getFile_bound(client);
			 doBound(fb,s,1);
		 }
		 
		 else if(!v.isEmpty()) {
			for(int i=0;i<v.size();i++)
			{
				 try 
				 {
					 // Adds "(HH.mm)" unless s already has '(' at index 0 and ')' at index 6.
					 // Because s is reassigned, only the first pass adds it; for example, "hi"
					 // becomes "(14.05)hi", and later passes leave it unchanged.
					 if (s.length()<7 || s.charAt(0)!='(' || s.charAt(6)!=')') s="(" + new SimpleDateFormat("HH.mm").format(new Date()) + ")"+s;


					 ((Client_Int) v.get(i)).tell(s);
				 } 
				 catch (Exception e) {}
			}
		 }
	}
	
	@Override
	public Vector getConnected() throws RemoteException {
		return v;
	}

	/**
	 * Each Disconnect makes that client leave v. A client whose Disconnect fails is removed here,
	 * so the loop ends.
	 */
	@Override
	public void MassiveLogout() throws RemoteException {
		if(v != null)
		{	
			while(!v.isEmpty())
			{
				Client_Int c = (Client_Int) v.get(0);
				try {
					System.out.println(c.getName());
					c.Disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					v.remove(c);
				}
			}
		}
			
	}

	@Override
	public synchronized void Unboud(String fb, Client_Int c) throws RemoteException {
		boolean flag=true;
		try {
			// The flag stops the search at the first match, since Fb has at most one entry per
			// name.
			for (int i = 0; i < this.Fb.size() && flag; i++) {
			    if (fb.equals(this.Fb.get(i).getFile())) {

					this.Fb.get(i).removeClient(c);
                    // The client is cleared and then refreshed on its own, because
                    // BoundChatRefresh reaches only the clients still on the file.
                    c.setBound("");
			    	this.BoundChatRefresh(fb);
                    c.updateUsers(this.v);
			    	// Dropping the empty binding means the next ChoosedFile for this name reads
			    	// the file from disk again.
			    	if (this.Fb.get(i).Bounded_Size() == 0) this.Fb.remove(this.Fb.get(i));
			    	flag = false;
                }
			}
		}catch (Exception e) { System.out.println(e);
            e.printStackTrace();
        }
	}

	//metodo per restituire i path con i nomi dei file per la scelta del file 

	private FileSystemView fs = FileSystemView.getFileSystemView();
		
	@Override
	public File[] getFiles(File dir, boolean useFileHiding)
	{
		// Delegates to the platform FileSystemView; when useFileHiding is true, hidden files are
		// left out.
		return fs.getFiles(dir, useFileHiding);
	}

	@Override
	public synchronized boolean  ChoosedFile(String file, Client_Int c) throws RemoteException {
		// An empty name, or one that resolves outside the folder, returns false and changes
		// nothing.
		if(file.isEmpty()) return false;
		File f1 = fileInFolder(file);
		if(f1 == null) return false;

		boolean flag=true;
		int pos=0;
		String text = "";
		for(int i=0; i<this.Fb.size() && flag; i++){
			if(file.equals(this.Fb.get(i).getFile())){
			    pos=i;

				flag=false;
            }
		}

		if(flag==true) {                      // nessuno ha aperto quel file
			char[] in = new char[0];
			// The file is not bound when it can't be read. Its length counts bytes, so only the
			// chars read are kept.
			try (FileReader fr = new FileReader(f1)) {
				in = new char[(int) f1.length()];
				in = Arrays.copyOf(in, Math.max(fr.read(in), 0));
			} catch (FileNotFoundException e) { e.printStackTrace(); return false; }
			  catch (IOException e) {e.printStackTrace(); return false; }
			// The binding is added only after the read succeeds, with c as its first client and so
			// its father.
			this.Fb.add(new File_bound(file,c));
			for (int i=0; i<in.length; i++) text+=in[i];
			c.tellFile(text);
			// The client receives the text before it is marked bound, and the user list is
			// refreshed last.
			c.setBound(file);
			BoundChatRefresh(file);


			return true;
		}else{     // qualche client ha già aperto il file

		    // A client already on the file gets nothing new, and the call still returns true.
		    if(!this.Fb.get(pos).Client_Bound(c) ) {   //se non lo ha il client gia aperto gli fornisco il testo aggiornato dal padre


		    	// A joiner gets the father's live text area rather than the disk copy, so unsaved
		    	// edits are included.
		    	text=this.Fb.get(pos).getFather().getTextArea();
		    	this.Fb.get(pos).addClient(c);
		    	c.tellFile(text);
                c.setBound(this.Fb.get(pos).getFile());
				BoundChatRefresh(this.Fb.get(pos).getFile());
            }
            // se ho già il file aperto continuo a lavorare sul mio file

			return true;
		}
	}

	@Override
	public String getFilesPath() throws RemoteException {
		return path;
	}


	@Override
	public void publishCode(String s, Client_Int client) throws RemoteException {
		boolean flag=true;
		// The sender is skipped by name, not by reference. An unbound sender matches no entry,
		// because ChoosedFile never binds an empty name, so nothing is sent.
		for(int i=0; i<this.Fb.size() && flag; i++){
			if(client.getBound().equals(this.Fb.get(i).getFile())){
				List<Client_Int> client_list=this.Fb.get(i).getBounded();
				int bounded_size=this.Fb.get(i).getBounded().size();
				for(int j=0; j<bounded_size;j++) {
					try {
						if(!Objects.equals(client_list.get(j).getName(), client.getName())) client_list.get(j).tellCode(s);
					} catch (Exception e) { }
				}
				flag=false;
			}
		}
	}

	public void print_Bound() {
		for(int i=0; i<this.Fb.size();i++){
			this.Fb.get(i).print_Bound();
		}
	}

	/**
	 * Same walk as publishCode, but it calls tellWait on the other clients of the sender's file.
	 */
	@Override
	public void publishWait(String s ,Client_Int c) throws RemoteException {
		boolean flag=true;
		for(int i=0; i<this.Fb.size() && flag; i++){
			if(c.getBound().equals(this.Fb.get(i).getFile())){
				List<Client_Int> cl=this.Fb.get(i).getBounded();
				int bounded_size=this.Fb.get(i).getBounded().size();
				for(int j=0;j<bounded_size;j++) {
					try {
					    if(!Objects.equals(cl.get(j).getName(), c.getName())) cl.get(j).tellWait(s);
					} catch (Exception e) { }
				}

				flag=false;
			}
		}
	}

	@Override                    // salva solo se è stata scelta la cartella del server
	public boolean saveFile(String file, String text) throws RemoteException {
		if(!this.path.equals("")) {
			// A name that resolves outside the folder returns false before any file is opened.
			File f= fileInFolder(file);
			if (f == null) return false;
			try (FileWriter fw = new FileWriter(f)) {
				fw.write(text);
				fw.close();
				return true;
			}
			catch (IOException e) {e.printStackTrace(); }
            return false;
		}
		else return false;
	}


	/**
	 * Canonical paths resolve ".." and links before the check. With folder "/srv/f", "a/b.txt" is
	 * allowed, "../x" becomes "/srv/x" and returns null, and "." is the folder itself and returns
	 * null.
	 */
	private File fileInFolder(String file) {
		try {
			File base = new File(this.path + File.separatorChar).getCanonicalFile();
			File f = new File(base, file).getCanonicalFile();
			return f.toPath().startsWith(base.toPath()) && !f.equals(base) ? f : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends the whole connected list to each client on the named file, ignoring each client's
	 * failure.
	 */
	private void BoundChatRefresh (String bound_name) {
		boolean flag=true;
		for(int i=0; i<this.Fb.size() && flag; i++){
			if(bound_name.equals(this.Fb.get(i).getFile())){
				List<Client_Int> cl=this.Fb.get(i).getBounded();
				int bounded_size=this.Fb.get(i).getBounded().size();
				for(int j=0;j<bounded_size;j++) {
					try {
						cl.get(j).updateUsers(this.v);
					} catch (Exception e) { }
				}
				flag=false;
			}
		}
	}



}
