package lormemex;

/**
 * What the client needs to join a server: who joins, where, and the server's pass for that user.
 */
public class ConnectionInfo {

    private final String username;
    private final String ip;
    private final int port;
    private final String mppass;

    public ConnectionInfo(String username, String ip, int port, String mppass) {
        this.username = username;
        this.ip = ip;
        this.port = port;
        this.mppass = mppass;
    }

    public String getUsername() {
        return username;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getMppass() {
        return mppass;
    }

}
