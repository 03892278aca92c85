/*
 * Holds one server entry's connection and display fields. copy and clone return a new instance
 * sharing owner and the params array, with online left false. displayName trims the name and
 * appends a non-empty subtitle in parentheses; for example, " Alpha " with subtitle "New" gives
 * "Alpha (New)".
 */
package unnamed;

public class ServerInfo {

    public ServerGroup owner;

    public short serverId;

    public String name;

    public String host;

    public short port;

    public short status;

    public String subtitle = "";

    public String description = "";

    public boolean online;

    /**
     * rank, maxPlayers and serverType all default to -1.
     */
    public int rank = -1;

    public int maxPlayers = -1;

    public int serverType = -1;

    public String[] params;

    public final ServerInfo copy() {
        ServerInfo copy = new ServerInfo();
        copy.serverId = this.serverId;
        copy.name = this.name;
        copy.host = this.host;
        copy.port = this.port;
        copy.status = this.status;
        copy.subtitle = this.subtitle;
        copy.description = this.description;
        copy.rank = this.rank;
        copy.owner = this.owner;
        copy.maxPlayers = this.maxPlayers;
        copy.params = this.params;
        copy.serverType = this.serverType;
        return copy;
    }

    public final String displayName() {
        String text = this.name.trim();
        if (this.subtitle.length() > 0) {
            text = (text + " (") + this.subtitle + ")";
        }

        return text;
    }

    @Override
    public Object clone() {
        return this.copy();
    }
}
