/*
 * A process-wide singleton that fills a DataList of Feed items from one JSON endpoint. loadData
 * fetches and parses on the background thread into a FeedResult. parseResult then runs on the main
 * thread, calling disableMore when that result was marked invalid before handing its items to the
 * list. The same request is made whether refreshing or loading more.
 */
package com.mx.welvilor.data;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.mx.welvilor.base.AsyncDataList;
import com.mx.welvilor.utils.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedLoader extends AsyncDataList<FeedLoader.FeedResult, Feed> {

    private Context context;

    private static FeedLoader instance;

    @Override
    protected FeedResult loadData(boolean refreshing) throws IOException, JSONException{
        return loadFeeds(refreshing);
    }

    @Override
    protected List<Feed> parseResult(FeedResult result, boolean refreshing) {
        return parseFeeds(result, refreshing);
    }

    /**
     * Only the first call's Context is kept; later calls return that instance and ignore their
     * argument.
     */
    public static FeedLoader getInstance(Context context) {
        if (instance == null) {
            instance = new FeedLoader(context);
        }
        return instance;
    }

    private FeedLoader(Context context) {
        this.context = context;
    }

    protected FeedResult loadFeeds(boolean refreshing) throws IOException, JSONException {
        FeedResult result = new FeedResult();

        String feedStr = HttpClient.get("https://api.example/v1/feeds");
        // An empty or null body yields an invalid result with no items, which stops further loads.
        if (TextUtils.isEmpty(feedStr)) {
            result.valid = false;
        }
        else {
            JSONObject feedJson = new JSONObject(feedStr);
            JSONArray videoJsonArray = feedJson.optJSONArray("videos");
            if (videoJsonArray != null && videoJsonArray.length() != 0) {
                int videoLength = videoJsonArray.length();
                for (int i = 0; i < videoLength; i++) {
                    JSONObject vNode = videoJsonArray.getJSONObject(i);

                    // getString throws JSONException when src is missing, failing the whole load,
                    // while an empty src only skips this entry.
                    String src = vNode.getString("src");
                    if (TextUtils.isEmpty(src)) {
                        // Bypass invalid resource item
                        continue;
                    }

                    Feed feed = new Feed();
                    feed.setId(vNode.getString("id"));
                    feed.setThumbnail(vNode.optString("thumbnail"));
                    feed.setDescription(vNode.optString("description"));
                    feed.setTitle(vNode.optString("title"));
                    // origin_src and id are also required, whereas thumbnail, description and
                    // title fall back to empty strings and length to 0.
                    feed.setOriSrc(vNode.getString("origin_src"));
                    feed.setPlaybackUrl(vNode.getString("src"));
                    feed.setLength(vNode.optDouble("length", 0));

                    JSONArray ratioJson = vNode.optJSONArray("ratio");
                    if (ratioJson != null) {
                        // A ratio array shorter than two elements makes getInt throw, failing the
                        // load.
                        feed.setRatioW(ratioJson.getInt(0));
                        feed.setRatioH(ratioJson.getInt(1));
                    }

                    result.items.add(feed);
                }
            }
            else {
                result.valid = false;
            }
        }

        return result;
    }

    protected List<Feed> parseFeeds(FeedResult result, boolean refreshing) {
        if (!result.valid) {
            // disableMore clears savedMoreAvailable too, so applyItems keeps hasMore false even at
            // the end of a refresh.
            disableMore();
        }
        return result.items;
    }

    public static class FeedResult {
        private boolean valid = true;
        private List<Feed> items = new ArrayList<>();
    }
}
