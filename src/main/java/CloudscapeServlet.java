/*
 * Runs SQL sent in a Query request parameter against an embedded Cloudscape database and replies
 * with an HTML page holding the formatted results. init() picks the connection URL and loads the
 * JDBC driver once; service() hands each request to processStatement, which opens a fresh
 * connection, executes the statement, formats its results with JDBCDisplayUtil into an in-memory
 * buffer and writes the page. Exceptions from service() and init() go to handleException, which
 * turns SQLException chains or other exceptions into an HTML error page through sendError, or only
 * a log line when there is no response. Text placed in the pages passes through escapeHtml.
 */
import COM.cloudscape.util.JDBCDisplayUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * Executes the statement given in the Query parameter and
 * writes the JDBCDisplayUtil.DisplayResults() output as an
 * HTML page to the servlet response stream.
 *
 */

public class CloudscapeServlet extends HttpServlet {

   private final static boolean verboseMode = true;
   /**
    * Used when the init parameter is absent or empty; create=true asks the driver to create the
    * database if it does not exist.
    */
   private final static String  defaultConnectionURL = "jdbc:cloudscape:servletDB;create=true";
   /**
    * Set once in init() and read by every request.
    */
   private              String  connectionURL;
                    
   public void init(ServletConfig config) throws ServletException
   {
      super.init(config);
      logIt ("CloudscapeServlet.initialize: enter");

      String value = getInitParameter ("CloudscapeConnectionURL");

      // An empty string counts as unset, just like null.
      if ((value == null) || (value.length() == 0))
         {
               connectionURL = defaultConnectionURL;
         }
      else
         {
               connectionURL = value;
         }
      logIt ("CloudscapeServlet.initialize: CloudscapeconnectionURL = " + connectionURL);

      try{
            logIt ("Loading JDBC Applet (Driver) ...\n");
            // Instantiating the driver class lets DriverManager find it in processStatement; a
            // failure is only logged, since no response exists yet, so init() still completes.
            Class.forName ("COM.cloudscape.core.JDBCDriver").newInstance ();
            logIt ("Just loaded the driver.");
         }catch(Throwable t) {
            handleException (t, null);
         }
   }

   /**
    * Overriding service() means GET, POST and every other method are handled alike.
    */
   public void service(HttpServletRequest  req, HttpServletResponse res) throws ServletException, IOException 
   {
      try{
            // The name is case-sensitive; a request without Query gives null, which
            // processStatement answers with an empty response.
            String queryString = req.getParameter("Query");

            logIt ("Sending Statement to Cloudscape...");
            logIt ("query = [" + queryString + "]\n");

            processStatement(queryString, req, res);
         }catch(Throwable t) {
            handleException (t, res);
         }
   }

    /**
     * Get Servlet information 
     */
    public String getServletInfo() 
    {
        return "This is the CloudscapeServlet!";
    }

    private void processStatement(String sqlStatementString, 
                                  HttpServletRequest req, HttpServletResponse res)
                                  throws Exception
    {

        Connection conn;
        Statement  stat;
    
        // A new connection is opened on every call, even for a null statement, and the finally
        // block closes it.
        conn = DriverManager.getConnection (connectionURL);
        try
           {
                if (sqlStatementString == null)
                   return;

                stat = conn.createStatement();
                long startTime = System.currentTimeMillis();
                // execute() accepts any kind of statement; DisplayResults then reads whatever
                // result set or update count it left.
                stat.execute(sqlStatementString);

                logIt ("Processing results...\n");

                // Results are collected in memory first, so a formatting failure writes no page
                // output and service() can send an error page instead.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintStream ps = new PrintStream (baos);
                baos.reset();

                JDBCDisplayUtil.DisplayResults(ps, stat, conn);// write statement output here 
                // The execution time covers execute() and formatting, not sending the page.
                long stopTime = System.currentTimeMillis();

                ps.flush();

                logIt ("Sending results back...\n");

                res.setContentType("text/html");
                ServletOutputStream toClient = res.getOutputStream();
                toClient.println("<HTML>");
                // Escaped so that SQL such as a < b shows literally in the title.
                toClient.println("<HEAD><TITLE>" + escapeHtml(sqlStatementString) + "</TITLE></HEAD>");
                toClient.println("<BODY bgcolor=\"#004b97\" text=\"white\">");
                toClient.println("<CENTER><H1>Statement Processed at: " + (new Date()).toString() + "</H1>");
                toClient.println("<BR><BR><PRE>");
                toClient.println(escapeHtml(baos.toString()));
                toClient.println("<BR></PRE></CENTER>");
                toClient.println("<FORM NAME=\"closeForm\" ACTION=\"\" METHOD=\"post\">");
                toClient.println("<INPUT NAME=\"closeButton\" TYPE=\"button\" onClick=\"self.close()\" VALUE=\"Close Me!\">");
                toClient.println("</FORM>");

                toClient.println("<P></P><BR>");
                toClient.println("<FONT face=\"ms sans serif, geneva\" size=-2>Execution Time: " + (stopTime-startTime) + " msecs </FONT>");
                toClient.println("</BODY></HTML>");

                toClient.flush();
                stat.close();
           }
        finally
           {
                conn.close(); // closes the statement too, also after an error
           }
    }

    ///////////////////////////////////////////
    // Exception handling for the servlet...
    ///////////////////////////////////////////
    
    protected void handleException(Throwable t, HttpServletResponse res)
    {
        // SQL errors are reported with their whole chain; anything else is reported by toString()
        // and its stack trace goes to the console.
        if (t instanceof SQLException)
           {
                printSQLError((SQLException) t, res);
           }else{
                sendError(res, "Got Non SQL Exception: \n*** Exception: " + t.toString());
                t.printStackTrace();
           }
    }

    protected void printSQLError(SQLException e, HttpServletResponse res)
    {
        StringBuffer sb = new StringBuffer ();

        // Walks the getNextException chain, so two chained exceptions A and B give "\nA\n\nB\n".
        while (e != null)
              {
                    sb.append("\n" + e.toString() + "\n");
                        e = e.getNextException();
              }
           sendError(res, sb.toString());
    }

    protected void sendError (HttpServletResponse res, String errMsg)
    {
        // no response to write to (e.g. during init), only log
        if (res == null)
           {
                logIt (errMsg);
                return;
           }
        try
           {
                // The error page has the same layout and heading as the result page, and the
                // message is logged after it is written.
                res.setContentType("text/html");
                ServletOutputStream toClient = res.getOutputStream();
                toClient.println("<HTML>");
                toClient.println("<HEAD><TITLE>Got Exception:</TITLE></HEAD>");
                toClient.println("<BODY bgcolor=\"#004b97\" text=\"white\">");
                toClient.println("<CENTER><H1>Statement Processed at: " + (new Date()).toString() + "</H1>");
                toClient.println("<BR><BR><PRE>");
                toClient.println(escapeHtml(errMsg));
                toClient.println("<BR><BR></PRE></CENTER>");
                toClient.println("<FORM NAME=\"closeForm\" ACTION=\"\" METHOD=\"post\">");
                toClient.println("<INPUT NAME=\"closeButton\" TYPE=\"button\" onClick=\"self.close()\" VALUE=\"Close Me!\">");
                toClient.println("</FORM>");
                toClient.println("</BODY></HTML>");
                toClient.flush();
             logIt (errMsg);
           }
        catch (IOException ex)
           {
                // the error cannot be reported to the client
           }
    }  

    // escapes text so it is shown literally inside the HTML page
    private static String escapeHtml (String s)
    {
        // Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;; every other character is copied
        // unchanged.
        if (s == null)
           return null;
        StringBuffer sb = new StringBuffer ();
        for (int i = 0; i < s.length(); i++)
            {
                char c = s.charAt(i);
                switch (c)
                   {
                        case '<': sb.append("&lt;"); break;
                        case '>': sb.append("&gt;"); break;
                        case '&': sb.append("&amp;"); break;
                        case '"': sb.append("&quot;"); break;
                        default:  sb.append(c);
                   }
            }
        return sb.toString();
    }
    ////////////////////////////
    // helper servlet logging...
    ////////////////////////////
    private void logIt (String msg)
    {
        // Each console line carries the current date and a [CS] tag.
        System.out.println ((new Date()).toString() + ": [CS] " + msg);
    }
}// end of class CloudscapeServlet
