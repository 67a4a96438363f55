/*
 * Stand-in for the unserved library es.voghdev.pdfviewpager:library: a file download whose Listener
 * holds the callbacks the app implements (success with the source and saved paths, failure,
 * progress).
 */
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {

    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
