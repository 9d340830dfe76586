import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.rules.ExternalResource;

/** Test helper: runs the web app of src/main/webapp, with its web.xml, in-process on a free loopback port. */
class WebApp extends ExternalResource
{
  final Server server = new Server();
  String url;

  WebApp()
  {
    server.setHandler(new WebAppContext("src/main/webapp", "/"));
  }

  protected void before() throws Exception
  {
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("localhost");
    server.addConnector(connector);
    server.start();
    url = "http://localhost:" + connector.getLocalPort();
  }

  protected void after()
  {
    try
    {
      server.stop();

    } catch (Exception e) {

      throw new IllegalStateException(e);
    }
  }

  /** GETs the servlet with the given parameter names and values; answers the body. */
  String get(String servlet, String... params) throws Exception
  {
    StringBuffer query = new StringBuffer();
    for (int i = 0; i < params.length; i += 2)
    {
      query.append(i == 0 ? "?" : "&").append(params[i]).append("=")
          .append(URLEncoder.encode(params[i + 1], "UTF-8"));
    }
    try (InputStream in = new URL(url + "/" + servlet + query).openStream())
    {
      return new String(in.readAllBytes());
    }
  }
}
