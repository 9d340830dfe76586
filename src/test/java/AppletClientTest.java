/*
 * Drives the AppletClient window end to end against the in-process web app. Each test launches it
 * through main, finds its frame, types SQL into its query area, fires an action event at button1
 * and reads back the result text. JUnit runs the class rule before any @BeforeClass method, so the
 * server is already up when its URL and the database URL are published as system properties, and
 * that happens before any applet is launched.
 */
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

public class AppletClientTest
{
  @ClassRule
  public static WebApp app = new WebApp();

  AppletClient applet;
  // servletDB outlives the run, so each run takes a table of its own
  String table = "FRUIT" + System.currentTimeMillis();

  @BeforeClass
  public static void pointAppletAtWebApp()
  {
    // app.url is already set here because the class rule started the server before this method
    // ran.
    System.setProperty("webServerURL", app.url);
    System.setProperty("DBConnectionURL", "jdbc:cloudscape:servletDB;create=true");
  }

  @Before
  public void startApplet()
  {
    AppletClient.main(new String[0]);
    // Frame.getFrames also returns the frames of earlier tests, and the isShowing check skips
    // those that closeApplet hid.
    for (Frame frame : Frame.getFrames())
    {
      if (frame.isShowing() && frame.getComponent(0) instanceof AppletClient)
        applet = (AppletClient) frame.getComponent(0);
    }
  }

  @After
  public void closeApplet()
  {
    // getParent is the frame found in startApplet; this applet is hidden but, unlike in
    // JDBCAppletTest, not stopped.
    applet.getParent().setVisible(false);
  }

  private String execute(String sql)
  {
    applet.queryTextArea.setText(sql);
    // dispatchEvent runs the button's listeners on the calling thread rather than queueing them,
    // so the result area is read after they return.
    applet.button1.dispatchEvent(new ActionEvent(applet.button1, ActionEvent.ACTION_PERFORMED, ""));
    return applet.resultTextArea.getText();
  }

  @Test
  public void executesStatementsThroughTheServlet()
  {
    assertTrue(applet.resultTextArea.getText(),
               applet.resultTextArea.getText().contains("Successfully Connected to Servlet"));
    execute("create table " + table + " (id int, name varchar(20))");
    execute("insert into " + table + " values (1, 'apple'), (2, 'pear')");

    String result = execute("select id, name from " + table);
    // The spaces pad the id value to its column width before the bar that separates it from name.
    assertTrue(result, result.contains("1          |apple"));
    assertTrue(result, result.contains("2          |pear"));
    assertTrue(applet.statusField.getText(), applet.statusField.getText().startsWith("Elapsed Time: "));
  }

  @Test
  public void badStatementShowsTheErrorText()
  {
    String result = execute("select * from no_such_table");
    assertTrue(result, result.contains("Error while processing the statement"));
    assertTrue(result, result.contains("Table/View 'NO_SUCH_TABLE' does not exist."));
  }

  @Test
  public void restartedAppletRunsEachClickOnce()
  {
    // A create against a table name not used before reports zero rows only if that click runs the
    // statement once after the restart.
    applet.stop();
    applet.start();
    String result = execute("create table " + table + "_2 (id int)");
    assertTrue(result, result.contains("0 rows inserted/updated/deleted"));
  }
}
