/*
 * Stand-in for the network database driver that JDBCApplet loads, not the
 * original: it takes jdbc:cloudscape://HOST:PORT/NAME[;attributes] and hands the
 * connection on to Apache Derby's network client as jdbc:derby://HOST:PORT/NAME[;attributes].
 */
package COM.cloudscape.core;

import org.apache.derby.jdbc.ClientDriver;

public class WebLogicDriver extends JDBCDriver
{
  static
  {
    register(new WebLogicDriver());
  }

  public WebLogicDriver()
  {
    super(new ClientDriver(), true);
  }
}
