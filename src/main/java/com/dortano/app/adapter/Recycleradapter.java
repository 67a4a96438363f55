package com.dortano.app.adapter;

/**
 * Type of MainActivityNew.mAdapter. It is never constructed or called.
 */
public class Recycleradapter {

}
