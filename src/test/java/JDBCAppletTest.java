/*
 * Drives JDBCApplet through its window against a Derby network server started once for the class.
 * The server listens on a free loopback port, and a network URL naming an in-memory database on
 * that server is published as a system property before any applet is launched. Each test launches
 * the applet via main, locates its frame, submits SQL by firing an action event at button1, and
 * reads the result area. Each applet is stopped and hidden after its test, and the server is shut
 * down after the class.
 */
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class JDBCAppletTest
{
  static NetworkServerControl server;
  JDBCApplet applet;

  @BeforeClass
  public static void startNetworkServer() throws Exception
  {
    int port;
    // Binding port 0 lets the operating system choose a free port; the socket is closed at once so
    // the Derby server can bind that port.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("localhost")))
    {
      port = socket.getLocalPort();
    }
    server = new NetworkServerControl(InetAddress.getByName("localhost"), port);
    server.start(null);
    // start does not wait until the server accepts connections, so ping is retried every 100 ms.
    // After 50 tries, about five seconds, the last failure is rethrown and the class fails to set
    // up.
    for (int tries = 1; ; tries++)
    {
      try
      {
        server.ping();
        break;

      } catch (Exception e) {

        if (tries == 50)
          throw e;
        Thread.sleep(100);
      }
    }
    // The double slash after the cloudscape prefix selects the network form of the URL. The
    // memory: database lives only in the server process, so the fixed table name fruit is new on
    // every run.
    System.setProperty("DBConnectionURL",
                       "jdbc:cloudscape://localhost:" + port + "/memory:jdbcAppletDB;create=true");
  }

  @AfterClass
  public static void stopNetworkServer() throws Exception
  {
    server.shutdown();
  }

  @Before
  public void startApplet()
  {
    JDBCApplet.main(new String[0]);
    for (Frame frame : Frame.getFrames())
    {
      if (frame.isShowing() && frame.getComponent(0) instanceof JDBCApplet)
        applet = (JDBCApplet) frame.getComponent(0);
    }
  }

  @After
  public void closeApplet()
  {
    // stop closes conn, as stopClosesTheConnectionAndStartOpensItAgain checks, so no test leaves
    // its connection open on the shared server.
    applet.stop();
    applet.getParent().setVisible(false);
  }

  private String execute(String sql)
  {
    applet.queryTextArea.setText(sql);
    applet.button1.dispatchEvent(new ActionEvent(applet.button1, ActionEvent.ACTION_PERFORMED, ""));
    return applet.resultTextArea.getText();
  }

  @Test
  public void executesStatementsOverTheNetwork()
  {
    assertTrue(applet.resultTextArea.getText(),
               applet.resultTextArea.getText().contains("Successfully Connected to Cloudscape"));
    execute("create table fruit (id int, name varchar(20))");
    execute("insert into fruit values (1, 'apple'), (2, 'pear')");

    String result = execute("select id, name from fruit");
    assertTrue(result, result.contains("1          |apple"));
    assertTrue(result, result.contains("2          |pear"));
    assertTrue(applet.statusField.getText(), applet.statusField.getText().startsWith("Elapsed Time: "));
  }

  @Test
  public void badStatementShowsTheSQLException()
  {
    String result = execute("select * from no_such_table");
    // startsWith rather than contains, so the exception report must be the start of the result
    // text.
    assertTrue(result, result.startsWith("SQLException thrown:"));
    assertTrue(result, result.contains("Table/View 'NO_SUCH_TABLE' does not exist."));
  }

  @Test
  public void stopClosesTheConnectionAndStartOpensItAgain() throws Exception
  {
    applet.stop();
    assertTrue(applet.conn.isClosed());
    applet.start();
    String result = execute("create table restarted (id int)");
    // An update count of zero shows that start opened a working connection again after stop closed
    // it.
    assertTrue(result, result.contains("0 rows inserted/updated/deleted"));
  }
}
