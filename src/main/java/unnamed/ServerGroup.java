/*
 * A plain holder of a group name and its array of ServerInfo entries.
 */
package unnamed;

/**
 * A named group of servers in the server list.
 */
public class ServerGroup {

    public String name;

    public ServerInfo[] servers;
}
