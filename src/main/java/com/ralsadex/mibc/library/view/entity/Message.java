/*
 * Carries one push message between components in two ways. writeToParcel and the private Parcel
 * constructor, reached through CREATOR, move it inside intents. Gson stores it as JSON and needs
 * IntentUriAdapter only for the intent field. The parcel carries no field names, so both sides
 * must keep the same field order and types.
 */
package com.ralsadex.mibc.library.view.entity;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * A push message: its notification (id, title, content), what a click does (action 1 starts
 * startActivityIntent, 2 opens url in a browser, 5 in WebActivity) and when it shows and goes
 * (epoch ms, 0 = at once / never). Parcelable for intents, Gson for the stored copy.
 */
public class Message implements Parcelable {

    public int id;
    public String title;
    public String content;
    public int action;
    public String url;
    public boolean nonWifiConfirm;
    /**
     * Gson writes this field as the string from toUri(0) and parses it back with parseUri, so the
     * stored copy holds text rather than an Intent object.
     */
    @JsonAdapter(IntentUriAdapter.class)
    public Intent startActivityIntent;
    public long showTime;
    public long dismissTime;

    public Message() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; swapping or dropping one shifts
     * every later read onto the wrong bytes.
     */
    private Message(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        action = in.readInt();
        url = in.readString();
        // The boolean travels as an int: written as 1 or 0, and any non-zero value reads back as
        // true.
        nonWifiConfirm = in.readInt() != 0;
        // Intent's class loader is passed so the nested Parcelable can be rebuilt; a null intent
        // written at 81 reads back as null.
        startActivityIntent = in.readParcelable(Intent.class.getClassLoader());
        showTime = in.readLong();
        dismissTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(action);
        dest.writeString(url);
        dest.writeInt(nonWifiConfirm ? 1 : 0);
        dest.writeParcelable(startActivityIntent, flags);
        dest.writeLong(showTime);
        dest.writeLong(dismissTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Content, intent and times are left out of this string.
        return "Message{id=" + id + ", title=" + title + ", action=" + action + ", url=" + url + "}";
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /** Stores the intent as its URI string. */
    static class IntentUriAdapter extends TypeAdapter<Intent> {
        @Override
        public void write(JsonWriter out, Intent intent) throws IOException {
            // A null intent is written as JSON null, which read turns back into null at 117.
            out.value(intent == null ? null : intent.toUri(0));
        }

        @Override
        public Intent read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                return Intent.parseUri(in.nextString(), 0);
            } catch (URISyntaxException e) {
                // A malformed URI string is rethrown as IOException, the only checked exception a
                // TypeAdapter's read may throw, so the failure surfaces through Gson.
                throw new IOException(e);
            }
        }
    }
}
