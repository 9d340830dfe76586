/*
 * Exercises CloudscapeServlet over HTTP through the shared WebApp rule, passing each SQL statement
 * as the Query parameter and checking the HTML page it returns: selected rows with markup escaped,
 * an error page carrying the exception text, and no user transaction left behind by a failed
 * statement.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

public class CloudscapeServletTest
{
  @ClassRule
  public static WebApp app = new WebApp();

  private String query(String sql) throws Exception
  {
    return app.get("CloudscapeServlet", "Query", sql);
  }

  @Test
  public void pageShowsSelectedRowsWithMarkupEscaped() throws Exception
  {
    // servletDB outlives the run, so each run takes a table of its own
    String table = "PEOPLE" + System.currentTimeMillis();
    query("create table " + table + " (id int, name varchar(20))");
    query("insert into " + table + " values (1, 'plain'), (2, 'a<b & c')");

    String page = query("select id, name from " + table);
    assertTrue(page, page.contains("plain"));
    assertTrue(page, page.contains("a&lt;b &amp; c"));
    // Requiring the raw text to be absent shows the value was replaced by its escaped form, not
    // just printed a second time escaped.
    assertFalse(page, page.contains("a<b"));
  }

  @Test
  public void sqlErrorPageCarriesTheExceptionText() throws Exception
  {
    String page = query("select * from no_such_table");
    assertTrue(page, page.contains("<TITLE>Got Exception:</TITLE>"));
    assertTrue(page, page.contains("Table/View 'NO_SUCH_TABLE' does not exist."));
  }

  @Test
  public void eachStatementClosesItsConnection() throws Exception
  {
    // Each count request is itself one request, so it adds the same amount to both readings. Equal
    // counts before and after the failing statement mean that statement left no transaction open.
    String count = "select count(*) from syscs_diag.transaction_table where type = 'UserTransaction'";
    String before = query(count);
    query("select * from no_such_table");
    String after = query(count);
    // Only the text between the PRE tags, where the count is printed, is compared.
    assertEquals(before.substring(before.indexOf("<PRE>"), before.indexOf("</PRE>")),
                 after.substring(after.indexOf("<PRE>"), after.indexOf("</PRE>")));
  }
}
