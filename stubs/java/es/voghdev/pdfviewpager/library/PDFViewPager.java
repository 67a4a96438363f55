/*
 * Stand-in for the unserved library es.voghdev.pdfviewpager:library: the app only names this type (an
 * unused field), so it is an empty class.
 */
package es.voghdev.pdfviewpager.library;

public class PDFViewPager {
}
