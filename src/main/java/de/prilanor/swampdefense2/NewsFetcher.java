/*
 * Sends one HTTP GET to a news endpoint built from the store name, this package's name and the
 * language, and ignores the response. Any exception ends the call silently.
 */
package de.prilanor.swampdefense2;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class NewsFetcher implements Runnable {
    private SwampDefense2Activity activity;

    NewsFetcher(SwampDefense2Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // The package of this class is what goes out as the game name.
            String appName = this.getClass().getPackage().getName();
            String url = "http://news.example/client/news.php?platform=" + this.activity.storeName + "&game=" + appName + "&language=" + this.activity.language + "&clientNewsId=0";
            new DefaultHttpClient().execute(new HttpGet(url));
        } catch (Exception ex) {
        }
    }
}
