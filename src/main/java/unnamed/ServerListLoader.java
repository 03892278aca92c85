/*
 * Downloads a server list as text, parses it into groups of server entries, and stores the groups,
 * a default current server and a special selected server in the shared DataCenter singleton. run()
 * splits the text into blocks starting with "id=", turns each later line of a block into a
 * ServerInfo, then picks a current server. Its finally block looks for a saved "arr_server"
 * host:port in the parsed list and passes the match, or the current server, to setServer before
 * serverListReady is set.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.AppListener;
import dnd.Binary;
import dnd.DataCenter;
import dnd.Utlis;

import java.util.Vector;

public class ServerListLoader implements Runnable {
	private AppListener listener;
	
	public ServerListLoader(AppListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			Vector serverGroups = new Vector();
			String content = Binary.downloadTextWithRetry(DataCenter.webHost != null ? DataCenter.webHost + "serverlist.txt" : "http://serverlist.example/serverlist.txt", 2);
			if (content == null) {
				System.err.println("[ERROR] RLoadServer - serverlist download returned null");
				DataCenter.serverListReady = true;
				// Returning here still runs the finally block, so setServer is still called for
				// whatever the list already holds.
				return;
			}

			DataCenter.gI().currentServer = null;

			// Removing spaces beside "=" lets a block written as "id = x" still split on "id=".
			String normalized = content.replaceAll(" =", "=").replaceAll("= ", "=");
			String[] blocks = normalized.split("id=");
			// Not reset per block: a group is kept only if the last visible server line seen so
			// far, possibly in an earlier block, was not id 101.
			boolean accepted = true;

			for (int i = 0; i < blocks.length; i++) {
				if (blocks[i].trim().length() > 0) {
					String blockContent = blocks[i].trim();
					// Lines are split only on CRLF, and the first line is the group name.
					String[] lines = blockContent.split("\r\n");
					ServerGroup group = new ServerGroup();
					group.name = lines[0];

					Vector serversInGroup = new Vector();

					for (int j = 1; j < lines.length; j++) {
						if (lines[j].trim().length() > 0) {
							String[] serverParts = Utlis.split(lines[j], "|");
							String[] prefixSplit = serverParts[0].split("=");
							String[] namePrefix = prefixSplit[0].split(":");
							String[] connectionParts = prefixSplit[1].split(":");

							// Written for every line, hidden ones too, so the last line in the
							// file decides these values.
							DataCenter.gI().ipServer = connectionParts[1];
							DataCenter.gI().portServer = Integer.parseInt(connectionParts[2]);

							ServerInfo serverInfo = new ServerInfo();
							serverInfo.owner = group;

							if (namePrefix.length > 1) {
								serverInfo.description = namePrefix[0];
								serverInfo.name = namePrefix[1];
							} else {
								serverInfo.name = prefixSplit[0];
								serverInfo.description = "";
							}

							if (!serverInfo.description.toUpperCase().equals(Caption.hiddenServerTag)) {
								serverInfo.serverId = Short.parseShort(connectionParts[0]);
								serverInfo.host = connectionParts[1];
								// A port above 32767 makes parseShort throw, and the outer catch
								// then stops the whole parse.
								serverInfo.port = Short.parseShort(connectionParts[2]);
								serverInfo.status = Short.parseShort(connectionParts[3]);

								if (connectionParts.length > 4) {
									serverInfo.subtitle = connectionParts[4];
								}
								if (connectionParts.length > 5) {
									serverInfo.online = Boolean.parseBoolean(connectionParts[5]);
								}

								// Id 101 is kept aside as selectServer and left out of its group.
								if (serverInfo.serverId == 101) {
									accepted = false;
									DataCenter.gI().selectServer = serverInfo;
								} else {
									// Each optional field has its own try, so a missing or bad
									// field keeps its default without losing the others.
									try {
										serverInfo.rank = Integer.parseInt(serverParts[1]);
									} catch (Exception e) {
									}
									try {
										serverInfo.maxPlayers = Integer.parseInt(serverParts[2]);
									} catch (Exception e) {
									}
									try {
										serverInfo.serverType = Integer.parseInt(serverParts[3]);
									} catch (Exception e) {
									}
									try {
										serverInfo.params = Utlis.split(serverParts[4], "@");
									} catch (Exception e) {
									}
									accepted = true;
									serversInGroup.add(serverInfo);
								}
							}
						}
					}

					if (accepted) {
						group.servers = new ServerInfo[serversInGroup.size()];
						for (int j = 0; j < serversInGroup.size(); j++) {
							group.servers[j] = (ServerInfo) serversInGroup.get(j);
							// The last online server across all groups becomes currentServer.
							if (group.servers[j].online) {
								DataCenter.gI().currentServer = group.servers[j];
							}
						}
						serverGroups.add(group);
					}
				}
			}

			DataCenter.gI().arrayServers = new ServerGroup[serverGroups.size()];
			for (int i = 0; i < serverGroups.size(); i++) {
				DataCenter.gI().arrayServers[i] = (ServerGroup) serverGroups.get(i);
			}
			// Without an online server, the last server of the last non-empty group is used.
			for (int i = DataCenter.gI().arrayServers.length - 1; DataCenter.gI().currentServer == null && i >= 0; i--) {
				ServerGroup lastGroup = DataCenter.gI().arrayServers[i];
				if (lastGroup.servers.length > 0) {
					DataCenter.gI().currentServer = lastGroup.servers[lastGroup.servers.length - 1];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			DataCenter.serverListReady = true;
			return;
		} finally {
			try {
				// Expects the saved value as "host:port". A match returns from inside finally, and
				// any read or parse failure falls through to the current server.
				String[] urlParts = Binary.readUTF("arr_server").split(":");
				for (int i = 0; i < DataCenter.gI().arrayServers.length; i++) {
					for (int j = 0; j < DataCenter.gI().arrayServers[i].servers.length; j++) {
						ServerInfo serverInfo = DataCenter.gI().arrayServers[i].servers[j];
						if (serverInfo.host.toLowerCase().equals(urlParts[0].toLowerCase()) && serverInfo.port == Integer.parseInt(urlParts[1])) {
							DataCenter.gI().setServer(serverInfo);
							DataCenter.serverListReady = true;
							return;
						}
					}
				}
			} catch (Exception ex) {
			}
			DataCenter.gI().setServer(DataCenter.gI().currentServer);
		}

		try {
			DataCenter.serverListReady = true;
		} catch (Exception ex) {
		}
	}
}
