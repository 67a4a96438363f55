package com.dortano.app.fragments;

/**
 * Named only as the type of an unused field in Connections; nothing constructs or calls it.
 */
public class RecyclerTouchListener {
}
