/*
 * Holds one row of the vocket word list, either a section header or a word entry with its id and
 * alphabet id. It is Parcelable, so rows can be passed in Bundles or Intents. writeToParcel and
 * the private Parcel constructor must keep the same field order: word, header flag, id, alphabet
 * id.
 */
package com.telranix.android.sealink.vocket;

import android.os.Parcel;
import android.os.Parcelable;

public class AlphabetHandler implements Parcelable{
	
    private String word;
    private boolean isHeader;
    private int id;
    private int alphabetId;

    AlphabetHandler(){

    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Reordering either side
     * shifts values into the wrong fields without any error.
     */
    private AlphabetHandler(Parcel in) {
        word = in.readString();
        isHeader = in.readByte() != 0;
        id = in.readInt();
        alphabetId = in.readInt();
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAlphabetId() {
        return alphabetId;
    }

    public void setAlphabetId(int alphabetId) {
        this.alphabetId = alphabetId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(word);
        // The header flag is written as a byte, 1 for true and 0 for false. Any nonzero byte reads
        // back as true.
        dest.writeByte((byte) (isHeader ? 1 : 0));
        dest.writeInt(id);
        dest.writeInt(alphabetId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlphabetHandler> CREATOR = new Creator<AlphabetHandler>() {
        @Override
        public AlphabetHandler createFromParcel(Parcel in) {
            return new AlphabetHandler(in);
        }

        @Override
        public AlphabetHandler[] newArray(int size) {
            return new AlphabetHandler[size];
        }
    };
}
