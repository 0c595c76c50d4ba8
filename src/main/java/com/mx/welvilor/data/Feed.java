/*
 * A Serializable record of one video entry parsed from the feed, plus a held flag and counters set
 * at construction. acquire and release toggle held only when it is in the opposite state, changing
 * refCount by one each time, while markHeld and markReleased change both without any check. serial
 * comes from a process-wide counter, so it reflects creation order and starts again at zero in
 * each process.
 */
package com.mx.welvilor.data;

import java.io.Serializable;

public class Feed implements Serializable{
    /**
     * Not serialized, being static; incremented once per constructor call.
     */
    private static int instanceCount = 0;
    private String id;
    private String originSrc;
    private String description;
    private String thumbnail;
    private String title;
    private String playbackUrl;
    private Double length;
    private int ratioW;
    private int ratioH;

    public int getSerial() {
        return serial;
    }

    /**
     * Set only in the constructor: the first Feed gets 0, the next 1, and so on.
     */
    protected int serial;

    private boolean held = false;

    private int refCount;
    private int salt;

    public Feed() {
        // 995000 times a value in [0,1), truncated, gives 0 to 994999, so refCount starts between
        // 5000 and 999999.
        refCount = 5000 + (int) (995000 * Math.random());
        // Same scheme: salt ranges from 100 to 499999.
        salt = 100 + (int) (499900 * Math.random());
        serial = instanceCount++;
    }

    public void setOriSrc(String originSrc) {
        this.originSrc = originSrc;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlaybackUrl() {
        return playbackUrl;
    }

    public void setPlaybackUrl(String playbackUrl) {
        this.playbackUrl = playbackUrl;
    }

    public void setLength(Double length) {
        this.length = length;
    }

    public int getRatioW() {
        return ratioW;
    }

    public void setRatioW(int ratioW) {
        this.ratioW = ratioW;
    }

    public int getRatioH() {
        return ratioH;
    }

    public void setRatioH(int ratioH) {
        this.ratioH = ratioH;
    }

    public String getDescription() {
        return description;
    }

    public boolean isHeld() {
        return held;
    }

    public int getRefCount() {
        return refCount;
    }

    /**
     * Claim this feed
     * @return If the feed claim in successful, i.e., feed is currently not held by others.
     */
    public boolean acquire() {
        // Example: on a fresh Feed, acquire returns true and raises refCount by one; a second
        // acquire returns false and leaves it unchanged.
        boolean okToAcquire = !held;
        if (okToAcquire) {
            markHeld();
        }
        return okToAcquire;
    }

    public void markHeld() {
        // There is no check on held, so two calls raise refCount by two.
        ++refCount;
        held = true;
    }

    public boolean release() {
        boolean okToRelease = held;
        if (okToRelease) {
            markReleased();
        }
        return okToRelease;
    }

    public void markReleased() {
        --refCount;
        held = false;
    }

    public int getSalt() {
        return salt;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("Feed id: ").append(id)
          .append("\noriSrc: ").append(originSrc)
          .append("\ndesc: ").append(description)
          .append("\nthumbnail: ").append(thumbnail)
          .append("\ntitle: ").append(title)
          .append("\nplaybackUrl: ").append(playbackUrl)
          .append("\nlength: ").append(length)
          .append("\nratioW: ").append(ratioW)
          .append("\nratioH: ").append(ratioH);

        return sb.toString();
    }
}
