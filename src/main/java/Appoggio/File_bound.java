/*
 * Pairs one file name with the clients currently bound to it, kept in the order they were added.
 * The first client in the list is returned as the father, and the server takes the current text
 * for new joiners from it. The server adds and removes clients here as they choose or leave the
 * file.
 */
package Appoggio;

import Interfaces.Client_Int;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class File_bound {

    private String file = "";
    private List<Client_Int> client = new ArrayList<Client_Int>();

    public File_bound( String f, Client_Int c) {
        this.file=f;
        this.client.add(c);

    }

    public File_bound() {
        this.file="";
    }

    public void addClient(Client_Int c) {this.client.add(c);}

    public void removeClient(Client_Int c) {this.client.remove(c);}

    public String getFile() {return this.file;}

    /**
     * Returns the earliest client still bound; on an empty list get(0) throws
     * IndexOutOfBoundsException.
     */
    public Client_Int getFather() {return this.client.get(0);}

    public boolean Client_Bound (Client_Int c) {

        return this.client.contains(c) ;
    }

    public void print_Bound() {
        System.out.println("Bound file "+file);
        for(int i=0;i<this.client.size();i++){
           try {
               System.out.println(this.client.get(i).getName());
           } catch (RemoteException e) {
               e.printStackTrace();
           }
        }
    }


    /**
     * Returns the live list itself, so changes made through it change this binding.
     */
    public List<Client_Int> getBounded() {return this.client; }

    public int Bounded_Size() {return this.client.size();}
}
