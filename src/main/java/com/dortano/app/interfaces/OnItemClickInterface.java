package com.dortano.app.interfaces;

/**
 * A tap on a list row, or on a control inside it; position is the adapter position.
 */
public interface OnItemClickInterface {
    void OnItemClick(int position);
}
