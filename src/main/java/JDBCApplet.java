/*
 * Runs SQL typed into an AWT applet directly over JDBC, with no server in between, and can also
 * run standalone in a window. start() builds the layout via jbInit(), which calls
 * connectToCloudscape() to load the driver, open the connection named by DBConnectionURL into the
 * conn field and seed a sample query. Each button click creates a statement on that shared
 * connection, executes the query text and shows JDBCDisplayUtil's formatted output, captured
 * through a reused in-memory stream. stop() closes the connection; handleException shows SQL
 * errors in the result area and sends the details of other errors to the console.
 */
import COM.cloudscape.util.JDBCDisplayUtil;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class JDBCApplet extends Applet {

/**
 * Set to true only by main(), before init() and start(), so getParameter reads system properties.
 */
boolean isStandalone = false;
/**
 * Reused by every click; reset before each run so it holds only the latest output, and
 * thePrintStream writes into it.
 */
ByteArrayOutputStream aByteOutStream = new ByteArrayOutputStream();
PrintStream thePrintStream = new PrintStream (aByteOutStream);
/**
 * Cleared by the first paint(), so the loading message is drawn once.
 */
private boolean firstTime = true; 

public JDBCApplet() {
}
    /* Get a parameter value */

public String getParameter(String key, String def)
//----------------------------------------------------------------------
{
// Standalone runs read a JVM system property, applet runs the page parameter, with def as fallback
// in both cases.
return isStandalone ? System.getProperty(key, def) :
     (getParameter(key) != null ? getParameter(key) : def);
}

Panel northPanel = new Panel();
Button button1 = new Button();
public void start()
//----------------------------------------------------------------------
{
    setFont(new Font("Courier", Font.PLAIN, 16));
    repaint();// for the font to take effect
    try
    {
      // Runs on every start(); since stop() closes conn, a restart opens a new connection here.
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
}
//----------------------------------------------------------------------

Panel centerPanel = new Panel();
TextArea queryTextArea = new TextArea();
TextArea resultTextArea = new TextArea();
Panel southPanel = new Panel();

BorderLayout borderLayout1 = new BorderLayout();
BorderLayout borderLayout2 = new BorderLayout();
BorderLayout borderLayout3 = new BorderLayout();
BorderLayout borderLayout4 = new BorderLayout();

private void jbInit() throws Exception
//----------------------------------------------------------------------
{
    this.setSize(new Dimension(600, 427));
    statusField.setBackground(Color.gray);
    southPanel.setLayout(borderLayout4);
    northPanel.setLayout(borderLayout3);
    northPanel.setBackground(Color.white);
    button1.setLabel("Execute Statement");
    // start() runs this each time the page is shown: register the listener once
    if (button1.getActionListeners().length == 0)
      button1.addActionListener(new ActionListener()
      {

        public void actionPerformed(ActionEvent e)
        {
          button1_actionPerformed(e);
        }
      });
    centerPanel.setLayout(borderLayout2);
    this.setLayout(borderLayout1);
    this.add(northPanel, BorderLayout.NORTH);
    northPanel.add(button1, BorderLayout.WEST);
    this.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(queryTextArea, BorderLayout.CENTER);
    centerPanel.add(resultTextArea, BorderLayout.SOUTH);
    this.add(southPanel, BorderLayout.SOUTH);
    southPanel.add(statusField, BorderLayout.NORTH);
    // Read-only, since only the elapsed time is written to it.
    statusField.setEditable(false); 

    try
       {
            // Any failure, including a missing driver class, is shown in the result area after the
            // layout is in place.
            connectToCloudscape();
       }
    catch (Throwable t)
       {
            handleException (t);
       }
}

//----------------------------------------------------------------------

Connection conn;
/**
 * Created for each click and closed in its finally block; the field only holds the latest one.
 */
Statement stmt;
TextField statusField = new TextField();

private void connectToCloudscape() throws Exception
{
    resultTextArea.setText ("Loading JDBC Applet (Driver) ...\n");
    // Instantiating the driver class lets DriverManager find it for getConnection; a missing class
    // ends this method with an exception.
    Class.forName ("COM.cloudscape.core.WebLogicDriver").newInstance ();

    resultTextArea.append ("Connecting to Cloudscape...\n");

    String DBConnectionURL = getParameter ("DBConnectionURL", null);

    // Appended before the null check, so a missing parameter shows as null here.
    resultTextArea.append ("DBConnectionURL is " + DBConnectionURL);
    if (DBConnectionURL == null)
       {
            resultTextArea.append("ERROR: No Connection URL passed in for connecting Cloudscape...\n");
            resultTextArea.append("ERROR: Aborting...");
            // Returning leaves conn null, so a later click fails with a NullPointerException,
            // which goes through handleException's non-SQL branch.
            return;
       }
    conn = DriverManager.getConnection(DBConnectionURL);

    if(conn != null)
       {
            resultTextArea.append("Successfully Connected to Cloudscape...\n\n");
            resultTextArea.append ("Click on <Execute Statement> button to run the query...");

            queryTextArea.setText("select tablename, tableid from sys.systables");
       }else{
            resultTextArea.append("ERROR: Failed to connect to Cloudscape...\n");
       }

}

/* Get Applet information */
public String getAppletInfo()
{
  return "JDBC Client Applet";
}

/* Get parameter info */
public String[][] getParameterInfo()
{
    return null;
}

/* Close the connection when the applet is stopped */
public void stop()
{
      try
	 {
              // Nothing to close if no connection was ever opened.
              if (conn == null)
                 return;

            conn.close();
	 }catch(Throwable t) {
            handleException (t);
	 }
}

public void paint(Graphics g)
{
    if (firstTime) 
	  {
           String str = "Loading JDBC Client Applet....";
       str = str + " and connecting to Cloudscape";
           g.drawString(str,10,200);
	repaint();
	firstTime = false;
    }
}

public static void main(String[] args)
{
    JDBCApplet applet = new JDBCApplet();
    applet.isStandalone = true;
    Frame frame = new Frame(applet.getAppletInfo());
    frame.add(applet);
    frame.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        // Closes the database connection before the JVM exits.
        applet.stop();
        System.exit(0);
      }
    });
    // init() and start() run before the frame is shown, so the connection is made before the
    // window appears.
    applet.setVisible(true);
    applet.init();
    applet.start();
    frame.pack();
    frame.setVisible(true);
}

void button1_actionPerformed(ActionEvent e)
{
    try
       {
            resultTextArea.setText ("Sending Statement to Cloudscape...\n");

            long startTime = System.currentTimeMillis();
            // The elapsed time also includes creating the statement and formatting the results.
            stmt = conn.createStatement();
            try
               {
                    stmt.execute(queryTextArea.getText ());
                    resultTextArea.append ("Processing results...\n");

                    // The reset empties the buffer of the previous click's output; flush() pushes
                    // bytes the PrintStream still holds into it before toString() reads it.
                    aByteOutStream.reset();

                    JDBCDisplayUtil.DisplayResults(thePrintStream, stmt, conn);// write statement output here 
                    thePrintStream.flush();

                    // Replaces the status messages with the formatted results.
                    resultTextArea.setText (aByteOutStream.toString());
               }
            finally
               {
                    // Closed even when execution or formatting fails; the exception still reaches
                    // the outer catch.
                    stmt.close();
               }

            long endTime = System.currentTimeMillis();
            statusField.setText("Elapsed Time: " +  (endTime-startTime) +
                                " msecs");
            queryTextArea.selectAll();
       }//try
    catch(Throwable t)
       {
            handleException (t);
       }
}

void handleException (Throwable t)
{
    // SQL errors are shown in full in the result area; other errors get a short notice there and
    // the details on the console.
    if (t instanceof SQLException)
       {
            printSQLError((SQLException) t);
       }else{
            resultTextArea.setText ("Got Non SQL Exception, see Java Console for details!");
            printError(t);
       }
}

void printSQLError(SQLException e)
{
    // Clears earlier output, then lists each exception in the getNextException chain under its own
    // "*** Exception:" header.
    resultTextArea.setText ("");
    resultTextArea.append("SQLException thrown:\n");

    while (e != null)
          {

          resultTextArea.append("\n");
          resultTextArea.append("*** Exception: \n");
          resultTextArea.append(e.toString() + "\n");
    e = e.getNextException();
          }
}

void printError(Throwable e)
{
    // Console only; the result area has already been given a short notice by handleException.
    System.out.println("");
    System.out.print("*** Exception: ");
    System.out.println(e.toString()); 

    e.printStackTrace(); 
}
}
