/*
 * Finds the device's IP address from its network interfaces and fetches OBD code descriptions from
 * the obd.php endpoint. From these it keeps the entries that best match the car in MainActivity's
 * static make, model and generation fields. getObdDaoSync sends a blocking GET and reads the body
 * with convertInputStreamToString. It parses the body as a JSON array and falls back to one
 * placeholder ObdCode with localized text when offline, on error, or for an unknown code.
 * MainActivity.conMgr, lang, make, model and generation must be set before it is called.
 */
package com.veltafen.cardiag.tools;

import android.content.Context;
import android.net.NetworkInfo;

import com.veltafen.cardiag.R;
import com.veltafen.cardiag.activity.MainActivity;
import com.veltafen.cardiag.domain.ObdCode;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class UtilsNetwork {
    private Context context;

    public UtilsNetwork(Context context) {
        this.context = context;
    }

    /**
     * Walks interfaces and their addresses in enumeration order, skipping loopback. For IPv4 the
     * first dotted address is returned; for IPv6 the zone suffix is cut and the text uppercased,
     * so "fe80::1%wlan0" gives "FE80::1". Any exception, or no match, gives "".
     */
    public String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // IPv6 text always contains a colon and dotted IPv4 never does, so the
                        // colon alone tells them apart.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Méthode de récupération de la description de l'erreur OBD.
     */
    public List<ObdCode> getObdDaoSync(String obdCode) {
        List<ObdCode> result = new ArrayList<>();

        // Returns a single netError placeholder without any request when there is no connected
        // active network.
        NetworkInfo networkInfo = MainActivity.conMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {

            // lancement de la requete GET au server
            String urlString = Constant.API_URL + "obd.php?lang=" + MainActivity.lang + "&code=" + obdCode; // URL to call

            HttpURLConnection urlConnection = null;
            JSONArray jsonArray = null; // tableau Json de la réponse

            try {
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(false);
                urlConnection.setRequestProperty("User-Agent", "User-Agent");
                urlConnection.setRequestMethod("GET");

                // Any other status leaves jsonArray null, and the method returns an empty list
                // with no placeholder.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    String jsonResponse = convertInputStreamToString(in);
                    // Jsonization du flux de réponse
                    jsonArray = new JSONArray(jsonResponse);
                }
                urlConnection.disconnect();
                if (jsonArray != null) {
                    // An empty array means the server has no entry for this code, so one
                    // nonexistingcode placeholder carrying the requested code is returned.
                    if (jsonArray.length() == 0) {
                        // code inconnu du serveur
                        ObdCode obdCode1 = new ObdCode();
                        obdCode1.setDescription(context.getResources().getString(R.string.nonexistingcode));
                        obdCode1.setCode(obdCode);
                        result.add(obdCode1);
                    } else {
                        // Entries are sorted into buckets from most to least specific to the
                        // current car.
                        List<ObdCode> listMakeModelGeneration = new ArrayList<>();
                        List<ObdCode> listMakeModel = new ArrayList<>();
                        List<ObdCode> listMake = new ArrayList<>();
                        List<ObdCode> listAllMake = new ArrayList<>();
                        List<ObdCode> listAllCode = new ArrayList<>();

                        for (int j = 0; j < jsonArray.length(); j++) {

                            String make = jsonArray.getJSONObject(j).getString("make");
                            // The server's "all" is turned into the localized allMakes label so
                            // the comparison below recognizes it.
                            if ("all".equals(make))
                                make = context.getString(R.string.allMakes);

                            String code = jsonArray.getJSONObject(j).getString("code");
                            String description = jsonArray.getJSONObject(j).getString("description");
                            String causes = jsonArray.getJSONObject(j).getString("causes");

                            ObdCode obd = new ObdCode(make, code, description, causes);

                            if (context.getString(R.string.allMakes).equalsIgnoreCase(make))
                                listAllMake.add(obd);

                            // Substring matching: make, model and generation must all appear
                            // inside the entry's make text. With car Xa/Yb/Z1, entry "Xa Yb Z1"
                            // lands in this list and the next, while entry "Xa" lands only in the
                            // exact-make list. An empty field matches every entry.
                            if (make.toLowerCase().contains(MainActivity.make.toLowerCase())
                                    && make.toLowerCase().contains(MainActivity.model.toLowerCase())
                                    && make.toLowerCase().contains(MainActivity.generation.toLowerCase())) {
                                listMakeModelGeneration.add(obd);
                            }

                            if (make.toLowerCase().contains(MainActivity.make.toLowerCase())
                                    && make.toLowerCase().contains(MainActivity.model.toLowerCase())) {
                                listMakeModel.add(obd);
                            }

                            if (make.toLowerCase().equals(MainActivity.make.toLowerCase())) {
                                listMake.add(obd);
                            }
                            listAllCode.add(obd);
                        }

                        // Keeps only the most specific non-empty bucket; if none matches, not even
                        // an all-makes entry, the result stays empty.
                        if (listMakeModelGeneration.size() != 0) {
                            result.addAll(listMakeModelGeneration);
                        } else if (listMakeModel.size() != 0) {
                            result.addAll(listMakeModel);
                        } else if (listMake.size() != 0) {
                            result.addAll(listMake);
                        } else if (listAllMake.size() != 0) {
                            result.addAll(listAllMake);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure yields one error placeholder; result is still empty when an
                // exception can occur, so this is the only entry.
                ObdCode obdCode1 = new ObdCode();
                obdCode1.setCode(obdCode);
                obdCode1.setDescription(context.getResources().getString(R.string.error));
                result.add(obdCode1);
            }
        } else {
            // Offline case: one placeholder with the network-error text and the requested code.
            ObdCode obdCode1 = new ObdCode();
            obdCode1.setCode(obdCode);
            obdCode1.setDescription(context.getResources().getString(R.string.netError));
            result.add(obdCode1);
        }

        return result;
    }

    /**
     * Decodes the stream as UTF-8 in 4096-character chunks until read returns -1, appending each
     * chunk; the stream is left open for the caller.
     */
    public String convertInputStreamToString(InputStream inputStream) throws IOException {
        final char[] buffer = new char[4096];
        Reader in = new InputStreamReader(inputStream, "UTF8");
        Writer writer = new StringWriter();
        int read;
        do {
            read = in.read(buffer, 0, buffer.length);
            if (read > 0) {
                writer.write(buffer, 0, read);
            }
        } while (read >= 0);
        return writer.toString();
    }
}
