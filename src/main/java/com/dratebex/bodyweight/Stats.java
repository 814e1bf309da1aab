package com.dratebex.bodyweight;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reports the app's start to the stats server (the string resource stats_server, host:port) off
 * the main thread. The server answers in plain text: the first line is the host that serves the
 * promoted apps' icons, each further line the package of one promoted app. Up to four packages go
 * to Framework's APP1_PKG..APP4_PKG and their count to Framework.iconsAmount.
 */
public class Stats {
    private static final String LOG_NAME = "STATS";

    /**
     * The icon host, "0.0.0.0" until the server has answered.
     */
    static volatile String routingIp = "0.0.0.0";

    public static void ex(Context ctx, final String appId, final String appKey) {
        final String server = ctx.getString(R.string.stats_server);
        final String packageName = ctx.getPackageName();
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL("http://" + server + "/stats?pkg=" + URLEncoder.encode(packageName, "UTF-8")
                            + "&id=" + URLEncoder.encode(appId, "UTF-8") + "&key=" + URLEncoder.encode(appKey, "UTF-8"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    String host = reader.readLine();
                    String[] apps = {"", "", "", ""};
                    int amount = 0;
                    String line;
                    while (amount < apps.length && (line = reader.readLine()) != null) {
                        if (!line.trim().isEmpty()) {
                            apps[amount++] = line.trim();
                        }
                    }
                    reader.close();
                    connection.disconnect();

                    Framework.APP1_PKG = apps[0];
                    Framework.APP2_PKG = apps[1];
                    Framework.APP3_PKG = apps[2];
                    Framework.APP4_PKG = apps[3];
                    Framework.iconsAmount = amount;
                    if (host != null && !host.trim().isEmpty()) {
                        routingIp = host.trim();
                    }
                } catch (IOException e) {
                    Log.d(LOG_NAME, "no answer from " + server + ": " + e.getMessage());
                }
            }
        }.start();
    }

    public static String getRoutingIp(Context ctx) {
        return routingIp;
    }
}
