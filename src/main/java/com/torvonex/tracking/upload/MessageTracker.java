/*
 * Queues tracking events in memory and in a local store, then uploads them to a server in
 * size-bounded batches. logEvent builds a message and passes it to the work executor, where
 * AddTask numbers it, stores it and tries a partial flush; the app leaving the foreground triggers
 * a full flush instead. pollBatch takes a batch from the ordered pending set, and UploadTask posts
 * it on a separate send executor. SendResultTask then returns to the work executor, deletes sent
 * messages from storage or puts failed ones back. Inside these tasks, all access to the pending
 * set and lastId holds the tracker's monitor.
 */
package com.torvonex.tracking.upload;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.torvonex.tracking.TrackingDatabase;
import com.torvonex.tracking.EventTransformer;
import com.torvonex.tracking.ExtraParamsProvider;
import com.torvonex.tracking.IdHasher;
import com.torvonex.tracking.TrackingMessageStore;
import com.torvonex.tracking.TrackingUtil;
import com.torvonex.tracking.bean.TrackingBody;
import com.torvonex.tracking.bean.TrackingBodyRSA;
import com.torvonex.tracking.bean.TrackingMessage;
import com.torvonex.tracking.bean.TrackingMessages;
import com.torvonex.tracking.type.EventType;
import com.torvonex.tracking.crypto.MapFormatter;
import com.torvonex.tracking.event.Event;
import com.torvonex.tracking.event.TypedEvent;
import com.prirovik.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executor;

/**
 * 将数据存入数据库，然后使用后台线程批量发送
 */
public class MessageTracker extends BaseTracker {


    /**
     * Shared by all instances and reloaded from the "tracking" preferences on each construction.
     * When it is zero or more it overrides the builder's minimum batch size; -1 means it is unset.
     */
    private static volatile int globalMinSize = -1;

    /**
     * Ordered by ascending tmpId, so pollFirst yields the oldest message. Two messages with equal
     * tmpId compare as equal, and the set keeps only one of them.
     */
    private TreeSet<TrackingMessage> pendingMessages;

    /**
     * Highest tmpId given out so far; it is restored from the loaded cache so that new messages
     * sort after stored ones.
     */
    private int lastId;

    private Context appContext;

    private IdHasher signKeyProvider;

    private String serverUrl;

    private TrackingMessageStore storage;

    private int batchSize;

    private Executor sendExecutor;

    private int defaultMinSize;

    /**
     * Budget, in characters as counted by estimateSize, at which pollBatch stops adding messages
     * to a batch.
     */
    private int maxSendSize;

    // 默认不进行gzip压缩
    private boolean gzip;

    /**
     * 用于传输加密的RSA公钥
     */
    private String rsaPublicKey;

    /**
     * When set, a 400 response counts as a failure, and the batch is queued again instead of
     * deleted.
     */
    private boolean retryOn400;

    /**
     * 在队列上执行的任务
     */
    private volatile Executor workExecutor;

    /**
     * Copies the settings as they stand, so Builder.build must have filled in defaults before
     * calling this.
     */
    MessageTracker(Builder builder) {
        super(builder.policy, builder.serializer, builder.options);
        batchSize = builder.batchSize;
        // 配置
        signKeyProvider = builder.signKeyProvider;
        serverUrl = builder.serverUrl;
        defaultMinSize = builder.minSize;
        maxSendSize = builder.maxSendSize;
        gzip = builder.gzip;
        rsaPublicKey = builder.rsaPublicKey;
        retryOn400 = builder.retryOn400;

        // 监听事件
        builder.context.registerActivityLifecycleCallbacks(new ActivityWatcher(builder.context.getApplicationContext()));
        appContext = builder.context.getApplicationContext();
        // 待发送的消息
        pendingMessages = new TreeSet<>(new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareMessages((TrackingMessage) lhs, (TrackingMessage) rhs);
            }

            public int compareMessages(TrackingMessage m1, TrackingMessage m2) {
                // The result is negative when m1 was numbered earlier, for example ids 7 and 9
                // give -2, so older messages sort first.
                return m1.tmpId - m2.tmpId;
            }
        });

        // Bookkeeping tasks run on this executor and uploads on sendExecutor; UploadTask hands its
        // outcome back here through SendResultTask.
        workExecutor = TrackingUtil.executor;
        sendExecutor = new TrackingUtil.SerialExecutor(builder.executor);
        storage = new TrackingDatabase(appContext, builder.timeout);
        // This is read before LoadCacheTask is queued, so any stored override is already in place
        // for the first flush.
        globalMinSize = appContext.getSharedPreferences("tracking", Context.MODE_PRIVATE).getInt("globalMinSize", -1);
        // 异步加载数据
        workExecutor.execute(new LoadCacheTask());
    }

    @Override
    public void logEvent(Event event) {
        // Filtering happens on the caller's thread, before a message is built or queued.
        if (!shouldTrack(event)) {
            return;
        }

        TrackingMessage m = new TrackingMessage(event.getName());
        m.params = buildParams(event);

        // In debug builds, a parameter value of any type other than null, Integer, Long, Float,
        // Double, String or Boolean throws on the caller's thread. Other builds skip this check.
        if (TrackingUtil.isDebug()) {
            // 运行时，检查项
            for (String key : m.params.keySet()) {
                Object value = m.params.get(key);
                boolean pass = value == null || value instanceof Integer || value instanceof Long || value instanceof Float || value instanceof Double || value instanceof String || value instanceof Boolean;
                if (!pass) {
                    throw new RuntimeException("MXTracker only support Integer, Long, Double, String, Boolean types." + event.getName() + " : " + key + " : " + value.toString());
                }
            }
        }
        // The message gets its tmpId only later, inside AddTask, so ids follow the order in which
        // the work executor runs those tasks.
        workExecutor.execute(new AddTask(m));
    }

    /**
     * 立即将所有待发送的消息上传
     */
    private void flushAll() {
        workExecutor.execute(new FlushTask());
    }

    /**
     * Wraps the batch in a TrackingMessages object, so the JSON is one object that holds the list.
     */
    private String serialize(List<TrackingMessage> messages) {
        TrackingMessages t = new TrackingMessages();
        t.messages = new ArrayList<>(messages);
        return MapFormatter.toJson(t);
    }

    private int getMinSize() {
        // A stored global value, including 0, wins; only -1 falls back to the builder's minSize.
        if (globalMinSize >= 0) {
            return globalMinSize;
        } else {
            return defaultMinSize;
        }
    }

    /**
     * With all=true, whatever is pending is sent, up to maxSendSize, without any minimum. With
     * all=false, the batch is sent only once it reaches getMinSize.
     */
    private void flush(boolean all) {
        // Without a network nothing is polled, so every message stays pending for a later flush.
        if (!MapFormatter.isNetworkAvailable(appContext)) {
            // 没网络不发送
            return;
        }
        // 切成小段发送
        List<TrackingMessage> messages;
        if (all) {
            messages = pollBatch(0, maxSendSize, pendingMessages);
        } else {
            messages = pollBatch(getMinSize(), maxSendSize, pendingMessages);
        }
        // pollBatch returns an empty list both when nothing is pending and when it put a short
        // batch back; neither case queues an upload.
        if (messages.size() == 0) {
            return;
        }

        // Polled messages have already left pendingMessages, so a later flush cannot pick them up
        // again while this upload runs; SendResultTask adds them back on failure.
        sendExecutor.execute(new UploadTask(messages));
    }

    /**
     * @param fromQueue the queue to be polled from
     */
    public static List<TrackingMessage> pollBatch(int minSize, int maxSize, TreeSet<TrackingMessage> fromQueue) {
        // Takes messages oldest first until the running size reaches maxSize. The message that
        // crosses the limit is kept, so one oversized message still goes out on its own. Example:
        // sizes 40, 50 and 30 with maxSize 100 give counts 40, 90 and 120, and all three are
        // taken; with minSize 150, all three are put back.
        List<TrackingMessage> messages = new LinkedList<>();
        int count = 0;
        while (0 < fromQueue.size()) {
            TrackingMessage message = fromQueue.pollFirst();
            count += estimateSize(message);
            messages.add(message);
            if (count >= maxSize) {
                break;
            }
        }

        // A batch is released only once it reaches minSize; with minSize 0, any non-empty batch
        // goes out.
        if (messages.size() != 0 && count < minSize) {
            // 消息太短，还是要加回去
            for (TrackingMessage msg : messages) {
                // Messages return to the set with their old tmpIds, so they keep their place at
                // the front.
                fromQueue.add(msg);
            }
            messages = Collections.emptyList();
        }

        return messages;
    }

    /**
     * Approximates a message's size in characters: the length of each key and value, with values
     * other than strings measured by toString, plus the event, logId and clientTime. A null
     * message counts as 0. Example: params {"a": 12} with event "open" give 1 + 2 + 4, plus the id
     * and time lengths.
     */
    public static int estimateSize(TrackingMessage message) {
        int s = 0;
        if (message != null) {
            Map<String, Object> params = message.params;
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                s += entry.getKey().length();
                Object v = entry.getValue();
                if (v instanceof String) {
                    s += ((String) v).length();
                } else if (v instanceof String[]) {
                    String[] value = (String[]) v;
                    for (int i = 0; i < value.length; i++) {
                        s += value[i].length();
                    }
                } else if (v != null) {
                    s += v.toString().length();
                }
            }
            s += message.event.length();
            s += message.logId.length();
            s += message.clientTime.length();
        }
        return s;
    }

    /**
     * Collects the configuration for MessageTracker; build fills in a default for anything unset
     * or out of range before constructing the tracker.
     */
    public static class Builder extends BaseTracker.BaseBuilder {

        private int batchSize;

        private EventTransformer policy;

        private ExtraParamsProvider serializer;

        private IdHasher signKeyProvider;

        private String serverUrl;

        private int minSize;

        private int maxSendSize;

        private int timeout;

        private boolean gzip;
        private String rsaPublicKey;
        private boolean retryOn400;
        private Application context;
        private Executor executor;

        @Override
        protected BaseTracker createTracker() {
            return build();
        }

        public Builder setContext(Application ctx) {
            context = ctx;
            return this;
        }

        public Builder setBatchSize(int size) {
            batchSize = size;
            return this;
        }

        public Builder setTimeout(int timeoutMills) {
            timeout = timeoutMills;
            return this;
        }

        public Builder setSerializer(ExtraParamsProvider s) {
            serializer = s;
            return this;
        }

        public Builder setSignKeyProvider(IdHasher keyProvider) {
            signKeyProvider = keyProvider;
            return this;
        }

        public Builder setServerUrl(String url) {
            this.serverUrl = url;
            return this;
        }

        public Builder setMinSize(int minSize) {
            this.minSize = minSize;
            return this;
        }

        public Builder setMaxSendSize(int maxSize) {
            this.maxSendSize = maxSize;
            return this;
        }

        public Builder setGzip(boolean gzip) {
            this.gzip = gzip;
            return this;
        }

        public Builder setRsaPublicKey(String publicKey) {
            this.rsaPublicKey = publicKey;
            return this;
        }

        public Builder setRetryOn400(boolean retryOn400) {
            this.retryOn400 = retryOn400;
            return this;
        }

        protected MessageTracker build() {
            // The server address is the only setting without a default.
            if (TextUtils.isEmpty(this.serverUrl)) {
                throw new RuntimeException("server address should not be empty.");
            }

            // Unset values become a batch size of 100, a timeout of 3000, the identity
            // transformer, the default params provider and hasher, and AsyncTask's thread pool.
            if (batchSize < 1) {
                batchSize = 100;
            }
            if (timeout < 1) {
                timeout = 3000;
            }
            if (policy == null) {
                policy = EventTransformer.IDENTITY;
            }
            if (serializer == null) {
                serializer = ExtraParamsProvider.DEFAULT;
            }
            if (signKeyProvider == null) {
                signKeyProvider = IdHasher.DEFAULT_HASHER;
            }
            if (executor == null) {
                executor = AsyncTask.THREAD_POOL_EXECUTOR;
            }
            // A negative minimum becomes 0, so any non-empty batch may be sent.
            if (minSize < 0) {
                minSize = 0;
            }
            if (maxSendSize < 1) {
                // 1024 * 100 = 102400 characters of estimated size per batch.
                maxSendSize = 1024 * 100;
            }
            return new MessageTracker(this);
        }
    }

    private class UploadTask implements Runnable {

        private List<TrackingMessage> messages;

        public UploadTask(List<TrackingMessage> messages) {
            this.messages = messages;
        }

        @Override
        public void run() {
            if (messages.size() == 0) {
                // 没有任务
                return;
            }

            // -1 remains if anything throws before the post returns. SendResultTask, queued from
            // the finally block in every case, then treats the batch as failed and requeues it.
            int statusCode = -1;
            try {
                TrackingBody trackingBody;
                if (TextUtils.isEmpty(rsaPublicKey)) {
                    trackingBody = new TrackingBody();
                } else {
                    trackingBody = new TrackingBodyRSA();
                }

                // init is called before ts is read for the signing hash.
                trackingBody.init();
                final String hashKey;
                // Without an RSA key, setRawData receives a hash of the body's timestamp from
                // signKeyProvider; with one, it receives the public key itself.
                if (TextUtils.isEmpty(rsaPublicKey)) {
                    hashKey = signKeyProvider.hash(trackingBody.ts);
                } else {
                    hashKey = rsaPublicKey;
                }

                String rawText = serialize(messages);
                try {
                    byte[] rawBytes = rawText.getBytes("utf-8");
                    trackingBody.setGzip(gzip);
                    // When enabled, compression is applied to the UTF-8 JSON before setRawData,
                    // and setGzip records the flag in the body.
                    if (gzip) {
                        rawBytes = MapFormatter.gzip(rawBytes);
                    }
                    trackingBody.setRawData(rawBytes,
                            TrackingUtil.isDebug(), hashKey);
                } catch (Exception e) {
                    // Encoding or compression errors become unchecked; the finally block still
                    // hands the batch back for requeueing.
                    throw new RuntimeException(e);
                }

                String bodyText = MapFormatter.toJson(trackingBody);

                if (TrackingUtil.isDebug()) {
                    Logger.debug("TK.MxTracker", "raw:" + rawText + " enc:" + bodyText);
                }

                // The thread blocks here until the post returns a status code, which decides the
                // batch's fate in SendResultTask.
                statusCode = MapFormatter.post(serverUrl, bodyText, 15000, 60000);
                Logger.debug("TK.MxTracker", "send: statusCode: %d",
                        new Object[]{statusCode});
            } finally {
                // 把相关任务交还到work线程
                workExecutor.execute(new SendResultTask(messages, statusCode));
            }
        }
    }

    private class LoadCacheTask implements Runnable {
        @Override
        public void run() {
            long t1;
            synchronized (MessageTracker.this) {
                t1 = SystemClock.elapsedRealtime();

                // The migration flag is written before migrateFileMessages runs, so the import is
                // attempted at most once, even if it throws.
                if (storage instanceof TrackingDatabase) {
                    SharedPreferences prefs = appContext.getSharedPreferences("tracking", Context.MODE_PRIVATE);
                    if (!prefs.getBoolean("migrated", false)) {
                        prefs.edit().putBoolean("migrated", true).apply();
                        // 导入之前的文件数据
                        ((TrackingDatabase) storage).migrateFileMessages();
                    }
                }
                // The loaded messages keep their stored tmpIds and join whatever is already
                // pending, in tmpId order.
                List<TrackingMessage> messages = storage.getMessages();

                pendingMessages.addAll(messages);

                if (pendingMessages.size() > 0) {
                    // lastId becomes the largest pending tmpId, so new messages sort after the
                    // stored ones; when nothing is pending it keeps its current value, which
                    // starts at 0.
                    lastId = pendingMessages.last().tmpId;
                }
                if (TrackingUtil.isDebug()) {
                    long t2 = SystemClock.elapsedRealtime();
                    String msgString = MapFormatter.toJson(pendingMessages);
                    Logger.debug("TK.MxTracker",
                            "from cache: lastId: " + lastId + " , event count: " + pendingMessages.size() +
                                    " costs: " + (t2 - t1) + " ms. " + msgString);
                }
                // 记录加载消息数量
                TypedEvent te = new TypedEvent("mx_message_legacy", EventType.DEFAULT);
                // Reports the number pending after the load as an event of its own, through the
                // tracking pipeline.
                te.getParams().put("value", pendingMessages.size());
                TrackingUtil.track(te);
            }
        }
    }

    private class FlushTask implements Runnable {
        @Override
        public void run() {
            synchronized (MessageTracker.this) {
                if (pendingMessages.size() != 0) {
                    // A full flush still sends only one batch of up to maxSendSize; anything left
                    // waits for later flushes.
                    flush(true);
                }
            }
        }
    }

    private class ActivityWatcher implements Application.ActivityLifecycleCallbacks {

        public ActivityWatcher(Context ctx) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        /**
         * Only a stop matters here: when MapFormatter reports that the app is not in the
         * foreground, one batch of everything pending is flushed.
         */
        @Override
        public void onActivityStopped(Activity activity) {
            // 检查是否有其他活动的Activity
            if (!MapFormatter.isAppInForeground(activity.getApplicationContext())) {
                // 立即flush所有数据
                flushAll();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    private class AddTask implements Runnable {

        final TrackingMessage message;

        public AddTask(TrackingMessage m) {
            message = m;
        }

        @Override
        public void run() {
            synchronized (MessageTracker.this) {
                // Pre-increment gives the first message tmpId 1 when lastId is 0, and keeps ids
                // rising, which is what orders pendingMessages.
                message.tmpId = ++lastId;
                pendingMessages.add(message);
                // The message is persisted before any upload, and only SendResultTask removes it
                // from storage, after a success.
                storage.enqueue(message);
                // A partial flush, which sends only if the polled batch reaches getMinSize.
                flush(false);
            }
        }

    }

    /**
     * 此任务运行在work线程
     */
    private class SendResultTask implements Runnable {

        private List<TrackingMessage> messages;
        int statusCode;

        public SendResultTask(List<TrackingMessage> messages, int statusCode) {
            this.messages = messages;
            this.statusCode = statusCode;
        }

        private boolean isSuccessStatus(int statusCode) {
            // 200 is success. 400 also counts as success unless retryOn400 is set, so the batch is
            // deleted rather than resent. Any other code, including -1, requeues the batch.
            return statusCode == 200 || (statusCode == 400 && !retryOn400);
        }

        @Override
        public void run() {
            synchronized (MessageTracker.this) {
                if (isSuccessStatus(statusCode)) {
                    for (TrackingMessage message : messages) {
                        // Success only deletes from storage, because these messages already left
                        // pendingMessages when they were polled.
                        storage.remove(message);
                    }
                } else {
                    for (TrackingMessage message : messages) {
                        // Failed messages return to the set with their old tmpIds and wait for the
                        // next flush; nothing is resent from here.
                        pendingMessages.add(message);
                    }
                }
            }
        }
    }
}
