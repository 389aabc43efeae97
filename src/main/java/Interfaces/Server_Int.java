/*
 * Remote contract the chat server exposes to clients: log in and out, broadcast chat, code and
 * wait messages, list connected users, browse files under the root directory, choose, release and
 * save a file, and log everyone out at once.
 */
package Interfaces;

import java.io.File;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

public interface Server_Int extends Remote{
	/**
	 * The client passes its own remote stub so the server can call it back later through
	 * Client_Int.
	 */
	public int login(Client_Int user, String Client_IP) throws RemoteException;
	
	public int logout(Client_Int user) throws RemoteException;
	
	public void publish(String string, Client_Int user) throws RemoteException;

	public Vector getConnected()throws RemoteException;

	public void MassiveLogout() throws RemoteException;

	public void Unboud(String file, Client_Int user)throws RemoteException;
	
	/**
	 * File arrays can cross RMI because File is serializable.
	 */
	public File[] getFiles(File dir,boolean useFileHiding) throws RemoteException;

	public boolean ChoosedFile(String file,Client_Int user) throws RemoteException;

	public String getFilesPath()throws RemoteException;

	public void publishCode(String text, Client_Int user)throws RemoteException;
	
	public void publishWait(String text, Client_Int user)throws RemoteException;

	public boolean saveFile(String file, String text) throws RemoteException;
}
