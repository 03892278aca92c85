/*
 * A watchdog that waits up to 15 seconds on lockTimeOut. If the session is still connecting
 * afterwards, it closes the session.
 */
package unnamed;

import dnd.Session;
import dnd.Utlis;

public class SessionTimeoutWatcher implements Runnable
{
	private Session session;

	public SessionTimeoutWatcher(Session session) {
		this.session = session;
	}

	@Override
	public void run() {
		try {
			synchronized (this.session.lockTimeOut) {
				try {
					this.session.lockTimeOut.wait(15000L);
				} catch (Exception e) {
					System.err.println("[ERROR] RWaitTimeOut wait interrupted: " + e.getMessage());
					Utlis.println(e);
				}
			}
			// A notify ends the wait early. The isConnecting check still decides whether to close.
			if (this.session.isConnecting) {
				this.session.close();
			}
		} catch (Exception ex) {
			Thread.currentThread().interrupt();
		}
	}
}
