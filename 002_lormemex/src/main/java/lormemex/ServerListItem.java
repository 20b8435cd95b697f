/*
 * Holds one server-list entry: hash, name, current and maximum player count, a software string and
 * uptime in seconds. Gson fills it from the downloaded JSON by field name. getUptimeAsText
 * shortens the uptime to a single whole unit.
 */
package lormemex;

public class ServerListItem {

    private String hash;
    private String name;
    private int players;
    /**
     * Gson matches fields by name, so this lowercase name is also the JSON key it reads, while the
     * constructor and setter take maxPlayers.
     */
    private int maxplayers;
    private String software;
    private int uptime;

    public ServerListItem(String hash, String name, int players, int maxPlayers, int uptime) {
        // Entries built through this constructor have a null software value.
        this(hash, name, players, maxPlayers, uptime, null);
    }

    public ServerListItem(String hash, String name, int players, int maxPlayers, int uptime, String software) {
        this.hash = hash;
        this.name = name;
        this.players = players;
        this.maxplayers = maxPlayers;
        this.software = software;
        this.uptime = uptime;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPlayers() {
        return players;
    }

    public void setPlayers(int players) {
        this.players = players;
    }

    public int getMaxplayers() {
        return maxplayers;
    }

    public void setMaxplayers(int maxPlayers) {
        this.maxplayers = maxPlayers;
    }

    public String getSoftware() {
        return software;
    }

    public void setSoftware(String software) {
        this.software = software;
    }

    public int getUptime() {
        return uptime;
    }

    /**
     * Picks the largest unit the value reaches and truncates: 59 gives 59s, 3599 gives 59m, 7200
     * gives 2h and 90000 gives 1d.
     */
    public String getUptimeAsText() {
        if (uptime < 60) {
            return uptime + "s";
        }
        if (uptime < 60 * 60) {
            return (uptime / 60) + "m";
        }
        if (uptime < 60 * 60 * 24) {
            return (uptime / 60 / 60) + "h";
        }
        return (uptime / 60 / 60 / 24) + "d";
    }

    public void setUptime(int uptime) {
        this.uptime = uptime;
    }

}
