import COM.cloudscape.util.JDBCDisplayUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
  <H1>ServletWithAppletClient -</H1>

  <P>Servlet for interfacing an applet with Cloudscape.
  Sends the results back in an ASCII, printable form.

  <P>This servlet app calls the COM.cloudscape.util.JDBCDisplayUtil class
  to format and display data. Once the
  result is collected in the PrintStream, we simply read it out and
  return it to the client user app.

*/

public class ServletWithAppletClient extends HttpServlet
{
  private static final boolean verboseMode = true;

  /** Single connection shared by all requests */
  private Connection singleConnection;

  private Boolean singleAccess = new Boolean(true);

  String initialConnectionURL;


  /** Initializes the servlet.
  */
  public void init(ServletConfig cfg) throws ServletException
  {
    super.init(cfg);

    logIt("ServletWithAppletClient.initialize: enter");

    {
      String url = getInitParameter("CloudscapeConnectionURL");
      initialConnectionURL = url;

      logIt("ServletWithAppletClient.initialize: CloudscapeConnectionURL = " + url);

      try
      {
        logIt( "Loading JDBC Applet (Driver) ...\n");

        // Load the Cloudscape JDBC driver. Use reflection, but any way of creating the class
        // works.

        Class.forName("COM.cloudscape.core.JDBCDriver").newInstance();

      } catch (Throwable e) {

        handleException(e, null);
      }
    }
  }


  /** Method is called whenever a request is made to this servlet.
  */
  public void service( HttpServletRequest request,
                       HttpServletResponse response)
                       throws ServletException, IOException
  {
    // enforce single user access
    synchronized (singleAccess)
    {
      try
      {
        // extract query from the post data
        String query = request.getParameter("query");

        logIt( "Sending Statement to Cloudscape...");

        logIt( "query = [" + query + "]\n");

        // Send off the statement to Cloudscape
        processStatement(query, request, response);

      } catch (Throwable e) {

        handleException(e, response);
      }
    }
  }

  /** Returns servlet metadata info.
  */
  public String getServletInfo() {
    return "This is the ServletWithAppletClient!";
  }

  ///////////////////////////////////////////////
  //
  // INTERNAL METHODS FOLLOW
  //
  ///////////////////////////////////////////////
  private Connection connectToCloudscape(
    String dbConnectionURL)

    throws Exception
  {

    logIt( "Making connection request...\n");

    if (singleConnection != null) {

      return singleConnection;
    }

    String connURL = null;

    if (initialConnectionURL == null)
    {
      if (dbConnectionURL == null) {

        throw new Exception(
            "ERROR: No Connection URL specified to connect to Cloudscape...\n");

      } else {
        connURL = dbConnectionURL;
      }
    }

    else {
      connURL = initialConnectionURL;
    }

    logIt(
        "Connecting to Cloudscape (first time) using url ["
        + connURL
        + "]\n");

    singleConnection = DriverManager.getConnection(connURL);

    if (singleConnection == null) {

      throw new Exception(
          "ERROR: Failed to connect to Cloudscape ...\n");
    }

    logIt( "Connected to Cloudscape ... Yeeha! \n");

    return singleConnection;
  }


  private synchronized void processStatement(
    String query, HttpServletRequest request, HttpServletResponse response)

    throws Exception
  {
    Connection connection = connectToCloudscape(
      request.getParameter("DBConnectionURL"));

    if (query != null)
    {
      Statement st = connection.createStatement();

      try
      {
        st.execute(query);

        logIt( "Processing results...\n");

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bos);

        bos.reset();
        JDBCDisplayUtil.DisplayResults(ps, st, connection);
        ps.flush();
        logIt( "Sending results back...\n");
        ps = new PrintStream(response.getOutputStream());
        ps.println(bos.toString());
        ps.flush();

      } finally {

        st.close();
      }
    }
  }


  //////////////////////////////////////////////////////////////////////////
  //
  //	Error Handling methods...
  //
  //////////////////////////////////////////////////////////////////////////


  /**
  *** Sends the error text to the client.
  **/
  protected void handleException(Throwable e,
    HttpServletResponse response)
  {
    // depending on the type of exception, call the correct error handling
    if (e instanceof SQLException)
    {
      printSQLError((SQLException)e, response);

    } else {

      sendError(response,
          "Got Non SQL Exception: \n*** Exception: " + e.toString());

      e.printStackTrace();
    }

  }


  /**
  *** Sends the chained SQL error messages to the client.
  **/
  protected void printSQLError(SQLException e,
    HttpServletResponse response)
  {
    // extract all exceptions for the primary error msg.
    StringBuffer error_buffer = new StringBuffer();

    while (e != null)
    {
      error_buffer.append("\n" + e.toString() + "\n");
      e = e.getNextException();
    }

    sendError(response, error_buffer.toString());
  }

  /**
  *** Helper routine to send an error string to the client
  *** applet, or log an error.
  **/
  protected void sendError(HttpServletResponse response,
    String err_string)
  {
    try
    {
      PrintStream ps = null;

      // if we have a response object then use it (should have one)
      if (response != null) {

        ps = new PrintStream(
            response.getOutputStream());

      } else {

        // otherwise just default to System.err
        ps = new PrintStream(System.err);

      }

      ps.println(
          "-ERROR " + err_string + "\n");

      ps.flush();

      // closing the PrintStream over System.err would close System.err
      if (response != null) {

        ps.close();
      }

      logIt(err_string);

    } catch (java.io.IOException e) {
    }
  }


  protected void sendResp(HttpServletResponse response,
    String resp_string)
  {
    try
    {
      PrintStream ps =
          new PrintStream(response.getOutputStream());

      ps.println(resp_string);
      ps.flush();
      ps.close();

    } catch (java.io.IOException e) {
    }
  }


  /**
  *** Helper method used to log general messages to stdout. Messages
  *** are timestamped.
  **/
  private void logIt(String msg)
  {
    if (verboseMode)
    {
      System.out.println(
          (new Date().toString()) + ": [CS] " + msg);
    }
  }
}
