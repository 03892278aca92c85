/*
 * Receives session data on its own thread while the session reports connected. When a reader
 * exists it clears waitThreadRecv and calls Session.receive; otherwise it sleeps 500 and checks
 * again. Any exception closes the session and interrupts this thread.
 */
package unnamed;

import dnd.Session;
import dnd.Utlis;

/**
 * Luong nhan du lieu
 */
public class ReceiveThread extends Thread {
    private Session session;
    
    public ReceiveThread(Session s) {
        session = s;
    }
    
    @Override
    public void run() {
        while (session.isConnected) {
            try {
                if (session.reader != null) {
                    session.waitThreadRecv = false;
                    Session.receive(session, session.reader, false);
                } else {
                    Utlis.sleep(500L);
                }
            } catch (Exception e) {
                session.close();
                Thread.currentThread().interrupt();
            }
        }
    }
}
