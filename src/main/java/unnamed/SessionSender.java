/*
 * A sender thread that, while the session is connected, drains the session's vMessage queue in
 * FIFO order. It writes each message's bytes to the writer's stream, flushes, and adds the length
 * to countSend. When the queue is empty it waits on lockSendMessage, for up to an hour.
 */
package unnamed;

import dnd.Session;
import dnd.Utlis;

public class SessionSender implements Runnable
{
	private Session session;

	public SessionSender(Session session) {
		this.session = session;
	}

	@Override
	public void run() {
		while (this.session.isConnected) {
			try {
				this.session.waitThreadSend = false;
				while (this.session.vMessage.size() > 0) {
					final byte[] array = (byte[]) this.session.vMessage.firstElement();
					this.session.vMessage.removeElement(array);
					final DataWriter out = this.session.writer;
					byte[] data = array;
					for (int i = 0; i < data.length; ++i) {
						out.out.writeByte((int) data[i]);
					}
					this.session.writer.out.flush();
					this.session.countSend += array.length;
				}
				synchronized (this.session.lockSendMessage) {
					try {
						// The check is made under the lock, so the thread waits only when nothing
						// is queued. A notify on lockSendMessage or the timeout resumes the loop.
						if (this.session.vMessage.isEmpty()) {
							this.session.lockSendMessage.wait(3600000L);
						}
					} catch (Exception e) {
						Utlis.println(e);
					}
				}
			} catch (Exception ex) {
				// Any write failure closes the session, which ends the loop through isConnected.
				this.session.close();
				Thread.currentThread().interrupt();
			}
		}
	}
}
