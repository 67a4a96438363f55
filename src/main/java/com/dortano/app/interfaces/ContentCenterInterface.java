package com.dortano.app.interfaces;

/**
 * Taps on a content item: the item itself (share it), its image, and its link (open it in a web
 * view).
 */
public interface ContentCenterInterface {
    void OnItemClick(int position);

    void OnItemClickImageview(int position);

    void OnItemClickWebview(int position);
}
