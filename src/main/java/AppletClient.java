/*
 * Lets a user type an SQL statement in an AWT applet, or in a window when run standalone, and
 * sends it over HTTP to a servlet that answers with lines of text. start() builds the layout
 * through jbInit(), which then calls connectToServlet() to send the DBConnectionURL parameter in a
 * first request and put a sample query in the query area. Each button click sends the query text,
 * URL-encoded, in a new GET request and copies the response lines into the result area. Both
 * requests treat a first response line starting with "-ERROR" as a failure, and every failure ends
 * in handleException, which appends it to the result area.
 */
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
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class AppletClient extends Applet
{

	/**
	 * Set to true only by main(), before init() and start(), so that getParameter reads system
	 * properties instead of applet parameters.
	 */
	boolean isStandalone = false;
	/**
	 * Cleared by the first paint(), so the loading message is drawn only once.
	 */
	boolean firstTime = true; 
	/**
	 * Both are filled by connectToServlet(); webServerURL is reused to build every query request
	 * in button1_actionPerformed.
	 */
	String  webServerURL;
	String  DBConnectionURL;
	/**
	 * Holds the most recent connection and is replaced by each request; each method reads its
	 * response from it right after opening it.
	 */
	URLConnection connect; 

    /* Get a parameter value */
	public String getParameter(String key, String def)
//----------------------------------------------------------------------
{
	   // Standalone runs read a JVM system property, e.g. one given as -DwebServerURL=... on the
	   // command line; applet runs read the page parameter and fall back to def when it is absent,
	   // so passing null as def yields null for a missing key.
	   return isStandalone ? System.getProperty(key, def) :
	     (getParameter(key) != null ? getParameter(key) : def);
}

Panel northPanel = new Panel();

Button button1 = new Button();

public AppletClient() {
}

public void start()
//----------------------------------------------------------------------
{
    // Set on the applet so that child components without a font of their own inherit it.
    setFont(new Font("Courier", Font.PLAIN, 16));
    repaint();// for the font to take effect
    try
    {
	      // Runs on every start(), so the layout and the servlet connection are redone each time;
	      // exceptions from it are only printed to the console.
	      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    } 
}

Panel centerPanel = new Panel();

TextArea queryTextArea = new TextArea();
TextArea resultTextArea = new TextArea();

Panel southPanel = new Panel();

BorderLayout borderLayout1 = new BorderLayout();
BorderLayout borderLayout2 = new BorderLayout();
BorderLayout borderLayout3 = new BorderLayout();
BorderLayout borderLayout4 = new BorderLayout();

/* provides the button and text areas to the applet, then connects to the servlet */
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
    // Button across the top, query and result areas in the middle, status field at the bottom; AWT
    // moves a component that is added again, so repeated jbInit() calls keep one copy of each.
    this.add(northPanel, BorderLayout.NORTH);

    northPanel.add(button1, BorderLayout.WEST);
    this.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(queryTextArea, BorderLayout.CENTER);
    centerPanel.add(resultTextArea, BorderLayout.SOUTH);
    this.add(southPanel, BorderLayout.SOUTH);
    southPanel.add(statusField, BorderLayout.NORTH);
      try
         {
               // Any failure, including the rethrown I/O errors, is shown in the result area
               // instead of stopping the applet.
               connectToServlet ();
         }
      catch (Throwable t)
         {
               handleException(t);
         }
}
//----------------------------------------------------------------------

TextField statusField = new TextField();

private void connectToServlet() throws Exception
{

      resultTextArea.append ("Connecting to Servlet...\n");

      // Both values are required; a missing one is reported and the method returns without sending
      // any request.
      webServerURL = getParameter    ("webServerURL", null);
      DBConnectionURL = getParameter ("DBConnectionURL", null);

      if (webServerURL == null)
         {
               resultTextArea.append("ERROR: No Web Server URL passed-in order to connect to the servlet...\n");
               resultTextArea.append("ERROR: Aborting...\n");
               return;
         }
      if (DBConnectionURL == null)
         {
               resultTextArea.append("ERROR: No DBConnectionURL passed-in order to connect to the database...\n");
               resultTextArea.append("ERROR: Aborting...\n");
               return;
         }
      String fullURL = webServerURL + "/ServletWithAppletClient?DBConnectionURL=" + DBConnectionURL;
      resultTextArea.append("full URL is: " + fullURL);

      try
         {
               URL url = new URL (fullURL);
               connect = url.openConnection ();

               // Caches are disabled so each request reaches the servlet instead of reusing an
               // earlier response.
               connect.setDefaultUseCaches (false);
               connect.setUseCaches (false);

               // tell server we'll read output, but not write input.
               connect.setDoInput (true);
               connect.setDoOutput (false);

               connect.connect ();
         }
      catch (Exception e)
         {
               // The database URL is shown to help locate the problem, then the exception goes
               // back to jbInit().
               resultTextArea.append("ERROR: Failed to connect to servlet...\n");
               resultTextArea.append("ConnectionURL is: " + DBConnectionURL + "\n");
               throw e;
         }
      BufferedReader in;
      String firstLine = null;
      String line = null;
      try
         {
               in = new BufferedReader(new InputStreamReader(connect.getInputStream()));
               // only the first line is checked for errors
               firstLine = in.readLine();
         }
      catch (IOException ioe)
         {
               throw ioe;
         }

      // A first line such as "-ERROR ..." means the servlet could not reach the database; the rest
      // of the body becomes the exception message. A null first line, from an empty body, counts
      // as success.
      if ((firstLine != null) && firstLine.startsWith("-ERROR"))
         {
               resultTextArea.append("ERROR: Failed to connect to Cloudscape\n");
               resultTextArea.append("ConnectionURL is: " + DBConnectionURL + "\n");
               StringBuffer sb = new StringBuffer (firstLine);

               while ((line = in.readLine()) != null)
                  {
                        sb.append(line + "\n");
                  }
               throw new Exception(sb.toString());
         }
      resultTextArea.append("Successfully Connected to Servlet...\n\n");
      resultTextArea.append("Click on <Execute Statement> button to run the query...\n");
      resultTextArea.append("You're using the following DBConnectionURL: " + DBConnectionURL + "\n");

      // Seeds a query on the system table catalog and selects it, so typing replaces it.
      queryTextArea.setText("select tablename, tableid from sys.systables");
      queryTextArea.selectAll();
}

/* Get Applet information */
public String getAppletInfo()
{
  // Also used by main() as the frame title.
  return "AppletClient";
}

/* Get parameter info */
public String[][] getParameterInfo()
{
    return null;
}

public void stop()
{
}


/**
 * Draws the loading text only on the first call; the repaint() request leads to a later refresh
 * that clears the area, and since firstTime is then false nothing is drawn again.
 */
public void paint(Graphics g)
{
    if (firstTime) 
	  {
           String str = "Loading AppletClient....";
       str = str + " and attempting to connect to servlet";
           g.drawString(str,10,200);
	repaint();
	firstTime = false;
    }
}

public static void main(String[] args)
{
    AppletClient applet = new AppletClient();
    // Must be set before init() and start() so parameters come from system properties.
    applet.isStandalone = true;
    Frame frame = new Frame(applet.getAppletInfo());
    frame.add(applet);
    frame.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        applet.stop();
        System.exit(0);
      }
    });

     // start() runs before the frame is shown, so the connection messages are already in the
     // result area when the window appears; pack() then sizes the frame around the applet.
     applet.setVisible(true);
     applet.init();
    applet.start();
    frame.pack();
    frame.setVisible(true);
}



void button1_actionPerformed(ActionEvent e)
{
    // The text is sent as is; an empty area sends an empty query value.
    String queryString = queryTextArea.getText ();

    try
       {
            resultTextArea.setText ("Sending Statement to servlet...\n");

            // The elapsed time covers the whole round trip, from building the URL to reading the
            // last response line.
            long startTime = System.currentTimeMillis();

            System.err.println ("\nqueryString = [" + queryString + "]\n");

            // URLEncoder turns spaces into + and escapes reserved characters, e.g. select * from t
            // becomes select+*+from+t; this request carries no DBConnectionURL.
            String fullURL = webServerURL + "/ServletWithAppletClient?" +
                             "query=" + URLEncoder.encode (queryString, "UTF-8");
            try
               {
                     URL url = new URL (fullURL);
                     connect = url.openConnection ();

                     connect.setDefaultUseCaches (false);
                     connect.setUseCaches (false);

                     // tell server we'll read output, but not write input.
                     connect.setDoInput (true);
                     connect.setDoOutput (false);

                     connect.connect ();
               }
            catch (Exception ex)
               {
                     resultTextArea.append ("ERROR: Failed to send statement to servlet...\n");
                     throw ex;
               }

            resultTextArea.append ("Processing results...\n");

            BufferedReader in = null;
            String firstLine  = null;
            String line       = null;

            try
               {
                     in = new BufferedReader(new InputStreamReader(connect.getInputStream()));
                     // Only the first line decides between an error and a result.
                     firstLine = in.readLine();
               }
            catch (IOException ioe)
               {
                     resultTextArea.append ("ERROR: while processing the statement...\n");
                     throw ioe;
               }

            if (firstLine != null)
               {
                     if (firstLine.startsWith("-ERROR"))
                        {
                              resultTextArea.append ("Error while processing the statement\n");
                              // The 7 characters dropped are "-ERROR" plus its space, e.g. "-ERROR
                              // no such table" keeps "no such table"; the remaining lines are
                              // appended and the thrown exception reaches handleException.
                              StringBuffer sb = new StringBuffer (firstLine.substring(7)); // skip the '-ERROR '

                              while ((line = in.readLine()) != null)
                                 {
                                       sb.append (line + "\n");
                                 }
                              throw new Exception (sb.toString());
                        }

                      // On success the first line replaces the status messages and later lines are
                      // appended one per line; an empty body leaves those messages in place but
                      // still updates the elapsed time.
                      resultTextArea.setText (firstLine + "\n");

                      while ((line = in.readLine()) != null)
                         {
                               resultTextArea.append (line + "\n");
                         }
               }
            long endTime = System.currentTimeMillis();
            statusField.setText("Elapsed Time: " +  (endTime-startTime) +
                                " msecs");
            // Reselects the query so the next keystroke replaces it.
            queryTextArea.selectAll();
       }//try
    catch(Throwable ex)
       {
            // The error is appended after the messages already shown for this click.
            handleException(ex);
       }
}
    //////////////////////////////////////////
    // Helper, error-printing functions
    /////////////////////////////////////////

void handleException (Throwable t)
{
    printError(t);
}

/**
 * Only toString() goes to the result area, e.g. "java.lang.Exception: no such table"; the stack
 * trace goes to the console.
 */
void printError(Throwable e)
{
    resultTextArea.append("\n*** Exception: "); 
    resultTextArea.append(e.toString());
    e.printStackTrace(); 
}

}
