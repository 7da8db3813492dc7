package com.telranix.android.sealink.dragdrop;

/**
 * View holder pattern for drag and drop listeners
 */

public class DNDViewHolder {

    /**
     * Adapter position of the item the view shows now, rewritten on each rebind by setUpDragNDrop.
     */
    int position;

    public DNDViewHolder(int position) {
        this.position = position;
    }
}
