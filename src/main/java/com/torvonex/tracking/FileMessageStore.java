/*
 * Persists each TrackingMessage as its own encrypted JSON file in cacheDir, naming the file from
 * the message's clientTime and logId. enqueue writes a file and drops the oldest tracked message
 * once the count exceeds maxCachedMessages; remove deletes a message's file; getMessages decrypts
 * and parses every file in the directory. pendingMessages is the in-memory order used for
 * trimming. getMessages replaces its contents with what it read, and enqueue and remove keep it in
 * step, so until getMessages has run it holds only messages this instance enqueued.
 */
package com.torvonex.tracking;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.torvonex.tracking.bean.TrackingMessage;
import com.torvonex.tracking.crypto.AesCipher;
import com.torvonex.tracking.crypto.MapFormatter;
import com.torvonex.tracking.crypto.Md5Util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Stores store the TrackingMessage information in local files.
 */
public class FileMessageStore implements TrackingMessageStore {

    private final Context                  context;
    private final File                     cacheDir;
    private final int                      maxCachedMessages;
    private final List<TrackingMessage>    pendingMessages;

    /**
     * Ctor.
     * @param context      Application context.
     * @param cacheDir     Cache directory path.
     * @param maxMessages  The maximal number of messages to store locally.
     */
    public FileMessageStore(Context context, File cacheDir, int maxMessages) {
        this.context = context;
        this.cacheDir = cacheDir;
        maxCachedMessages = maxMessages;
        pendingMessages = new LinkedList<TrackingMessage>();
    }

    /**
     * Read all the message objects stored locally. The returned list contains all the message object
     * stored locally and MUST NOT be NULL.
     *
     * @return all the message objects stored locally.
     */
    @Override
    public List<TrackingMessage> getMessages() {
        File dir = ensureCacheDir(); // will create if not exists

        // list() returns null when the directory cannot be read; that gives an empty result and
        // leaves pendingMessages unchanged.
        String[] names = dir.list();
        List<TrackingMessage> messages;
        if ( names == null ) {
            messages = Collections.emptyList();
        } else {
            messages = new ArrayList<TrackingMessage>();
            for ( String fileName : names ) {
                // Files that fail to read, decrypt or parse come back null and are skipped, but
                // they stay on disk.
                TrackingMessage message = readMessageFile(context, new File(dir, fileName));
                if (message != null) {
                    messages.add(message);
                }
            }
            pendingMessages.clear();
            pendingMessages.addAll(messages);
        }
        return messages;
    }

    /**
     * Put the new message into the file storage.
     * @param message - message to put.
     */
    @Override
    public void enqueue(final TrackingMessage message) {
        pendingMessages.add(message);

        // try to trim the oldest if needed to stay inside the cache size limit.
        TrackingMessage messageToDiscard = null;
        // At most one message is dropped per call, and it is always the one at the head of
        // pendingMessages.
        if (pendingMessages.size() > maxCachedMessages) {
            messageToDiscard = pendingMessages.remove(0);
        }
        if (messageToDiscard != null) {
            remove(messageToDiscard);
        }

        File file = fileFor(buildFileName(message));
        try {
            // Any failure here is swallowed; a partly written file is deleted so it does not
            // remain on disk.
            writeMessageFile(context, message, file);
        } catch (Exception e) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Remove the specified message object from the file storage.
     *
     * @param message - message to remove.
     */
    @Override
    public void remove(TrackingMessage message) {
        if (message != null) {
            File file = fileFor(buildFileName(message));
            if (file.exists()) {
                // A file that exists but cannot be deleted throws here, before pendingMessages is
                // updated.
                if (!file.delete()) {
                    throw new RuntimeException("unknown error when delete cache file.");
                }
            }
            // Removes by equals(); a message that is not in the list leaves the list unchanged.
            pendingMessages.remove(message);
        }
    }

    /**
     * Writes the encrypted JSON text, with the package name passed to AesCipher, using
     * FileWriter's default charset; readMessageFile must decrypt it with the same package name.
     */
    private static void writeMessageFile(Context context, TrackingMessage msg, File file)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        FileWriter w = null;
        try {
            String jsonStr = MapFormatter.toJson(msg);

            // encrypt the json string here.
            jsonStr = AesCipher.encrypt(jsonStr, context.getPackageName());

            w = new FileWriter(file);
            w.write(jsonStr);
        } finally {
            if (w != null) {
                try {
                    w.close();
                } catch (Exception ioe) {
                    // A close failure is only printed, so an exception thrown by the write still
                    // reaches enqueue.
                    ThrowableExtension.printStackTrace(ioe);
                }
            }
        }
    }

    private static String buildFileName(TrackingMessage msg) {
        // Equal clientTime and logId give the same name; that is how remove finds the file enqueue
        // wrote, and why messages sharing both values write to one file.
        return Md5Util.md5Of(msg.clientTime + msg.logId);
    }

    private File fileFor(String fileName) {
        return new File(ensureCacheDir(), fileName);
    }

    private static TrackingMessage readMessageFile(Context context, File file) {
        try {
            String jsonStr = MapFormatter.readFile(file.getAbsolutePath());

            // decryption.
            jsonStr = AesCipher.decrypt(jsonStr, context.getPackageName());

            // Registering MapDeserializer for Map<String, Object> makes such fields in
            // TrackingMessage come back as flat maps of Long, Double, String and Boolean values.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(new TypeToken<Map<String, Object>>() {}.getType(),
                            new MapDeserializer())
                    .create();

            TrackingMessage msg = gson.fromJson(jsonStr, TrackingMessage.class);
            if ( msg != null ) {
                // The result of checkCorrectness replaces the parsed message and is returned as it
                // is.
                msg = msg.checkCorrectness();
            }
            return msg;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return null;
    }

    private File ensureCacheDir() {
        if ( !cacheDir.exists() ) {
            // The result of mkdirs() is ignored; if creation fails, list() later returns null.
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public static class MapDeserializer implements JsonDeserializer<Object> {

        @Override
        @SuppressWarnings("unchecked")
        public Object deserialize(JsonElement jsonElement, Type type,
                                  JsonDeserializationContext jsonDeserializationContext) {
            return parseMap(jsonElement, type, jsonDeserializationContext);
        }

        /**
         * parse a {@link JsonElement} into a java object.
         * @param jsonElement  {@link JsonElement} object to parse.
         * @return corresponding java object.
         */
        @SuppressWarnings("unchecked")
        public Map<String, Object> parseMap(JsonElement jsonElement, Type type,
                                            JsonDeserializationContext context) {

            Map<String,Object> result = new HashMap<String,Object>();

            // getAsJsonObject throws unless the element is a JSON object; the type and context
            // arguments are not used.
            for (Map.Entry<String,JsonElement> item : jsonElement.getAsJsonObject().entrySet()) {
                Object value = toJavaValue(item.getValue());
                result.put(item.getKey(), value);
            }

            return result;
        }
    }

    /**
     * parse a {@link JsonElement} into a java object.
     * @param jsonElement  {@link JsonElement} object to parse.
     * @return corresponding java object.
     */
    public static Object toJavaValue(JsonElement jsonElement)
    {
        Object result;
        // parse corresponding java object.
        JsonPrimitive primitive = jsonElement.getAsJsonPrimitive();
        if ( primitive.isNumber()) {
            Number num = primitive.getAsNumber();
            String str = num.toString();
            int dotIndex = str.lastIndexOf('.');
            // Decided by the number's text: 42 becomes Long 42, 2.5 becomes Double 2.5, and 3.0
            // stays a Double because its text has a dot.
            if ( dotIndex == -1 ) {
                result = num.longValue();
            } else {
                result = num.doubleValue();
            }
        } else if ( primitive.isString() ) {
            result = primitive.getAsString();
        } else if ( primitive.isBoolean() ) {
            result = primitive.getAsBoolean();
        } else {
            throw new JsonParseException(jsonElement.toString());
        }

        return result;
    }
}
