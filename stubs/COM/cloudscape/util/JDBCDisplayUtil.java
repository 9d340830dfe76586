/*
 * Stand-in for the result display utility that the servlets and JDBCApplet call,
 * not the original: it hands on to Apache Derby's org.apache.derby.tools.JDBCDisplayUtil.
 */
package COM.cloudscape.util;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class JDBCDisplayUtil
{
  /** Writes the outcome of the statement last executed on stmt into out:
      a result set as a table of column names and rows, or the update count. */
  public static void DisplayResults(PrintStream out, Statement stmt, Connection conn)
    throws SQLException
  {
    org.apache.derby.tools.JDBCDisplayUtil.DisplayResults(out, stmt, conn);
  }
}
