package ChatClient;

import ChatClient.Controller.Client_Framework;
import ChatClient.View.Client_View;

import Interfaces.Server_Int;

import java.net.InetAddress;
import java.rmi.Naming;

import javax.swing.JOptionPane;

public class start_Client {

    private static Client_View CV;
    private static Client_Framework CF;

    public static void main(String[] args)
    {
        try{
            // The server window shows its IP, and start_Server binds itself there as myabc.
            String address = ask("Server IP:");
            Server_Int server = (Server_Int) Naming.lookup("rmi://"+address+"/myabc");

            CF = new Client_Framework(ask("User name:"), server);
            InetAddress IP = InetAddress.getLocalHost();
            // login answers 1 while the name is taken, 0 once logged in.
            while (server.login(CF, IP.getHostAddress()) == 1)
            {
                CF.setName(ask("The name " + CF.getName() + " is taken, choose another:"));
            }
            System.out.println("[System] Chat Client is ready.");

            CV = new Client_View();
            CV.makeGUI(CF);

        }catch(Exception e)
        {
            System.out.println("Chat Client failed:\n" + e);
            System.exit(1);
        }
    }

    /**
     * Cancelling a question ends the program.
     */
    private static String ask(String question) {
        String answer = JOptionPane.showInputDialog(question);
        if (answer == null) System.exit(0);
        return answer;
    }
}
