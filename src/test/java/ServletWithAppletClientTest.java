import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.ClassRule;
import org.junit.Test;

public class ServletWithAppletClientTest
{
  static final String DB_URL = "jdbc:cloudscape:memory:appletServletDB;create=true";

  @ClassRule
  public static WebApp app = new WebApp();

  private String query(String sql) throws Exception
  {
    return app.get("ServletWithAppletClient", "DBConnectionURL", DB_URL, "query", sql);
  }

  @Test
  public void answersQueryResultsAsPlainText() throws Exception
  {
    assertEquals("", app.get("ServletWithAppletClient", "DBConnectionURL", DB_URL));
    query("create table fruit (id int, name varchar(20))");
    query("insert into fruit values (1, 'apple'), (2, 'pear')");

    String table = query("select id, name from fruit");
    assertTrue(table, table.startsWith("ID         |NAME"));
    assertTrue(table, table.contains("1          |apple"));
    assertTrue(table, table.contains("2          |pear"));
  }

  @Test
  public void badStatementAnswersError() throws Exception
  {
    String reply = query("select * from no_such_table");
    assertTrue(reply, reply.startsWith("-ERROR"));
    assertTrue(reply, reply.contains("Table/View 'NO_SUCH_TABLE' does not exist."));
  }

  @Test
  public void initParameterConnectionURLServesQueriesWithoutDBConnectionURL() throws Exception
  {
    ServletContextHandler context = new ServletContextHandler();
    context.addServlet(ServletWithAppletClient.class, "/ServletWithAppletClient")
        .setInitParameter("CloudscapeConnectionURL", "jdbc:cloudscape:memory:initParamDB;create=true");
    WebApp configured = new WebApp(context);
    configured.before();
    try
    {
      String reply = configured.get("ServletWithAppletClient", "query", "values 42");
      assertTrue(reply, reply.contains("42"));

    } finally {

      configured.after();
    }
  }
}
