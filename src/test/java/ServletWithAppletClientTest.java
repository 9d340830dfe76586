/*
 * Calls ServletWithAppletClient over HTTP with SQL in the query parameter and checks its
 * plain-text replies. A select returns a column header followed by its rows, and a failure returns
 * a reply beginning -ERROR. A DBConnectionURL parameter sent by the client does not decide which
 * database is opened.
 */
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.ClassRule;
import org.junit.Test;

public class ServletWithAppletClientTest
{
  @ClassRule
  public static WebApp app = new WebApp();

  private String query(String sql) throws Exception
  {
    return app.get("ServletWithAppletClient", "query", sql);
  }

  @Test
  public void answersQueryResultsAsPlainText() throws Exception
  {
    // servletDB outlives the run, so each run takes a table of its own
    String table = "FRUIT" + System.currentTimeMillis();
    query("create table " + table + " (id int, name varchar(20))");
    query("insert into " + table + " values (1, 'apple'), (2, 'pear')");

    String result = query("select id, name from " + table);
    // The header row must come first, with no markup before it.
    assertTrue(result, result.startsWith("ID         |NAME"));
    assertTrue(result, result.contains("1          |apple"));
    assertTrue(result, result.contains("2          |pear"));
  }

  @Test
  public void badStatementAnswersError() throws Exception
  {
    String reply = query("select * from no_such_table");
    assertTrue(reply, reply.startsWith("-ERROR"));
    assertTrue(reply, reply.contains("Table/View 'NO_SUCH_TABLE' does not exist."));
  }

  @Test
  public void opensTheConfiguredDatabaseNotTheClients() throws Exception
  {
    // This second server is started and stopped by hand through the rule's own before and after,
    // and finally stops it even when an assertion fails.
    WebApp fresh = new WebApp();
    fresh.before();
    try
    {
      String reply = fresh.get("ServletWithAppletClient",
                               "DBConnectionURL", "jdbc:cloudscape:memory:clientChosenDB;create=true",
                               "query", "values 42");
      assertTrue(reply, reply.contains("42"));
      // Without create=true the connection fails unless the database already exists, so the
      // exception shows that values 42 ran against the configured database, not the one the client
      // named.
      assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:cloudscape:memory:clientChosenDB"));

    } finally {

      fresh.after();
    }
  }
}
