/*
 * Callbacks a dialog gets when opened, closed, refreshed or handed a packet.
 */
package unnamed;

public interface DialogCallback {
	void onOpen();

	void onClose();

	void onRefresh();

	void onPacket(Packet packet);
}
