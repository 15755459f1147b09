/*
 * Checked JBOBCoreException for a TCP/IP connection closed by the RemoteBOB server, with a fixed
 * message in both constructors and an optional cause.
 */
package de.zaldevex.pen.base.jbob;

public class JBOBConnectionLostException extends JBOBCoreException
{
   private static final long serialVersionUID = 1L;

   public JBOBConnectionLostException()
   {
      super("The TCP/IP connection to the RemoteBOB server has been closed by the server");
   }

   public JBOBConnectionLostException(Throwable cause)
   {
      super("The TCP/IP connection to the RemoteBOB server has been closed by the server", cause);
   }
}
