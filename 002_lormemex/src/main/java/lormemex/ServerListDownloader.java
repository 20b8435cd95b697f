/*
 * Downloads a JSON array from a fixed URL as UTF-8 text and maps each element to a ServerListItem
 * with Gson. The caller gets the items as a list, or null when the download fails.
 */
package lormemex;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class ServerListDownloader {

    final URL listUrl;

    public ServerListDownloader(URL url) {
        this.listUrl = url;
    }

    /**
     * Downloads json from listUrl and parses it.
     *
     * @return list of servers downloaded from listUrl or null if failed.
     */
    public List<ServerListItem> download() {
        String content = null;
        try {
            content = IOUtils.toString(listUrl, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Logger.getLogger(ServerListDownloader.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
        Gson gson = new Gson();
        // Gson fills fields by name, so the JSON keys must match the field names of
        // ServerListItem; keys with no matching field are ignored.
        ServerListItem[] list = gson.fromJson(content, ServerListItem[].class);
        // The list is backed by the array, so it has a fixed size and cannot be added to.
        return Arrays.asList(list);
    }

}
