/*
 * A real FTP server for tries and tests (Apache FtpServer): one user with write access whose home
 * is the given folder, on localhost.
 * Usage: stubs.FtpStandIn <folder> <user> <password> [<port>, 2121 when left out]
 */
package stubs;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.List;

public class FtpStandIn {

    public static void main(String[] args) throws Exception {
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 2121;
        start(new File(args[0]), args[1], args[2], port);
        System.out.println("FTP server on localhost:" + port + " over " + new File(args[0]).getAbsolutePath());
    }

    public static FtpServer start(File home, String user, String password, int port) throws Exception {
        home.mkdirs();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser account = new BaseUser();
        account.setName(user);
        account.setPassword(password);
        account.setHomeDirectory(home.getAbsolutePath());
        account.setAuthorities(List.<Authority>of(new WritePermission()));
        factory.getUserManager().save(account);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }
}
