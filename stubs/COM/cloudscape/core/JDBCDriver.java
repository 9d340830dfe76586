/*
 * Stand-in for the embedded database driver that the servlets load, not the
 * original: it takes jdbc:cloudscape:NAME[;attributes] and hands the connection
 * on to Apache Derby's embedded driver as jdbc:derby:NAME[;attributes].
 */
package COM.cloudscape.core;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.derby.jdbc.EmbeddedDriver;

public class JDBCDriver implements Driver
{
  private static final String PROTOCOL = "jdbc:cloudscape:";

  /** Derby's driver that does the work */
  private final Driver derby;

  /** true when this driver takes the network form jdbc:cloudscape://HOST:PORT/NAME */
  private final boolean network;

  static
  {
    register(new JDBCDriver());
  }

  public JDBCDriver()
  {
    this(new EmbeddedDriver(), false);
  }

  JDBCDriver(Driver derby, boolean network)
  {
    this.derby = derby;
    this.network = network;
  }

  static void register(Driver driver)
  {
    try
    {
      DriverManager.registerDriver(driver);

    } catch (SQLException e) {

      throw new ExceptionInInitializerError(e);
    }
  }

  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith(PROTOCOL)
        && url.startsWith("//", PROTOCOL.length()) == network;
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url)) {

      return null;
    }
    return derby.connect("jdbc:derby:" + url.substring(PROTOCOL.length()), info);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() {
    return derby.getMajorVersion();
  }

  public int getMinorVersion() {
    return derby.getMinorVersion();
  }

  public boolean jdbcCompliant() {
    return derby.jdbcCompliant();
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    return derby.getParentLogger();
  }
}
