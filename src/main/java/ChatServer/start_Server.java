/*
 * Starts the chat server. It creates an RMI registry on the default port inside this JVM and binds
 * a new Server_Framework as "myabc" at the local host address. It then opens the server window on
 * that same object. Any failure in these steps is printed, and the steps after it do not run.
 */
package ChatServer;

import ChatServer.Controller.Server_Framework;
import ChatServer.View.Server_View;

import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class start_Server {

    private static Server_View SV;
    private static Server_Framework SF;

    public static void main(String[] args)
    {
        try{
            // createRegistry throws when the port is already taken, which ends startup through the
            // catch.
            LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
            InetAddress IP = InetAddress.getLocalHost();
            System.out.println("IP of my system is : "+IP.getHostAddress());

            SF = new Server_Framework();
            // rebind replaces any object already bound under this name; clients look up this same
            // URL.
            Naming.rebind("rmi://"+IP.getHostAddress()+"/myabc",SF);
            System.out.println("[System] Chat Server is ready.");

            SV = new Server_View();
            SV.makeGUI(SF);



        }catch(Exception e)
        {
            System.out.println("Chat Server failed:\n" + e);
        }
    }
}
