/*
 * Shows the logged-in user, a read-only server table, a status label, and the Log out and Join
 * buttons. Log out is handed to the caller's listener, while Join is handled here.
 * updateServerTable fills the model and keeps the items in servers in the same order as the model
 * rows, so that join can map a selected row back to its item. join downloads the chosen server's
 * connection info on a SwingWorker thread. Back on the event thread it then starts the client or
 * reports the failure in the label.
 */
package lormemex.gui;

import lormemex.ClientStarter;
import lormemex.ConnectionInfo;
import lormemex.ConnectionInfoDownloader;
import lormemex.ServerListItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import pl.weldalia.mcdzienny.lormemex.HttpUtil;

/**
 * Shown after login: who is logged in, the servers, and the buttons to log out or join the
 * selected server.
 */
public class ServerListPanel extends JPanel {

    /**
     * The selected server's hash is appended to this prefix to form the address of the page that
     * join downloads.
     */
    static final String PLAY_URL = "https://www.classicube.net/server/play/";

    /**
     * Every cell refuses editing, so the table can only show and select rows.
     */
    private final DefaultTableModel model = new DefaultTableModel(new Object[]{"Name", "Players", "Uptime", "Software"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable jTableServers = new JTable(model);
    private final JLabel jLabelInfo = new JLabel(" ");
    /**
     * Index i of this list is row i of the model. It starts empty rather than null, so join never
     * reads a null list.
     */
    private List<ServerListItem> servers = new ArrayList<>();

    /**
     * Pressing Log out only calls logOutListener.onClick; this panel does not switch views itself.
     */
    public ServerListPanel(String username, final PlayButtonListener logOutListener) {
        super(new BorderLayout(5, 5));
        setBackground(MainWindow.rowDarker);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JButton jButtonLogOut = new JButton("Log out");
        jButtonLogOut.setBackground(MainWindow.buttonBackground);
        jButtonLogOut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                logOutListener.onClick();
            }
        });
        JPanel top = new JPanel(new BorderLayout());
        top.setOpaque(false);
        JLabel jLabelUser = new JLabel("Logged in as " + username);
        jLabelUser.setForeground(Color.LIGHT_GRAY);
        top.add(jLabelUser, BorderLayout.CENTER);
        top.add(jButtonLogOut, BorderLayout.EAST);
        add(top, BorderLayout.NORTH);

        jTableServers.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTableServers.setGridColor(MainWindow.border);
        add(new JScrollPane(jTableServers), BorderLayout.CENTER);

        JButton jButtonJoin = new JButton("Join");
        jButtonJoin.setBackground(MainWindow.buttonBackground);
        jButtonJoin.setForeground(MainWindow.buttonTextForeground);
        jButtonJoin.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                join();
            }
        });
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.setOpaque(false);
        jLabelInfo.setForeground(Color.LIGHT_GRAY);
        bottom.add(jLabelInfo, BorderLayout.CENTER);
        bottom.add(jButtonJoin, BorderLayout.EAST);
        add(bottom, BorderLayout.SOUTH);
    }

    /**
     * Shows the servers; null, as a failed download gives, shows none and says so.
     */
    public void updateServerTable(List<ServerListItem> list) {
        // Clearing the rows first makes a refresh replace the table instead of appending to it.
        model.setRowCount(0);
        servers = list;
        // On null, the label reports the failure and servers becomes an empty list, so join still
        // looks items up in a non-null list.
        if (list == null) {
            jLabelInfo.setText("Couldn't download the server list.");
            servers = new ArrayList<>();
        }
        for (ServerListItem s : servers) {
            // Players are shown as count/max, so 3 of 20 shows as "3/20". The uptime text comes
            // from the item itself.
            model.addRow(new Object[]{s.getName(), s.getPlayers() + "/" + s.getMaxplayers(), s.getUptimeAsText(), s.getSoftware()});
        }
    }

    /**
     * Fetches the selected server's connection info off the event thread and starts the client.
     */
    private void join() {
        // This is -1 when no row is selected.
        int row = jTableServers.getSelectedRow();
        if (row < 0) {
            jLabelInfo.setText("Select a server first.");
            return;
        }
        // convertRowIndexToModel turns the view row into the model row, which is also the index in
        // servers. The hash is read here on the event thread, before the worker starts.
        final String hash = servers.get(jTableServers.convertRowIndexToModel(row)).getHash();
        jLabelInfo.setText("Joining...");
        new SwingWorker<ConnectionInfo, Void>() {
            @Override
            protected ConnectionInfo doInBackground() throws Exception {
                // Runs on the worker thread, so the download does not freeze the window.
                return new ConnectionInfoDownloader(HttpUtil.parseUrl(PLAY_URL + hash)).download();
            }

            @Override
            protected void done() {
                ConnectionInfo ci = null;
                try {
                    // get rethrows, wrapped, anything that doInBackground threw. The exception is
                    // logged and ci stays null.
                    ci = get();
                } catch (Exception ex) {
                    Logger.getLogger(ServerListPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
                // The downloader gives null for a page lacking server, port or mppass, and a null
                // username when only the username is missing; both cases end here.
                if (ci == null || ci.getUsername() == null) {
                    jLabelInfo.setText("Couldn't get the connection info of the server.");
                    return;
                }
                new ClientStarter().start(ci);
            }
        }.execute();
    }

}
