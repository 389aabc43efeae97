/*
 * Remote callback contract a chat client exports so the server can push chat text, file contents,
 * code and wait notices to it, refresh its user list, force it to disconnect, and read or set the
 * file it is bound to.
 */
package Interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.JList;

public interface Client_Int extends Remote {
	
	public void tell(String s) throws RemoteException;
	
	public String getName() throws RemoteException;
	
	public void setName(String s) throws RemoteException;
	
	public JList getChatClient()throws RemoteException;

	public void updateUsers(Vector users)throws RemoteException ;

	public void Disconnect() throws RemoteException;

	public Server_Int getServer()throws RemoteException;

	public void tellFile(String text) throws RemoteException ;

	public String getTextArea() throws RemoteException;

	/**
	 * setBound and getBound store and read the client's current file name as a string.
	 */
	public void setBound(String file)throws RemoteException;
	
	public String getBound()throws RemoteException;

	public void tellCode(String text) throws RemoteException;
	
	public void tellWait(String message) throws RemoteException;

}
